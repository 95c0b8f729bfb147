package com.evnevex.base;

import java.util.ArrayList;

/**
 * A list that can create its own elements: new instances of its element class.
 */
public class RMKeyList<T> extends ArrayList<T> {

    // The class of the elements
    Class<T>        _class;

/**
 * Creates a list of elements of the given class.
 */
public RMKeyList(Class<T> aClass)  { _class = aClass; }

/**
 * Returns a new element (not yet added).
 */
public T create()  { return RMClassUtils.newInstance(_class); }

}
