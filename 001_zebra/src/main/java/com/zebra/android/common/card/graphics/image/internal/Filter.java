/*
 * Base type for image filters; its default apply ignores every argument and returns null.
 */
package com.zebra.android.common.card.graphics.image.internal;

import com.zebra.sdk.common.card.enumerations.PrintType;

import java.io.IOException;

public abstract class Filter {
	public byte[] apply(byte[] image, int width, int height, PrintType type) throws IOException
	{
		byte[] dummy = null;
		return dummy;
	}
}
