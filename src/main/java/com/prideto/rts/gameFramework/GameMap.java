/*
 * Holds a map's land-and-water grid and answers tile questions about it. Pixel points become tiles
 * through toTile, which stores its answer in the public tileX and tileY fields, so those fields
 * change on every call, including the one made by isWater. canMove decides passability by
 * MoveLayer, isVisibleTo scans living units for sight, and draw fills one rectangle per tile,
 * offset by the game's view.
 */
package com.prideto.rts.gameFramework;

import android.graphics.Paint;

import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.MoveLayer;

/** A grid of land and water tiles. */
public class GameMap {
	/**
	 * Pixels per tile side; the view rectangle and all conversions between pixels and tiles use
	 * it.
	 */
	public static final int TILE_SIZE = 20;

	public final int width;
	public final int height;
	private final boolean[][] water;
	/** The tile of the last toTile call. */
	public int tileX;
	public int tileY;
	private final Paint landPaint = new Paint();
	private final Paint waterPaint = new Paint();

	public GameMap(int width, int height) {
		this.width = width;
		this.height = height;
		// Indexed [x][y], and every tile starts as land until setWater changes it.
		water = new boolean[width][height];
		landPaint.setARGB(255, 118, 140, 82);
		waterPaint.setARGB(255, 52, 92, 150);
	}

	public void setWater(int x, int y, boolean isWater) {
		water[x][y] = isWater;
	}

	public void toTile(float x, float y) {
		// Uses floor, not truncation: x = 45 gives tile 2, and x = -5 gives -1 rather than 0.
		tileX = (int) Math.floor(x / TILE_SIZE);
		tileY = (int) Math.floor(y / TILE_SIZE);
	}

	public boolean isOnMap(float x, float y) {
		return x >= 0 && y >= 0 && x < width * TILE_SIZE && y < height * TILE_SIZE;
	}

	public boolean isWater(float x, float y) {
		// Off-map points count as land and never reach the array.
		if (!isOnMap(x, y)) {
			return false;
		}
		toTile(x, y);
		return water[tileX][tileY];
	}

	public boolean canMove(MoveLayer layer, int tileX, int tileY) {
		// Tiles off the grid are closed to every layer, air included.
		if (tileX < 0 || tileY < 0 || tileX >= width || tileY >= height) {
			return false;
		}
		switch (layer) {
			case WATER:
				return water[tileX][tileY];
			case LAND:
				return !water[tileX][tileY];
			default:
				// AIR goes anywhere; HOVER crosses both
				return true;
		}
	}

	/** Inside the sight of a living, free unit of that team or an ally. */
	public boolean isVisibleTo(float x, float y, Team team) {
		GameUnit[] units = GameUnit.allUnits.getArray();
		// Reads the list's backing array directly, only up to its size.
		for (int i = 0, n = GameUnit.allUnits.size(); i < n; i++) {
			GameUnit unit = units[i];
			// Dead units, carried units and units of teams that are not allied add no sight.
			if (unit.dead || unit.transport != null || !team.isAllied(unit.team)) {
				continue;
			}
			float range = unit.getVisualRange();
			// Comparing squares avoids a square root: a range of 50 covers points up to 2500
			// squared units away.
			if (MathUtil.distanceSq(x, y, unit.posX, unit.posY) <= range * range) {
				return true;
			}
		}
		return false;
	}

	public void draw(Game game) {
		// With no canvas, as outside Game.draw, nothing is painted.
		if (game.graphics.canvas == null) {
			return;
		}
		// Every tile is painted every frame, whether or not it is in view.
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				float left = x * TILE_SIZE - game.viewX;
				float top = y * TILE_SIZE - game.viewY;
				game.graphics.canvas.drawRect(left, top, left + TILE_SIZE, top + TILE_SIZE, water[x][y] ? waterPaint : landPaint);
			}
		}
	}
}
