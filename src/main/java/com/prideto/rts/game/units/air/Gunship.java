/*
 * Armed air unit that never lands: it always reports itself flying and can shoot both air and
 * ground targets. Each update spins rotorAngle and eases height toward 20 with a small sine bob.
 * getMaxSpeed returns 0 until height reaches 15, so a new gunship climbs in place before it can
 * move. fireWeapon launches a projectile at the target from a point 15 units ahead and adds two
 * muzzle flashes and smoke.
 */
package com.prideto.rts.game.units.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.particles.ParticleSystem;
import com.prideto.rts.gameFramework.graphics.GameImage;

public final class Gunship extends AirUnit {
	static GameImage[] images = new GameImage[10];
	static GameImage image = null;
	static GameImage deadImage = null;
	static GameImage shadowImage = null;
	static GameImage extraImage = null;

	/**
	 * Phase for the hover bob; it advances 2 per tpf and wraps past 360.
	 */
	float rotorAngle = 0;
	Rect bounds = new Rect();

	public Gunship(boolean fake) {
		super(fake);
		setSelectionWidth(25);
		setSelectionHeight(35);
		radius = 15;
		selectRadius = radius;
		maxHealth = 260;
		health = maxHealth;
		sprite = image;
		shadowSprite = shadowImage;
		posZ = 0;
		// Starts on the flying layer, since isFlying is always true for this unit.
		layer = 5;
	}

	@Override
	public EntityRef getUnitType() {
		return UnitTypes.gunShip;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		image = game.graphics.loadImage(R.drawable.gunship);
		shadowImage = game.graphics.loadImage(R.drawable.gunship_shadow);
		deadImage = game.graphics.loadImage(R.drawable.gunship_dead);
		images = IconLoader.split(image);
	}

	@Override
	public strictfp float getMaxSpeed() {
		// Starting from height 0 and climbing at 0.1 per tpf, height 15 is reached after about 150
		// tpf, ignoring the bob.
		if (posZ < 15) {
			return 0;
		} else {
			return 1.4f;
		}
	}

	@Override
	public float getAcceleration() {
		return 4f;
	}

	@Override
	public float getBrakeEfficiency() {
		return 0.2f;
	}

	@Override
	public float getDrag() {
		return 0.1f;
	}

	@Override
	public float getSightRange(int weaponIndex) {
		return 40f;
	}

	@Override
	public float getAttackRange(int weaponIndex) {
		return 99f;
	}

	@Override
	public float getWeaponOffset(int weaponIndex) {
		return 35f;
	}

	@Override
	public boolean canRotate() {
		return false;
	}

	@Override
	public boolean canAttackAir() {
		return true;
	}

	@Override
	public GameImage getShadowImage() {
		return shadowImage;
	}

	@Override
	public GameImage getImage() {
		if (dead) {
			return deadImage;
		} else {
			return images[team.getIndex()];
		}
	}

	@Override
	public GameImage getWeaponImage(int weaponIndex) {
		return null;
	}

	@Override
	public boolean die() {
		Game.getInstance().effects.addDeath(posX, posY, posZ);
		sprite = deadImage;
		layer = 0;
		// The wreck stays with its dead sprite on layer 0 and can no longer be selected.
		selectable = false;
		return true;
	}

	@Override
	public strictfp void update(float tpf) {
		super.update(tpf);

		if (!dead) {
			rotorAngle = rotorAngle + tpf * 2;
			if (rotorAngle > 360) {
				rotorAngle -= 360;
			}

			// The step is capped at 0.1 per tpf, so the ±1.5 bob is smoothed rather than followed
			// exactly.
			posZ = MathUtil.approach(posZ, 20 + MathUtil.sin(rotorAngle) * 1.5f, tpf * 0.1f);
		}
	}

	@Override
	public strictfp void fireWeapon(GameUnit target, int weaponIndex) {
		PointF firePoint = getFirePoint(weaponIndex);
		Projectile base = Projectile.createWithHeight(this, firePoint.x, firePoint.y, posZ);

		PointF firePointOffset = getTargetOffset(weaponIndex);
		// The per-weapon target offset is copied into the projectile along with its target.
		base.targetOffsetX = firePointOffset.x;
		base.targetOffsetY = firePointOffset.y;

		base.color = Color.argb(255, 150, 230, 40);

		base.damage = 35f;
		base.target = target;
		base.lifetime = 80f;
		base.speed = 4f;

		base.size = 2f;

		Game game = Game.getInstance();
		game.effects.createFlash(firePoint.x, firePoint.y, posZ, 0xFFEECCCC);
		game.effects.createFlash(firePoint.x, firePoint.y, posZ, weapons[weaponIndex].color);
		ParticleSystem.spawn(ParticleSystem.SMOKE, 0.3F, posX, posY);
	}

	@Override
	public boolean isFlying() {
		return true;
	}

	@Override
	public boolean canLand() {
		return false;
	}

	@Override
	public boolean isAir() {
		return true;
	}

	@Override
	public boolean canShootGround() {
		return true;
	}

	@Override
	public float getVisualRange() {
		return 140;
	}

	@Override
	public float getBodyRadius(int weaponIndex) {
		return 15;
	}

	@Override
	public float getTurnRate() {
		return 0.4f;
	}

	@Override
	public strictfp PointF getFirePoint(int index) {
		// Returns the shared tempPoint, which the next call overwrites.
		float x = this.posX + MathUtil.cos(angle) * 15;
		float y = this.posY + MathUtil.sin(angle) * 15;
		tempPoint.set(x, y);
		return tempPoint;
	}
}
