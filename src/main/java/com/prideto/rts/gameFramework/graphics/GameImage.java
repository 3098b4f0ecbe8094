/*
 * Wraps a Bitmap with its pixel size and a frame size for sprite sheets.
 */
package com.prideto.rts.gameFramework.graphics;

import android.graphics.Bitmap;

/** A loaded image; a sprite sheet sets frameWidth and frameHeight to one frame. */
public class GameImage {
	public final Bitmap bitmap;
	public int width;
	public int height;
	public int frameWidth;
	public int frameHeight;

	public GameImage(Bitmap bitmap) {
		this.bitmap = bitmap;
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		// A plain image counts as a single frame the size of the whole bitmap.
		frameWidth = width;
		frameHeight = height;
	}
}
