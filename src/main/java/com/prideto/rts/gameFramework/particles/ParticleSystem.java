/*
 * Runs small circular particles kept in one list. The static spawn looks up the game's
 * ParticleSystem, whose add creates a burst from per-kind tables. update moves, slows and ages the
 * particles, and draw fades them by remaining life. Kinds are indexes into the parallel tables.
 */
package com.prideto.rts.gameFramework.particles;

import android.graphics.Paint;

import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;

import java.util.ArrayList;

/** Small ground-level particles: a few per spawn, they fly out, slow down, fade and die. */
public class ParticleSystem {
	// Particle kinds, indexes into the tables below.
	public static final int SMOKE = 0;
	public static final int WAKE = 1;
	public static final int sparks = 2;
	public static final int shipFireEffect = 3;
	public static final int jetFireEffect = 4;
	public static final int criticalBurst = 5;
	public static final int nukeBlast = 6;

	/**
	 * COUNTS, SPEEDS, LIVES and COLORS are indexed by kind, so they must stay the same length and
	 * order; a kind outside 0 to 6 throws.
	 */
	private static final int[] COUNTS = {2, 3, 6, 3, 3, 12, 24};
	private static final float[] SPEEDS = {0.2f, 0.15f, 1.5f, 0.6f, 0.6f, 1.2f, 1.0f};
	private static final float[] LIVES = {50, 40, 15, 12, 12, 40, 80};
	private static final int[] COLORS = {
			0xFF808080, // smoke
			0xFFE6F0FF, // wake foam
			0xFFFFE678, // sparks
			0xFF4AE8FF, // ship fire
			0xFFDCE6FF, // jet fire
			0xFFFF9A3A, // critical burst
			0xFFFFF5DC, // nuke blast
	};
	/** Past this many alive particles, new ones are not made. */
	private static final int MAX_PARTICLES = 500;

	private static class Particle {
		int kind;
		float x;
		float y;
		float velocityX;
		float velocityY;
		float radius;
		float life;
		float maxLife;
	}

	private final ArrayList<Particle> particles = new ArrayList<>();
	private final Paint paint = new Paint();

	public ParticleSystem() {
		paint.setAntiAlias(true);
	}

	public static void spawn(int kind, float size, float x, float y) {
		spawn(kind, size, 1, x, y);
	}

	/** size sets the particles' radius, scale their speed. */
	public static void spawn(int kind, float size, float scale, float x, float y) {
		// All spawns go to the single ParticleSystem held by Game.
		Game.getInstance().particles.add(kind, size, scale, x, y);
	}

	private void add(int kind, float size, float scale, float x, float y) {
		// The cap is checked per particle, so near 500 a burst may get only some of its particles.
		for (int i = 0; i < COUNTS[kind] && particles.size() < MAX_PARTICLES; i++) {
			Particle p = new Particle();
			float angle = MathUtil.random(-180, 180);
			// For example, sparks at scale 1 move at 0.75 to 1.5 per tick, in a random direction.
			float speed = SPEEDS[kind] * scale * MathUtil.random(0.5f, 1);
			p.kind = kind;
			p.x = x;
			p.y = y;
			p.velocityX = MathUtil.cos(angle) * speed;
			p.velocityY = MathUtil.sin(angle) * speed;
			// For example, size 0.5 gives a radius of 2.4 to 4 pixels; the radius is never below
			// 1.
			p.radius = Math.max(1, size * 8 * MathUtil.random(0.6f, 1));
			p.life = LIVES[kind] * MathUtil.random(0.7f, 1);
			p.maxLife = p.life;
			particles.add(p);
		}
	}

	public void update(float delta) {
		// At delta 1, velocity keeps 0.96 of itself per update; a delta of 25 or more stops
		// particles dead.
		float slow = Math.max(0, 1 - 0.04f * delta);
		for (int i = particles.size() - 1; i >= 0; i--) {
			Particle p = particles.get(i);
			p.x += p.velocityX * delta;
			p.y += p.velocityY * delta;
			p.velocityX *= slow;
			p.velocityY *= slow;
			if (p.kind == SMOKE) {
				// smoke rises
				p.velocityY -= 0.005f * delta;
			}
			p.life -= delta;
			if (p.life <= 0) {
				// The backward loop keeps removals from skipping entries.
				particles.remove(i);
			}
		}
	}

	public void draw() {
		Game game = Game.getInstance();
		for (Particle p : particles) {
			paint.setColor(COLORS[p.kind]);
			// Alpha falls from 200 with remaining life; for example, halfway through life it is
			// 100.
			paint.setAlpha((int) (200 * p.life / p.maxLife));
			game.graphics.drawCircle(p.x - game.viewX, p.y - game.viewY, p.radius, paint);
		}
	}

	public int size() {
		return particles.size();
	}
}
