/*
 * Keeps a static list of craters, each with a centre and a radius taken from its explosion type.
 * Every crater is drawn each frame as two overlapping translucent circles, converted from world to
 * view coordinates. Only clear() empties the list.
 */
package com.prideto.rts.game;

import android.graphics.Paint;

import com.prideto.rts.gameFramework.Game;

import java.util.ArrayList;

/** Lasting dark marks on the ground where big explosions hit. */
public class Craters {
	public static class Crater {
		public final float x;
		public final float y;
		public final float radius;

		Crater(float x, float y, float radius) {
			this.x = x;
			this.y = y;
			this.radius = radius;
		}
	}

	/** Every crater of the game; they never fade. */
	public static final ArrayList<Crater> list = new ArrayList<>();
	/**
	 * One paint for both circles at alpha 120 of 255, so the inner area, covered twice, comes out
	 * darker.
	 */
	private static final Paint paint = new Paint();

	static {
		paint.setARGB(120, 30, 25, 20);
		paint.setAntiAlias(true);
	}

	public static void create(float x, float y, ExplosionType type) {
		list.add(new Crater(x, y, type.craterRadius));
	}

	/** Drawn on the ground, before units. */
	public static void draw() {
		Game game = Game.getInstance();
		for (Crater c : list) {
			// Crater positions are world coordinates; subtracting the view origin gives screen
			// positions.
			game.graphics.drawCircle(c.x - game.viewX, c.y - game.viewY, c.radius, paint);
			// a darker centre
			game.graphics.drawCircle(c.x - game.viewX, c.y - game.viewY, c.radius * 0.5f, paint);
		}
	}

	public static void clear() {
		list.clear();
	}
}
