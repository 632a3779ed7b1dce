package com.pelmevik.talib;

/*
 * Integer which value can change since it is a class
 */
public class MInteger {
    /**
     * Starts at 0. The class is mutable so a callee can hand a result back through this field.
     */
    public int value; 

    public MInteger() {
    }
}
