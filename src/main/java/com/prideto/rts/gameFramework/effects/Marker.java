/*
 * Models a dark ground mark held in Effects' marker list. Effects.update counts its duration down
 * and removes it, while drawMarkers paints it. place always adds one; tryPlace first checks the
 * map.
 */
package com.prideto.rts.gameFramework.effects;

import android.graphics.Paint;

import com.prideto.rts.gameFramework.Game;

/** A dark mark on the ground that lasts duration and fades out over its last fadeTime. */
public class Marker {
	public float x;
	public float y;
	/** Time left to live. */
	public float duration = 300;
	public float fadeTime = 20;

	/**
	 * The constructor is package-private, so markers are created only through place or tryPlace,
	 * which register them.
	 */
	Marker(float x, float y) {
		this.x = x;
		this.y = y;
	}

	/** Always gives a marker, on the map or not. */
	public static Marker place(float x, float y) {
		Marker m = new Marker(x, y);
		// Adding to the shared list is what makes the marker update and draw; a bare Marker would
		// never appear.
		Game.getInstance().effects.markers.add(m);
		return m;
	}

	/** Null off the map. */
	public static Marker tryPlace(float x, float y) {
		Game game = Game.getInstance();
		if (!game.map.isOnMap(x, y)) {
			return null;
		}
		return place(x, y);
	}

	void update(float delta) {
		duration -= delta;
	}

	boolean isDead() {
		return duration <= 0;
	}

	void draw(Game game, Paint paint) {
		float a = 1;
		if (fadeTime > 0 && duration < fadeTime) {
			// For example, fadeTime 20 and duration 5 give a 0.25, so the alpha is 27 out of 255.
			a = duration / fadeTime;
		}
		paint.setARGB((int) (110 * a), 20, 20, 20);
		// The radius is always 7 pixels, offset by the view.
		game.graphics.drawCircle(x - game.viewX, y - game.viewY, 7, paint);
	}
}
