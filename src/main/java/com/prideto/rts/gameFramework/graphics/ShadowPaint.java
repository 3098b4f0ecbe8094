/*
 * Acts as a Paint that draws any image as a translucent black shape.
 */
package com.prideto.rts.gameFramework.graphics;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/** Draws images as a dark silhouette: every opaque pixel turns black, then the alpha applies. */
public class ShadowPaint extends Paint {
	public ShadowPaint() {
		// SRC_IN keeps each pixel's own alpha and replaces its colour with black.
		setColorFilter(new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN));
		// 90 out of 255 makes the shadow roughly one third opaque.
		setAlpha(90);
	}
}
