/*
 * Makes one tinted copy of an image per team colour by drawing it through a multiply colour filter
 * into a new ARGB bitmap. Each copy keeps the source's frame size, so a sprite sheet still splits
 * into the same frames. An index from Team.getIndex, 0 to 9, fits the returned array.
 */
package com.prideto.rts.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.prideto.rts.gameFramework.graphics.GameImage;

/** Makes the team-coloured copies of an image. */
public class IconLoader {
	/** One colour per team index: 0 the player, 1 the enemy. */
	public static final int[] TEAM_COLORS = {
			0xFF4A8CFF, // blue
			0xFFFF4A4A, // red
			0xFF4AE05A, // green
			0xFFFFE04A, // yellow
			0xFF4AE0E0, // cyan
			0xFFC05AFF, // purple
			0xFFFF9A3A, // orange
			0xFFFFFFFF, // white
			0xFFFF8AC8, // pink
			0xFF8A8A8A, // grey
	};

	/** 10 copies of the image, each with a team colour multiplied into its own colours. */
	public static GameImage[] split(GameImage image) {
		// A null image gives an array of ten nulls rather than a null array, so callers can still
		// index it by team.
		GameImage[] result = new GameImage[TEAM_COLORS.length];
		if (image == null) {
			return result;
		}
		// One Paint serves every copy; its filter is replaced on each pass.
		Paint paint = new Paint();
		for (int i = 0; i < TEAM_COLORS.length; i++) {
			Bitmap copy = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
			// MULTIPLY keeps the image's alpha, so transparent pixels stay transparent.
			paint.setColorFilter(new PorterDuffColorFilter(TEAM_COLORS[i], PorterDuff.Mode.MULTIPLY));
			new Canvas(copy).drawBitmap(image.bitmap, 0, 0, paint);
			GameImage tinted = new GameImage(copy);
			// The frame sizes are copied so the tinted sheet cuts into the same frames as the
			// source.
			tinted.frameWidth = image.frameWidth;
			tinted.frameHeight = image.frameHeight;
			result[i] = tinted;
		}
		return result;
	}
}
