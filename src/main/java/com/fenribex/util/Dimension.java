/*
 * Immutable pair of a width and a height, fixed in the constructor and only read afterwards.
 */
package com.fenribex.util;

/**
 * Width and height in pixels.
 */
public class Dimension {

	private final int width;
	private final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

}
