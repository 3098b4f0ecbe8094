/*
 * Holds static helpers used by units for trails, crater checks, sprite-sheet frames, health caps
 * and placement tests. Each helper reads the game through Game.getInstance. drawSprite stacks its
 * own transform on GameGraphics and undoes it afterwards.
 */
package com.prideto.rts.gameFramework.utility;

import android.graphics.Paint;
import android.graphics.Rect;

import com.prideto.rts.game.Craters;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameMap;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.effects.Effect;
import com.prideto.rts.gameFramework.graphics.GameImage;

/** Static helpers for effects and drawing. */
public final class EffectUtils {
	/**
	 * One Rect is reused by every drawSprite call instead of being allocated for each draw.
	 */
	private static final Rect frameRect = new Rect();

	private EffectUtils() {
	}

	/** Now and then a faint puff behind a flying unit, bigger the higher it flies. */
	public static void spawnTrail(GameUnit unit, float maxAltitude) {
		// Dead, grounded or non-positive-altitude units, and a non-positive maximum, get no trail,
		// which also avoids dividing by zero below.
		if (unit.dead || !unit.isFlying() || unit.posZ <= 0 || maxAltitude <= 0) {
			return;
		}
		Game game = Game.getInstance();
		// A puff appears only on every sixth tick.
		if (game.tick % 6 != 0) {
			return;
		}
		// For example, posZ 30 with maxAltitude 60 gives 0.5, so the puff scales from 0.55 to 1.1.
		float height = MathUtil.clamp(unit.posZ / maxAltitude, 0, 1);
		// The puff starts 6 pixels behind the unit, against its heading.
		float x = unit.posX - MathUtil.cos(unit.angle) * 6;
		float y = unit.posY - MathUtil.sin(unit.angle) * 6;
		Effect e = game.effects.spawnSmoke(x, y, unit.posZ, unit.angle);
		if (e != null) {
			// under the air units, so the puff does not cover the unit it trails
			e.layer = 2;
			e.alpha = 0.25f;
			e.startScale = 0.3f + 0.5f * height;
			// The faint alpha and scale are set only if the low-layer request was not dropped.
			e.endScale = e.startScale * 2;
		}
	}

	/** True when a crater lies within 20 of the point. */
	public static boolean hasNearbyCrater(float x, float y) {
		for (Craters.Crater c : Craters.list) {
			// Comparing squared distance with 400 avoids a square root.
			if (MathUtil.distanceSq(x, y, c.x, c.y) < 20 * 20) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Draws frame index of a sheet of frames laid out in rows, centred at (x, y - z), rotated and
	 * scaled by size / 2.
	 */
	public static void drawSprite(GameImage image, float x, float y, float z, float rotation, float size, Paint paint,
			int frameWidth, int frameHeight, int index) {
		if (image == null || frameWidth <= 0 || frameHeight <= 0 || index < 0) {
			return;
		}
		// For example, width 128 and frameWidth 32 give 4 columns, so index 5 is at left 32, top
		// 32; a frame wider than the image still gives 1 column.
		int columns = Math.max(1, image.width / frameWidth);
		int left = (index % columns) * frameWidth;
		int top = (index / columns) * frameHeight;
		frameRect.set(left, top, left + frameWidth, top + frameHeight);
		Game game = Game.getInstance();
		game.graphics.save();
		game.graphics.translate(x, y - z);
		// The frame is drawn at its natural size when size is 2.
		game.graphics.scale(size / 2, size / 2);
		// drawImage rotates on top of this translate and scale, so the frame turns about its own
		// centre.
		game.graphics.drawImage(image, frameRect, 0, 0, rotation, paint);
		game.graphics.restore();
	}

	/** The bar's maximum; health is held under it. */
	public static void updateHealthBar(GameUnit unit, float max) {
		// Lowering the maximum clips health to it, while raising it leaves health unchanged.
		unit.maxHealth = max;
		if (unit.health > max) {
			unit.health = max;
		}
	}

	/** Alive, not carried, not flying, not naval and not a transport; spawned too if asked. */
	public static boolean isLoadable(GameUnit unit, boolean mustBeSpawned) {
		if (mustBeSpawned && !unit.isSpawned()) {
			return false;
		}
		return !unit.dead && unit.transport == null && !unit.isFlying() && !unit.isNaval() && !unit.isTransport();
	}

	/** On the map, on a tile its move layer may use, and overlapping no other unit on the ground. */
	public static boolean canPlaceAt(GameUnit unit, float x, float y) {
		GameMap map = Game.getInstance().map;
		if (!map.isOnMap(x, y)) {
			return false;
		}
		// toTile stores the tile in map.tileX and map.tileY, which canMove reads next, so the two
		// calls must stay in this order.
		map.toTile(x, y);
		if (!map.canMove(unit.getMoveType(), map.tileX, map.tileY)) {
			return false;
		}
		for (GameUnit other : GameUnit.allUnits) {
			// the carrier letting the unit off does not block it
			if (other == unit || other == unit.transport || other.dead || other.transport != null || other.isFlying()) {
				continue;
			}
			float room = unit.radius + other.radius;
			// For example, radii 10 and 8 with the other unit 17 away block the spot, while 18
			// does not.
			if (MathUtil.distanceSq(x, y, other.posX, other.posY) < room * room) {
				return false;
			}
		}
		return true;
	}
}
