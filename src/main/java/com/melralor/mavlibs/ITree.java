/*
 * Generic tree contract: add, find and remove values, report the size, check itself with validate,
 * and export its values as a collection.
 */
package com.melralor.mavlibs;

import java.util.Collection;

/**
 * Interface ITree
 */

interface ITree<T> {

    public boolean add(T value);
    public boolean contains(T key);
    public T remove(T key);
    public int size();
    public boolean validate();

    public Collection<T> toCollection();
}
