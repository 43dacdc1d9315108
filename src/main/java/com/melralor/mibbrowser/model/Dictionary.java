/*
 * Stores OIDInfo entries in a RadixTrie under string keys and returns keyword matches from it, at
 * most MAX_ITEMS_IN_SEARCHING per search.
 */
package com.melralor.mibbrowser.model;

import com.melralor.mavlibs.RadixTrie;
import com.melralor.mibbrowser.struct.OIDInfo;

import java.util.ArrayList;

public class Dictionary {
    final static int MAX_ITEMS_IN_SEARCHING = 64;
	private final RadixTrie<String, OIDInfo> m_radixTrie = new RadixTrie<>();

	public Dictionary() {}
	
	public void init() {
	
	}
	
	public OIDInfo get(String stName) {
		return m_radixTrie.get(stName);
	}
	/**
	 * Model adds each node twice here, once under its ID and once under its lowercased name.
	 */
	public void addWord(String stName, OIDInfo data) {
		m_radixTrie.put(stName, data);
	}
	public ArrayList<OIDInfo> search(String stKeyword) {
        return m_radixTrie.search(stKeyword, MAX_ITEMS_IN_SEARCHING);
    }
}
