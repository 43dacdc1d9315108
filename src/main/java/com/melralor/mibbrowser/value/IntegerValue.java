/*
 * Wraps an int as a MibValue; the constructor boxes it to Integer, which getValue and toString
 * cast back.
 */
package com.melralor.mibbrowser.value;

//----------------------------------------------------------------------------
public class IntegerValue extends MibValue
{
	public IntegerValue(int data)
	{
		super(data);
	}

	@Override
	public Integer getValue()
	{
		return (Integer)m_data;
	}

	@Override
	public String toString()
	{
		return ((Integer)m_data).toString();
	}
}
