/*
 * Base holder for a MIB value: subclasses keep their payload in m_data and supply its typed
 * getValue and text form, while the OID and a free tag default to null.
 */
package com.melralor.mibbrowser.value;

//----------------------------------------------------------------------------
public abstract class MibValue
{
	protected Object m_data;
	private Object m_tag = null;
	protected String m_oid = null;

	public MibValue(Object data)
	{
		m_data = data;
	}

	public Object getTag()
	{
		return m_tag;
	}

	public void setTag(Object tag)
	{
		m_tag = tag;
	}

	public String getOID()
	{
		return m_oid;
	}

	public void setOID(String value)
	{
		m_oid = value;
	}

	public abstract Object getValue();
	public abstract String toString();
}
