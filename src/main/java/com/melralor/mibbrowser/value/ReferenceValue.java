/*
 * Holds a string as a MibValue; getValue and toString both return that same stored string
 * unchanged.
 */
package com.melralor.mibbrowser.value;

//----------------------------------------------------------------------------
public class ReferenceValue extends MibValue
{
	public ReferenceValue(String data)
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
