package com.melralor.mavlibs;

import java.util.Map;

/**
 * Interface : dictionary abstract data type + retrieval by keys
 */

interface IMap<K, V> {
    public V put(K key, V value);
    public V get(K key);
    public boolean contains(K key);
    public V remove(K key);
    public int size();
    public boolean validate();
    /**
     * Returns the contents as a standard java.util.Map for use with library code.
     */
    public Map<K, V> toMap();
}
