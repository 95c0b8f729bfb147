package com.evnevex.base;

/**
 * The program's unchecked exception.
 */
public class RMException extends RuntimeException {

/**
 * Creates an exception with the given message.
 */
public RMException(String aMessage)  { super(aMessage); }

/**
 * Creates an exception with the given message and cause.
 */
public RMException(String aMessage, Throwable aCause)  { super(aMessage, aCause); }

/**
 * Creates an exception for the given cause.
 */
public RMException(Throwable aCause)  { super(aCause); }

/**
 * Returns the innermost cause of the given throwable.
 */
public static Throwable getRootCause(Throwable aThrowable)
{
    Throwable t = aThrowable;
    while (t.getCause()!=null && t.getCause()!=t) t = t.getCause();
    return t;
}

}
