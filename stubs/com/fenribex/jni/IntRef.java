// Stands in for the native download engine com.fenribex.jni, which can't be had: an int the engine
// hands back through an argument.
package com.fenribex.jni;

public class IntRef {
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
