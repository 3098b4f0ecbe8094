/*
 * Light attack helicopter that spins up its rotor before lifting off, then hovers near height 20.
 * It fires fast, short-lived projectiles that are not drawn in the world. update raises rotorSpeed
 * toward 0.5 and turns the rotor by it. Only once rotorSpeed passes 0.4 does the bob start pulling
 * height toward 20, and getMaxSpeed returns 0 below 15, so movement waits for both spin-up and
 * climb. draw overlays the rotating blades on the body, and reset puts the unit straight into the
 * airborne, full-speed state.
 */
package com.prideto.rts.game.units.air;

import android.graphics.Color;
import android.graphics.Paint;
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
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.graphics.GameImage;

import java.io.IOException;

public final class Helicopter extends AirUnit {
	static GameImage[] images = new GameImage[10];
	static GameImage image = null;
	static GameImage bladesImage = null;
	static GameImage deadImage = null;

	static GameImage shadowImage = null;
	static GameImage shadowBladesImage = null;

	/**
	 * Rotor spin factor, starting at 0.14 and rising toward 0.5; it decides when the bob and the
	 * climb begin.
	 */
	float rotorSpeed;
	float rotorAngle;
	boolean landed = false;
	float bobAngle = 0;
	Rect bounds = new Rect();
	Rect shadowBounds = new Rect();

	public Helicopter(boolean fake) {
		super(fake);
		setSelectionWidth(26);
		setSelectionHeight(46);
		radius = 13;
		selectRadius = radius + 2f;
		maxHealth = 150;
		health = maxHealth;
		sprite = image;
		shadowSprite = shadowImage;
		posZ = 0;
		rotorSpeed = 0.14f;
		rotorAngle = 0;
		layer = 5;
	}

	@Override
	public EntityRef getUnitType() {
		return UnitTypes.helicopter;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		image = game.graphics.loadImage(R.drawable.helicopter);
		bladesImage = game.graphics.loadImage(R.drawable.helicopter_blades);

		shadowImage = game.graphics.loadImage(R.drawable.helicopter_shadow);
		shadowBladesImage = game.graphics.loadImage(R.drawable.helicopter_shadow_blades);

		deadImage = game.graphics.loadImage(R.drawable.helicopter_dead);
		images = IconLoader.split(image);
	}

	@Override
	public strictfp float getMaxSpeed() {
		if (posZ < 15) {
			return 0;
		} else {
			return 2.2f;
		}
	}

	@Override
	public float getAcceleration() {
		return 6f;
	}

	@Override
	public float getBrakeEfficiency() {
		return 0.07f;
	}

	@Override
	public float getDrag() {
		return 0.1f;
	}

	@Override
	public float getHoverFactor() {
		return 0.1f;
	}

	@Override
	public boolean canAttackAir() {
		return true;
	}

	@Override
	public strictfp boolean draw(float tpf) {
		// Blades are drawn only when the body itself was drawn and the unit is alive.
		if (!super.draw(tpf)) {
			return false;
		}

		if (dead) {
			return true;
		}

		Paint shadowPaint = getShadowPaint();

		Game game = Game.getInstance();

		shadowBounds.set(0, 0, bladesImage.width, bladesImage.height);

		// The blades are placed at the screen position (world minus view offset), raised on screen
		// by posZ, rotated by rotorAngle and drawn with the shadow paint.
		game.graphics.drawImage(bladesImage, shadowBounds, posX - game.viewX, posY - game.viewY - posZ, rotorAngle, shadowPaint);

		return true;
	}

	@Override
	public float getSightRange(int weaponIndex) {
		return 60f;
	}

	@Override
	public float getAttackRange(int weaponIndex) {
		return 16f;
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
	public GameImage getShadowImage() {
		return shadowImage;
	}

	@Override
	public boolean die() {
		Game.getInstance().effects.addDeath(posX, posY, posZ);
		sprite = deadImage;
		layer = 0;
		selectable = false;
		return true;
	}

	@Override
	public strictfp void update(float tpf) {
		super.update(tpf);

		if (!dead) {
			// At 0.003 per tpf, going from 0.14 to past 0.4 takes about 87 tpf, which is the
			// spin-up wait before climbing.
			rotorSpeed = MathUtil.approach(rotorSpeed, 0.5f, tpf * 0.003f);

			// At full speed 0.5 the rotor turns 35 degrees per tpf.
			rotorAngle = rotorAngle + 70f * rotorSpeed * tpf;
			if (rotorAngle >= 360) {
				rotorAngle -= 360;

				// A small random extra angle on each wrap keeps the blade phase from repeating
				// exactly every turn.
				rotorAngle += MathUtil.randomInt(this, 0, 4);
			}

			if (rotorSpeed > 0.4f) {
				bobAngle = bobAngle + tpf * 2;
				if (bobAngle > 360) {
					bobAngle -= 360;
				}

				// Height eases toward 20 ±1.5 at 0.1 per tpf, so height 15, where movement
				// unlocks, is reached about 150 tpf after the bob starts.
				posZ = MathUtil.approach(posZ, 20 + MathUtil.sin(bobAngle) * 1.5f, tpf * 0.1f);
			}
		}
	}

	@Override
	public strictfp void fireWeapon(GameUnit target, int weaponIndex) {
		PointF firePoint = getFirePoint(weaponIndex);
		Projectile base = Projectile.createWithHeight(this, firePoint.x, firePoint.y, posZ);

		PointF firePointOffset = getTargetOffset(weaponIndex);
		base.targetOffsetX = firePointOffset.x;
		base.targetOffsetY = firePointOffset.y;

		base.damage = 17f;
		base.target = target;
		base.lifetime = 30f;
		base.speed = 8f;

		// The projectile is hidden and attached and makes no sparks of its own; the visible effect
		// comes from the particles and flashes below.
		base.visibleInWorld = false;

		base.color = Color.argb(255, 180, 180, 0);
		base.attached = true;
		base.emitsSparks = false;

		Game game = Game.getInstance();

		// The spark particle scale varies by up to ±8% per shot.
		float s = 1f + MathUtil.random(-0.08f, 0.08f);
		ParticleSystem.spawn(ParticleSystem.sparks, 0.2F, s, firePoint.x, firePoint.y);

		game.effects.createFlash(firePoint.x, firePoint.y, posZ, weapons[weaponIndex].color);
		game.effects.createFlash(firePoint.x, firePoint.y, posZ, 0xFFEEEE00);
	}

	@Override
	public strictfp void writeState(DataWriter out) throws IOException {
		// bobAngle then rotorSpeed; readState reads them back in this order only for save versions
		// 9 and later.
		out.writeFloat(bobAngle);
		out.writeFloat(rotorSpeed);
		super.writeState(out);
	}

	@Override
	public strictfp void readState(DataReader in) throws IOException {
		if (in.version >= 9) {
			bobAngle = in.stream.readFloat();
			rotorSpeed = in.stream.readFloat();
			if (in.version == 8) {
				landed = in.stream.readBoolean();
			}
		} else {
			// Older saves lack these fields, so the rotor is taken as fully spun up.
			rotorSpeed = 0.5f;
		}
		super.readState(in);
	}

	@Override
	public strictfp void reset() {
		super.reset();
		// Skips the spin-up and climb: a reset helicopter is at hover height with full rotor
		// speed.
		posZ = 20;
		rotorSpeed = 0.5f;
	}

	@Override
	public boolean isFlying() {
		return true;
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
	public boolean canTargetGround() {
		return true;
	}

	@Override
	public float getVisualRange() {
		return 130;
	}

	@Override
	public float getBodyRadius(int weaponIndex) {
		return 7;
	}

	@Override
	public float getTurnRate() {
		return 0.4f;
	}
}
