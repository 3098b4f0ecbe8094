/*
 * An unarmed unit type that moves on the HOVER layer, which GameMap.canMove lets through on both
 * land and water tiles. loadImages must run before any HoverUnit is built, because the constructor
 * reads the shared image. getImage then picks one frame per team from the split sheet by the
 * team's index.
 */
package com.prideto.rts.game.units.hover;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.MoveLayer;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.graphics.GameImage;

/** A plain unarmed unit that hovers over land and water. */
public class HoverUnit extends BaseUnit {
	static GameImage image = null;
	/**
	 * Replaced by loadImages with the result of IconLoader.split; getImage indexes it by team, so
	 * the sheet must yield a frame for every team index in use.
	 */
	static GameImage[] images = new GameImage[10];

	public static void loadImages() {
		image = Game.getInstance().graphics.loadImage(R.drawable.hover_unit);
		images = IconLoader.split(image);
	}

	public HoverUnit(boolean isTemplate) {
		super(isTemplate);
		setBaseImage(image);
		radius = 7;
		// The click area is two past the body, giving 9 for radius 7.
		selectRadius = radius + 2;
		maxHealth = 120;
		health = maxHealth;
		sprite = image;
	}

	@Override
	public EntityRef getUnitType() {
		return UnitTypes.hoverUnit;
	}

	@Override
	public GameImage getImage() {
		return images[team.getIndex()];
	}

	@Override
	public MoveLayer getMoveType() {
		return MoveLayer.HOVER;
	}

	@Override
	public int getWeaponCount() {
		return 0;
	}

	@Override
	public float getMaxSpeed() {
		return 1.5f;
	}
}
