package com.zebra.sdk.graphics;

/**
 * An image to print on a label.
 */
public interface ZebraImageI {

	/** @return the width, in pixels */
	int getWidth();

	/** @return the height, in pixels */
	int getHeight();
}
