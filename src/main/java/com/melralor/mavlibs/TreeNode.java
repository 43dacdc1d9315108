package com.melralor.mavlibs;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of a general tree: it holds one value, knows its parent and keeps its children in order.
 */
public class TreeNode<T> {

	/**
	 * Match test for search(): returns 0 when data is the one looked for.
	 */
	public interface OnMatching<T> {
		int onMatching(T data, Object userdata);
	}

	private T m_data;
	private TreeNode<T> m_parent = null;
	private final ArrayList<TreeNode<T>> m_children = new ArrayList<TreeNode<T>>();

	public TreeNode() {
	}

	public TreeNode(T data) {
		m_data = data;
	}

	public T getData() {
		return m_data;
	}

	public void setData(T data) {
		m_data = data;
	}

	public TreeNode<T> getParent() {
		return m_parent;
	}

	/**
	 * Appends the child at the end and makes this node its parent.
	 */
	public void add(TreeNode<T> child) {
		child.m_parent = this;
		m_children.add(child);
	}

	/**
	 * Detaches this node from its parent, if it has one.
	 */
	public void removeFromParent() {
		if (m_parent != null) {
			m_parent.m_children.remove(this);
			m_parent = null;
		}
	}

	public boolean hasChildren() {
		return !m_children.isEmpty();
	}

	public List<TreeNode<T>> children() {
		return m_children;
	}

	/**
	 * Depth first, from this node: the first node whose data the matcher answers 0 for, else null.
	 */
	public TreeNode<T> search(OnMatching<T> matcher, Object userdata) {
		if (m_data != null && matcher.onMatching(m_data, userdata) == 0)
			return this;
		for (TreeNode<T> child : m_children) {
			TreeNode<T> found = child.search(matcher, userdata);
			if (found != null)
				return found;
		}
		return null;
	}
}
