/*
 * Wraps a text value; toString returns the stored string itself, so a null string yields null.
 */
package com.melralor.mibbrowser.value;

//----------------------------------------------------------------------------
public class StringValue extends MibValue
{
	public StringValue(String data)
	{
		super(data);
	}

	@Override
	public String getValue()
	{
		return (String)m_data;
	}

	@Override
	public String toString()
	{
		return getValue();
	}
}
