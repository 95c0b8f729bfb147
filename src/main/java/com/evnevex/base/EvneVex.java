package com.evnevex.base;

/**
 * The report generator object that key evaluation in an RMXString is given.
 */
public class EvneVex {

}
