/*
 * Models one short-lived visual that Effects creates, updates each tick and removes once isDead
 * holds. update moves and ages it, or pins it to a projectile. draw turns its progress through
 * life into a scale and a fade, then paints an image or a circle offset by the view and lifted by
 * z.
 */
package com.prideto.rts.gameFramework.effects;

import android.graphics.Color;
import android.graphics.Paint;

import com.prideto.rts.game.Projectile;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.GameImage;

/**
 * A short-lived visual made by Effects. Drawn as its image or as a circle that grows from
 * startScale to endScale over its life.
 */
public class Effect {
	/** Colours of the effect kinds, picked by imageIndex when color is 0. */
	static final int[] KIND_COLORS = {
			0xFFC8C8C8, // 0 light smoke
			0xFF6E6E6E, // 1 dark smoke
			0xFFF0F4FF, // 2 steam and spray
			0xFFFF8C28, // 3 fire
			0xFFFFF0A0, // 4 flash
			0xFFFF5A1E, // 5 explosion
			0xFF3C3228, // 6 scorch
			0xFF5A96E6, // 7 water
			0xFFB4DCFF, // 8 foam
			0xFFD2EBFF, // 9 bubble
	};

	public float x;
	public float y;
	public float z;
	public float velocityX;
	public float velocityY;
	public float alpha = 1;
	public float startScale = 1;
	public float endScale = 1;
	public float rotation;
	public float spinSpeed;
	public float fadeSpeed;
	public float delay;
	public float life;
	public float maxLife;
	/** Radius in pixels at scale 1. */
	public float radius = 4;
	/** 0 takes the colour of imageIndex. */
	public int color;
	public int imageIndex;
	/** 0 draws a filled circle, 1 an outline. */
	public int imageSet;
	/** Draw layer: 1 under water, 2 surface, 5 air. */
	public int layer = 2;
	public boolean fade;
	public boolean drifts;
	public boolean spins;
	public GameImage image;
	/** While set and in the game, the effect sits on this projectile and does not age. */
	public Projectile follows;

	public void update(float delta) {
		if (delay > 0) {
			// While delay is above zero, the effect neither moves nor ages, and draw skips it.
			delay = MathUtil.decreaseToZero(delay, delta);
			return;
		}
		if (follows != null) {
			if (follows.isDiscarded()) {
				// A life of 0 makes isDead true, so Effects removes it on this same update.
				life = 0;
			} else {
				x = follows.posX;
				y = follows.posY;
				z = follows.posZ;
			}
			// A following effect returns before the life countdown, so it lasts exactly as long as
			// its projectile.
			return;
		}
		x += velocityX * delta;
		y += velocityY * delta;
		if (drifts) {
			// Rising z draws the effect higher on screen, because drawY subtracts z.
			z += 0.05f * delta;
		}
		if (spins) {
			rotation += spinSpeed * delta;
		}
		life -= delta;
	}

	public boolean isDead() {
		return life <= 0;
	}

	public void draw(Game game, Paint paint) {
		if (delay > 0) {
			return;
		}
		// How far through its life, 0 to 1.
		float t = maxLife > 0 ? MathUtil.clamp(1 - life / maxLife, 0, 1) : 0;
		// Example: with startScale 0.5, endScale 1.5, life 10 and maxLife 20, t is 0.5 and scale
		// is 1.0.
		float scale = startScale + (endScale - startScale) * t;
		float a = alpha;
		if (fade) {
			// With fadeSpeed 0 the alpha reaches 0 at end of life; with fadeSpeed 10 the factor is
			// 2, so it reaches 0 halfway through.
			a *= 1 - t * (1 + fadeSpeed * 0.1f);
		}
		a = MathUtil.clamp(a, 0, 1);
		if (a == 0 || scale <= 0) {
			return;
		}
		// Math.abs and the modulo keep any imageIndex inside the table; for example, 12 picks
		// entry 2.
		int c = color != 0 ? color : KIND_COLORS[Math.abs(imageIndex) % KIND_COLORS.length];
		paint.setColor(c);
		// The chosen colour's own alpha is scaled by a, so a translucent colour stays translucent.
		paint.setAlpha((int) (Color.alpha(c) * a));
		float drawX = x - game.viewX;
		float drawY = y - game.viewY - z;
		if (image != null) {
			game.graphics.drawImage(image, drawX, drawY, rotation, scale, paint);
			return;
		}
		paint.setStyle(imageSet == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
		game.graphics.drawCircle(drawX, drawY, radius * scale, paint);
	}
}
