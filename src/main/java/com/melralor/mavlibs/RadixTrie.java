package com.melralor.mavlibs;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Radix tree (compressed prefix tree): each edge holds a run of characters, and a node splits only
 * where two keys part. Supports exact lookup and a bounded prefix search.
 */
public class RadixTrie<K extends CharSequence, V> {

	private static class Node<V> {
		String label;
		V value;
		boolean hasValue = false;
		/** Children keyed by the first character of their label, so walks come out sorted. */
		final TreeMap<Character, Node<V>> children = new TreeMap<Character, Node<V>>();

		Node(String label) {
			this.label = label;
		}
	}

	private final Node<V> m_root = new Node<V>("");

	/**
	 * Stores the value under the key and returns the value it replaces, or null.
	 */
	public V put(K key, V value) {
		String rest = key.toString();
		Node<V> node = m_root;
		while (!rest.isEmpty()) {
			Node<V> child = node.children.get(rest.charAt(0));
			if (child == null) {
				child = new Node<V>(rest);
				node.children.put(rest.charAt(0), child);
				node = child;
				break;
			}
			int common = _commonPrefix(child.label, rest);
			if (common < child.label.length()) {
				// split the edge where the key parts from it
				Node<V> split = new Node<V>(child.label.substring(0, common));
				child.label = child.label.substring(common);
				split.children.put(child.label.charAt(0), child);
				node.children.put(split.label.charAt(0), split);
				child = split;
			}
			node = child;
			rest = rest.substring(common);
		}
		V old = node.hasValue ? node.value : null;
		node.value = value;
		node.hasValue = true;
		return old;
	}

	/**
	 * The value stored under exactly this key, or null.
	 */
	public V get(K key) {
		Node<V> node = m_root;
		String rest = key.toString();
		while (!rest.isEmpty()) {
			Node<V> child = node.children.get(rest.charAt(0));
			if (child == null || !rest.startsWith(child.label))
				return null;
			rest = rest.substring(child.label.length());
			node = child;
		}
		return node.hasValue ? node.value : null;
	}

	/**
	 * At most max values whose key starts with the prefix, in key order; null when no key does.
	 */
	public ArrayList<V> search(K prefix, int max) {
		Node<V> node = m_root;
		String rest = prefix.toString();
		while (!rest.isEmpty()) {
			Node<V> child = node.children.get(rest.charAt(0));
			if (child == null)
				return null;
			if (rest.length() <= child.label.length()) {
				// the prefix ends inside (or at the end of) this edge
				if (!child.label.startsWith(rest))
					return null;
				rest = "";
			} else {
				if (!rest.startsWith(child.label))
					return null;
				rest = rest.substring(child.label.length());
			}
			node = child;
		}
		ArrayList<V> ret = new ArrayList<V>();
		_collect(node, ret, max);
		return ret.isEmpty() ? null : ret;
	}

	private void _collect(Node<V> node, ArrayList<V> out, int max) {
		if (out.size() >= max)
			return;
		if (node.hasValue)
			out.add(node.value);
		for (Node<V> child : node.children.values())
			_collect(child, out, max);
	}

	private static int _commonPrefix(String a, String b) {
		int n = Math.min(a.length(), b.length());
		int i = 0;
		while (i < n && a.charAt(i) == b.charAt(i))
			i++;
		return i;
	}
}
