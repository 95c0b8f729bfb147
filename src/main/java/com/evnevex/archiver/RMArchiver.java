package com.evnevex.archiver;

/**
 * The archiver of documents and schemas: it writes and reads objects as RXArchiver does.
 */
public class RMArchiver extends RXArchiver {

}
