package com.melralor.mibbrowser.struct;

import com.melralor.mavlibs.TreeNode;

import java.util.ArrayList;

/**
 * The container class of OID list.
 */
public class OIDPackage{
	//PUBLIC DATA:
	public 		ArrayList <TreeNode<OIDInfo>> m_oids = new ArrayList<TreeNode<OIDInfo>>();
	/**
	 * Defaults to "no-name". m_oids starts as an empty list, never null.
	 */
	public 		String m_stName = "no-name";
	public 		String m_stDesc;
}
