package com.fenribex.util;

/**
 * A mutable boolean that threads share; the holder itself also serves as their monitor.
 */
public class BooleanHolder {

	public volatile boolean value;

}
