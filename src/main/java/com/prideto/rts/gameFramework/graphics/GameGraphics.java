/*
 * Decodes resource images into GameImage and wraps a Canvas with draw calls that centre images on
 * a point. The canvas is set from outside through setCanvas, and every call skips when it is null.
 * The rotated and scaled drawImage forms use save, translate, rotate and restore, so each draw
 * leaves the canvas transform as it found it. save, translate, scale and restore let callers stack
 * their own transform around a draw.
 */
package com.prideto.rts.gameFramework.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Loads images and draws on the current Canvas. Images are drawn centred on the given point and
 * rotated in degrees. Every draw does nothing without a canvas or an image: units made before the
 * images load keep null images.
 */
public class GameGraphics {
	/**
	 * This is null until setCanvas is called, and no draw call has any effect while it stays null.
	 */
	public Canvas canvas;
	private final Resources resources;
	private final RectF dest = new RectF();

	public GameGraphics(Resources resources) {
		this.resources = resources;
	}

	public void setCanvas(Canvas c) {
		canvas = c;
	}

	public GameImage loadImage(int resId) {
		// Unscaled, so sizes in pixels match the art whatever the screen density.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		Bitmap bitmap = BitmapFactory.decodeResource(resources, resId, options);
		// A failed decode gives null, which every draw here ignores.
		return bitmap == null ? null : new GameImage(bitmap);
	}

	public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
		if (canvas != null) {
			canvas.drawLine(x1, y1, x2, y2, paint);
		}
	}

	public void drawCircle(float x, float y, float r, Paint paint) {
		if (canvas != null) {
			canvas.drawCircle(x, y, r, paint);
		}
	}

	public void drawImage(GameImage image, float x, float y, Paint paint) {
		if (canvas != null && image != null) {
			// Subtracting half the size centres the bitmap on (x, y), with no rotation or scale.
			canvas.drawBitmap(image.bitmap, x - image.width / 2f, y - image.height / 2f, paint);
		}
	}

	public void drawImageRotated(GameImage image, float x, float y, float angle, Paint paint) {
		drawImage(image, x, y, angle, 1, paint);
	}

	public void drawImage(GameImage image, float x, float y, float angle, float scale, Paint paint) {
		if (canvas == null || image == null) {
			return;
		}
		canvas.save();
		// Translate comes before rotate and scale, so the image turns and grows around (x, y)
		// rather than around the canvas origin.
		canvas.translate(x, y);
		canvas.rotate(angle);
		canvas.scale(scale, scale);
		// The transformed origin is the image centre, so the bitmap is offset by half its size.
		canvas.drawBitmap(image.bitmap, -image.width / 2f, -image.height / 2f, paint);
		canvas.restore();
	}

	/** Draws the src part of the image, centred on x, y and rotated. */
	public void drawImage(GameImage image, Rect src, float x, float y, float angle, Paint paint) {
		if (canvas == null || image == null) {
			return;
		}
		float halfW = src.width() / 2f;
		float halfH = src.height() / 2f;
		// The destination is the size of src and centred on the origin, so the frame is drawn
		// unscaled here; callers scale beforehand.
		dest.set(-halfW, -halfH, halfW, halfH);
		canvas.save();
		canvas.translate(x, y);
		canvas.rotate(angle);
		canvas.drawBitmap(image.bitmap, src, dest, paint);
		canvas.restore();
	}

	public void save() {
		if (canvas != null) {
			canvas.save();
		}
	}

	public void restore() {
		if (canvas != null) {
			canvas.restore();
		}
	}

	public void translate(float dx, float dy) {
		if (canvas != null) {
			canvas.translate(dx, dy);
		}
	}

	public void scale(float sx, float sy) {
		if (canvas != null) {
			canvas.scale(sx, sy);
		}
	}
}
