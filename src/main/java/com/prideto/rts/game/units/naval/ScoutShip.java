/*
 * Runs a surface scout ship that picks its shot by the target's depth and otherwise uses fixed
 * stats. fireWeapon asks getFirePoint for a muzzle 6 units ahead of the hull. It then builds an
 * arcing 62-damage shell against surfaced targets or a 42-damage shot against submerged ones.
 * Sprites are static, loaded by loadImages and picked per team in getImage; dying swaps to the
 * wreck image, and WaterUnit.update sinks it.
 */
package com.prideto.rts.game.units.naval;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.particles.ParticleSystem;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.utility.EffectUtils;

public final strictfp class ScoutShip extends WaterUnit {

	/**
	 * Static images are shared by all ScoutShips and are null until loadImages runs; the
	 * constructor copies icon into sprite, so it takes whatever icon holds at that moment.
	 */
	static GameImage icon = null;
	static GameImage deadIcon = null;
	static GameImage shadowIcon = null;
	static GameImage[] icons = new GameImage[10];
	Rect tempRect = new Rect();
	
	@Override
	public strictfp EntityRef getUnitType() {
		return UnitTypes.missileShip;
	}

	@Override
	public strictfp float getRange(int n) {
		return 170;
	}

	@Override
	public strictfp boolean hasExtraShadow() {
		Game game = Game.getInstance();
		if (game.settings.renderExtraShadows) {
			// The shadow stays while posZ is above -2, so a sinking wreck loses it once it drops
			// below -2.
			if (posZ > -2) {
				return true;
			}
			return false;
		}
		return false;
	}

	public strictfp float getSightRange(int n) {
		return 33 * 3;
	}

	public strictfp boolean isSeaUnit() {
		return true;
	}

	public strictfp GameImage getImage() {
		if (dead) {
			return deadIcon;
		}
		int i = team.getIndex();
		return icons[i];
	}

	@Override
	public strictfp GameImage getShadowImage() {
		return shadowIcon;
	}

	public strictfp float getMaxHealth() {
		return 200;
	}

	public strictfp GameImage getWeaponImage(int frame) {
		return null;
	}

	public strictfp void updateVisuals(float frac) {
		super.updateVisuals(frac);
		// 200 matches getMaxHealth; the two values have to change together for the bar to stay in
		// scale.
		EffectUtils.updateHealthBar(this, 200);
	}

	@Override
	public strictfp float getShadowSize() {
		return 3;
	}

	@Override
	public strictfp float getScale() {
		return 1;
	}

	@Override
	public strictfp boolean die() {
		Game game = Game.getInstance();
		game.effects.addDeath(posX, posY, posZ);

		// A dead ship shows deadIcon on layer 0 and can no longer be selected.
		sprite = deadIcon;
		layer = 0;

		selectable = false;
		return true;
	}

	
	@Override
	public strictfp boolean isWaterBound() {
		return true;
	}

	public ScoutShip(boolean isTemplate) {
		super(isTemplate);
		setSelectionWidth(17);
		setSelectionHeight(31);

		radius = 15;
		selectRadius = radius - 2;

		sightRange = 350;
		baseSightRange = sightRange;

		sprite = icon;
	}

	public strictfp static void loadImages() {
		Game game = Game.getInstance();

		icon = game.graphics.loadImage(R.drawable.scout_ship);
		deadIcon = game.graphics.loadImage(R.drawable.scout_ship_dead);
		shadowIcon = createIcon(icon, icon.width, icon.height);

		// icons is indexed by team.getIndex() in getImage, so it holds one frame per
		// team.
		icons = IconLoader.split(icon);
	}

	public strictfp float getTurnSpeed() {
		return 1.9f;
	}
	public strictfp float getMaxSpeed() {
		return 1.2f;
	}

	public strictfp float getDrag() {
		return 0.2f;
	}

	public strictfp float getBrakeEfficiency() {
		return 0.05f;
	}

	public strictfp float getSmoothing() {
		return 0.1f;
	}

	public strictfp void fireWeapon(final GameUnit target, int index) {

		Game game = Game.getInstance();

		PointF firePoint = getFirePoint(index);

		// The branch depends on the target, not on this ship. A submerged target gets a slower
		// dark-blue shot spawned one unit below the hull, with no target offset and no projectile
		// effect.
		if (!target.isSubmerged()) {

			Projectile p = Projectile.createWithHeight(this, firePoint.x, firePoint.y, posZ);
			PointF point = getTargetOffset(index);
			p.targetOffsetX = point.x;
			p.targetOffsetY = point.y;

			p.color = Color.argb(255, 230, 230, 50);

			p.damage = 62;
			p.target = target;

			p.lifetime = 190;
			p.speed = 2;
			p.arcing = true;
			p.emitsParticles = true;
			p.fireEffect = true;

			ParticleSystem.spawn(ParticleSystem.WAKE, 0.8f, posX, posY);
			game.effects.spawnSplash(posX, posY, posZ, 0xFFEEEE00);
			game.effects.addProjectileEffect(p, 0xFFEEEE00);

		} else {

			Projectile p = Projectile.createWithHeight(this, firePoint.x, firePoint.y, posZ - 1);

			p.color = Color.argb(255, 0, 0, 150);
			p.size = 1;

			p.damage = 42;
			p.target = target;

			p.lifetime = 220;
			p.speed = 1.9f;
			p.emitsParticles = true;
			p.fireEffect = true;

			ParticleSystem.spawn(ParticleSystem.WAKE, 0.8f, posX, posY);
			game.effects.spawnSplash(posX, posY, posZ, 0xFFEEEE00);
		}
	}

	public strictfp float getAttackRange(int n) {
		return 62;
	}
	public strictfp float getBodyHeight() {
		return 3;
	}

	/**
	 * Shared by every ScoutShip; each getFirePoint call overwrites it, so callers read x and y
	 * before the next call.
	 */
	static PointF tempPoint = new PointF();

	// Fire point sits a fixed distance ahead of the hull along its heading
	@Override
	public strictfp PointF getFirePoint(int index) {
		// Example: at (100, 50) with angle 0, the point is (106, 50).
		float firePositionAngle = angle;

		float range = 6;
		float x = this.posX;
		x+=range*MathUtil.cos(firePositionAngle);

		float y = this.posY;
		y+=range*MathUtil.sin(firePositionAngle);

		tempPoint.set(x, y);
		return tempPoint;
	}
}
