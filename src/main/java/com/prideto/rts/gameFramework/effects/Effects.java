/*
 * Owns every live Effect and ground Marker, makes them through preset builders, updates and drops
 * them, and draws them per layer. A pending layer set by setLayer is consumed by the next public
 * create call through takeLayer, then falls back to low. All builders go through make, which
 * enforces LOW_LIMIT and sets life and draw layer. Composite effects take the layer once and pass
 * it to every part, so one setLayer covers the whole group.
 */
package com.prideto.rts.gameFramework.effects;

import android.graphics.Paint;

import com.prideto.rts.game.Craters;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;

import java.util.ArrayList;

/**
 * The game's effects and ground markers. With many effects alive, requests on the low layer make
 * nothing (the create methods return null), so callers null-check; critical ones are always made.
 */
public class Effects {
	/** Alive effects from which low-layer requests are dropped. */
	public static final int LOW_LIMIT = 200;

	/**
	 * Holds the live effects in creation order; make appends and update removes the dead ones.
	 */
	private final ArrayList<Effect> effects = new ArrayList<>();
	/**
	 * This is package-visible so that Marker.place can add to it directly.
	 */
	final ArrayList<Marker> markers = new ArrayList<>();
	/**
	 * Holds the one-shot layer for the next request; any public create call resets it to low.
	 */
	private EffectLayer nextLayer = EffectLayer.low;
	private final Paint paint = new Paint();
	private final Paint markerPaint = new Paint();

	public Effects() {
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2);
		markerPaint.setAntiAlias(true);
	}

	/** Sets the layer of the next request only; after it, low applies again. */
	public void setLayer(EffectLayer layer) {
		nextLayer = layer;
	}

	private EffectLayer takeLayer() {
		EffectLayer layer = nextLayer;
		nextLayer = EffectLayer.low;
		return layer;
	}

	/** One effect living for life, or null when the layer is low and too many are alive. */
	private Effect make(float x, float y, float z, EffectLayer layer, float life) {
		// The limit counts only live effects, not markers; at 200 or more, each low request yields
		// null.
		if (layer != EffectLayer.critical && effects.size() >= LOW_LIMIT) {
			return null;
		}
		Effect e = new Effect();
		e.x = x;
		e.y = y;
		e.z = z;
		e.life = life;
		// maxLife is draw's reference for progress, so any builder that changes life afterwards
		// must change maxLife with it.
		e.maxLife = life;
		// up in the air it draws with the air units, over their bodies
		e.layer = z > 5 ? 5 : 2;
		effects.add(e);
		return e;
	}

	public Effect createEffect(float x, float y, float z, EffectType type, boolean big, EffectLayer layer) {
		// The pending layer is taken even when the caller passes critical, so it cannot leak into
		// a later request.
		EffectLayer next = takeLayer();
		Effect e = make(x, y, z, layer == EffectLayer.critical ? layer : next, 60);
		if (e != null && big) {
			// A big effect doubles the default radius of 4 to 8.
			e.radius *= 2;
		}
		return e;
	}

	/** A fiery puff that grows and fades; color 0 gives the fire colour. */
	public Effect createBurst(float x, float y, float z, int color) {
		return burst(x, y, z, color, takeLayer());
	}

	private Effect burst(float x, float y, float z, int color, EffectLayer layer) {
		Effect e = make(x, y, z, layer, 20);
		if (e != null) {
			e.color = color;
			e.imageIndex = 3;
			e.radius = 6;
			e.startScale = 0.5f;
			e.endScale = 1.5f;
			e.fade = true;
		}
		return e;
	}

	/** A short bright flash of the colour. */
	public Effect createFlash(float x, float y, float z, int color) {
		return flash(x, y, z, color, takeLayer());
	}

	private Effect flash(float x, float y, float z, int color, EffectLayer layer) {
		Effect e = make(x, y, z, layer, 8);
		if (e != null) {
			e.color = color;
			e.imageIndex = 4;
			e.radius = 5;
			e.endScale = 0.5f;
			e.fade = true;
		}
		return e;
	}

	/** A widening stroked circle of the colour. */
	public Effect createRing(float x, float y, float z, int color) {
		return ring(x, y, z, color, takeLayer(), 20);
	}

	private Effect ring(float x, float y, float z, int color, EffectLayer layer, float life) {
		Effect e = make(x, y, z, layer, life);
		if (e != null) {
			e.color = color;
			e.imageIndex = 8;
			e.imageSet = 1;
			e.radius = 6;
			e.startScale = 0.5f;
			e.endScale = 2;
			e.fade = true;
		}
		return e;
	}

	private Effect smoke(float x, float y, float z, float angle, EffectLayer layer) {
		Effect e = make(x, y, z, layer, 60);
		if (e != null) {
			e.imageIndex = 1;
			e.alpha = 0.6f;
			e.radius = 4;
			e.startScale = 0.6f;
			e.endScale = 1.6f;
			e.fade = true;
			e.drifts = true;
			// drifts back from the heading
			e.velocityX = -MathUtil.cos(angle) * 0.15f;
			e.velocityY = -MathUtil.sin(angle) * 0.15f;
		}
		return e;
	}

	public void createExplosion(float x, float y, float z) {
		EffectLayer layer = takeLayer();
		// The fireball, flash and smoke share one taken layer, so under load a low explosion may
		// appear partly or not at all.
		Effect e = burst(x, y, z, 0, layer);
		if (e != null) {
			e.imageIndex = 5;
			// The life is stretched to 30 after the burst is made, so both fields are reset.
			e.life = 30;
			e.maxLife = 30;
		}
		flash(x, y, z, 0, layer);
		smoke(x, y, z, MathUtil.random(-180, 180), layer);
	}

	public void createSmallExplosion(float x, float y, float z) {
		Effect e = burst(x, y, z, 0, takeLayer());
		if (e != null) {
			e.radius = 3;
		}
	}

	/** A large explosion where a unit dies. Its fireball is always made. */
	public void addDeath(float x, float y, float z) {
		EffectLayer layer = takeLayer();
		// Only the fireball is forced to critical; the flash, ring and smoke use the taken layer
		// and can still be dropped.
		Effect e = burst(x, y, z, 0, EffectLayer.critical);
		if (e != null) {
			e.imageIndex = 5;
			e.radius = 12;
			e.life = 40;
			e.maxLife = 40;
		}
		flash(x, y, z, 0, layer);
		ring(x, y, z, 0xFFFFC080, layer, 25);
		for (int i = 0; i < 3; i++) {
			smoke(x + MathUtil.random(-6, 6), y + MathUtil.random(-6, 6), z, MathUtil.random(-180, 180), layer);
		}
	}

	/** A glow of the colour that stays on the projectile until it leaves the game. */
	public void addProjectileEffect(Projectile p, int color) {
		// A life of 1 would normally end after one tick, but a following effect never ages; it
		// dies only when the projectile is discarded.
		Effect e = make(p.posX, p.posY, p.posZ, takeLayer(), 1);
		if (e != null) {
			e.color = color;
			e.alpha = 0.4f;
			e.radius = 5;
			e.follows = p;
		}
	}

	/** A small bubble under the surface, left behind along angle. */
	public void spawnBubble(float x, float y, float z, float angle) {
		Effect e = make(x, y, z, takeLayer(), 40);
		if (e != null) {
			e.imageIndex = 9;
			e.imageSet = 1;
			// Layer 1 replaces the z-based layer from make, so bubbles draw under the water.
			e.layer = 1;
			e.radius = 2;
			e.endScale = 1.5f;
			e.fade = true;
			// The bubble moves along angle, unlike smoke, which moves against it.
			e.velocityX = MathUtil.cos(angle) * 0.1f;
			e.velocityY = MathUtil.sin(angle) * 0.1f;
		}
	}

	/** A muzzle flash pointing along angle. */
	public Effect spawnEffect(float x, float y, float z, float angle) {
		// The flash starts 3 pixels ahead of the point, along angle.
		Effect e = make(x + MathUtil.cos(angle) * 3, y + MathUtil.sin(angle) * 3, z, takeLayer(), 6);
		if (e != null) {
			e.imageIndex = 4;
			e.radius = 3;
			e.endScale = 0.4f;
			e.rotation = angle;
			e.fade = true;
			e.velocityX = MathUtil.cos(angle) * 0.5f;
			e.velocityY = MathUtil.sin(angle) * 0.5f;
		}
		return e;
	}

	/** A flame rising from a burning wreck. */
	public void spawnFlames(float x, float y, float z) {
		Effect e = make(x + MathUtil.random(-4, 4), y + MathUtil.random(-4, 4), z, takeLayer(), 40);
		if (e != null) {
			e.imageIndex = 3;
			e.radius = 3;
			e.startScale = 1.2f;
			e.endScale = 0.3f;
			e.fade = true;
			e.drifts = true;
			// A negative y velocity moves the flame up the screen.
			e.velocityY = -0.1f;
		}
	}

	/** A smoke puff drifting back from angle. */
	public Effect spawnSmoke(float x, float y, float z, float angle) {
		return smoke(x, y, z, angle, takeLayer());
	}

	public void spawnSplash(float x, float y, float z) {
		spawnSplash(x, y, z, 0);
	}

	/** A splash: a spray puff and a foam ring; color 0 gives water colours. */
	public void spawnSplash(float x, float y, float z, int color) {
		EffectLayer layer = takeLayer();
		Effect e = make(x, y, z, layer, 25);
		if (e != null) {
			e.color = color;
			e.imageIndex = 2;
			e.radius = 4;
			e.startScale = 0.5f;
			e.endScale = 1.3f;
			e.fade = true;
		}
		// The foam ring reuses the same layer and colour, so color 0 makes it take foam colour
		// through its imageIndex 8.
		ring(x, y, z, color, layer, 25);
	}

	/** Splashes along a heading, as a wreck skidding into the water. */
	public void spawnWaterSplash(float x, float y, float angle) {
		EffectLayer layer = takeLayer();
		for (int i = 0; i < 3; i++) {
			float d = i * 6;
			// For i = 0, 1, 2: offsets are 0, 6 and 12, lives 30, 35 and 40, delays 0, 3 and 6,
			// radii 5, 4 and 3, so the splashes ripple outward.
			Effect e = make(x + MathUtil.cos(angle) * d, y + MathUtil.sin(angle) * d, 0, layer, 30 + i * 5);
			if (e != null) {
				e.imageIndex = 7;
				e.radius = 5 - i;
				e.startScale = 0.5f;
				e.endScale = 1.5f;
				e.fade = true;
				e.delay = i * 3;
			}
		}
	}

	/** Updates effects and markers and drops the dead ones. */
	public void update(float delta) {
		// Walking backwards means that removing index i never skips the next entry.
		for (int i = effects.size() - 1; i >= 0; i--) {
			Effect e = effects.get(i);
			e.update(delta);
			if (e.isDead()) {
				effects.remove(i);
			}
		}
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker m = markers.get(i);
			m.update(delta);
			if (m.isDead()) {
				markers.remove(i);
			}
		}
	}

	/** Draws the alive effects of that draw layer. */
	public void draw(int layer) {
		Game game = Game.getInstance();
		for (Effect e : effects) {
			// Each layer value is drawn by its own call, so an effect whose layer no caller draws
			// is never seen.
			if (e.layer == layer) {
				e.draw(game, paint);
			}
		}
	}

	/** Markers and craters, on the ground before units. */
	public void drawMarkers() {
		Game game = Game.getInstance();
		for (Marker m : markers) {
			m.draw(game, markerPaint);
		}
		// Craters are drawn after the markers, so they sit over them.
		Craters.draw();
	}

	public int size() {
		return effects.size();
	}
}
