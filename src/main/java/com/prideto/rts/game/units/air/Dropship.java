/*
 * Air transport that carries up to four cargo units, drops them one at a time beside itself once
 * ordered to unload, and lands or hovers depending on whether it is moving. canLoad and loadUnit
 * fill the cargo list and set each passenger's transport link. The unload command, handled in
 * onCommand, sets the unloading flag. update then releases one unit every 30 tpf while the ship is
 * stopped, not busy and below flying height. releaseCargo empties the list on death or removal,
 * and writeState and readState store the rotor phase, unload timer, flag and cargo before the
 * superclass state.
 */
package com.prideto.rts.game.units.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.CargoCarrier;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.TurretUnit;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.game.units.a.TriggerListener;
import com.prideto.rts.game.units.e.CargoUtils;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.particles.ParticleSystem;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.io.ReadWarning;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.utility.EffectUtils;
import com.prideto.rts.gameFramework.utility.EntityList;

import java.io.IOException;
import java.util.ArrayList;

public final class Dropship extends AirUnit implements CargoCarrier {
	/**
	 * Per-team sprites cut from image by loadImages; getImage indexes this with the team index, so
	 * entries are null until loadImages has run.
	 */
	static GameImage[] images = new GameImage[10];
	static GameImage image = null;
	static GameImage deadImage = null;
	static GameImage shadowImage = null;
	/**
	 * onCommand and the action classes compare commands by identity, so these exact instances must
	 * be the ones issued.
	 */
	public static final TriggerListener unloadAction = new UnloadAction();
	public static final TriggerListener stopUnloadAction = new StopUnloadAction();
	static ArrayList<TriggerListener> actions = new ArrayList<>();

	/**
	 * Set by the unload command and cleared when the cargo runs out or by the stop command; while
	 * true, canLoad refuses new passengers.
	 */
	boolean unloading;
	/**
	 * Countdown in tpf units between drop attempts, reset to 30 after each attempt.
	 */
	float unloadDelay;

	/**
	 * Phase fed to a sine for the hover bob; it advances 2 per tpf and wraps past 360.
	 */
	float rotorAngle = 0;
	EntityList cargo = new EntityList();
	Rect bounds = new Rect();

	static {
		actions.add(unloadAction);
		actions.add(stopUnloadAction);
	}

	public Dropship(boolean fake) {
		super(fake);
		setSelectionWidth(45);
		setSelectionHeight(47);
		radius = 20;
		selectRadius = radius;
		maxHealth = 500;
		health = maxHealth;
		// Copies whatever loadImages stored, so a ship built before loadImages runs gets a null
		// sprite.
		sprite = image;
		shadowSprite = shadowImage;
		posZ = 0;
	}

	@Override
	public EntityRef getUnitType() {
		return UnitTypes.dropship;
	}

	@Override
	public strictfp ArrayList<TriggerListener> getActions() {
		return actions;
	}

	public static strictfp void loadImages() {
		Game game = Game.getInstance();
		image = game.graphics.loadImage(R.drawable.dropship);

		shadowImage = game.graphics.loadImage(R.drawable.dropship_shadow);
		deadImage = game.graphics.loadImage(R.drawable.dropship_dead);
		images = IconLoader.split(image);
	}

	@Override
	public float getMaxSpeed() {
		return 2.3f;
	}

	@Override
	public float getAcceleration() {
		return 1.4f;
	}

	@Override
	public float getBrakeEfficiency() {
		return 0.03f;
	}

	@Override
	public float getDrag() {
		return 0.05f;
	}

	@Override
	public float getMaxDistance() {
		return 16000;
	}

	@Override
	public float getSightRange(int weaponIndex) {
		return 40f;
	}

	@Override
	public boolean canRotate() {
		return false;
	}

	@Override
	public GameImage getShadowImage() {
		return shadowImage;
	}

	@Override
	public boolean isTransport() {
		return true;
	}

	@Override
	public boolean hasCargo() {
		return true;
	}

	@Override
	public boolean canLoad(GameUnit unit) {
		// No boarding while unloading, so a unit cannot enter while others are being dropped.
		if (unloading)
			return false;

		// Room is judged by CargoUtils against a capacity of 4, not by the plain list size that
		// getCargoCount reports.
		if (!CargoUtils.canFit(cargo, getCargoCapacity(), unit))
			return false;

		if (unit == this) {
			return false;
		}

		if (EffectUtils.isLoadable(unit, true)) {
			return true;
		}

		return false;
	}

	@Override
	public void onRemove() {
		// Passengers are detached and placed behind the ship before the superclass removal runs.
		releaseCargo();
		super.onRemove();
	}

	/**
	 * Puts every passenger 9 units behind the ship, opposite its facing, clears its transport link
	 * and sets its health to -1, then empties the list; both death and removal use this.
	 */
	private strictfp void releaseCargo() {
		for (GameUnit unit : (Iterable<GameUnit>) cargo) {
			unit.transport = null;
			unit.posX = posX + MathUtil.cos(angle) * -9;
			unit.posY = posY + MathUtil.sin(angle) * -9;
			unit.health = -1;
		}
		cargo.clear();
	}

	@Override
	public int getCargoCount() {
		return cargo.size();
	}

	@Override
	public int getCargoCapacity() {
		return 4;
	}

	@Override
	public int getCargoUsed() {
		return CargoUtils.count(cargo);
	}

	@Override
	public boolean loadUnit(GameUnit unit) {
		// Goes through canLoad, so every boarding rule (not unloading, room left, not itself,
		// loadable) applies here too.
		if (!canLoad(unit)) {
			return false;
		}

		unit.transport = this;

		cargo.add(unit);

		GameUnit.allUnits.add(unit);
		return true;
	}

	@Override
	public float getBodyRadius(int weaponIndex) {
		return 15f;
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
	public float getAttackRange(int weaponIndex) {
		return 99f;
	}

	@Override
	public boolean die() {
		// The wreck stays: dead sprite, ground layer, not selectable. Passengers are released with
		// health -1.
		Game.getInstance().effects.addDeath(posX, posY, posZ);
		sprite = deadImage;
		layer = 0;
		selectable = false;

		releaseCargo();

		return true;
	}

	@Override
	public strictfp void update(float tpf) {
		super.update(tpf);

		if (!dead) {
			boolean moving = isMoving();

			// Drops happen only while the ship is stopped, not busy and below height 4, which is
			// the same bound isFlying uses. On any other tick unloadDelay is left untouched.
			if (unloading && !moving && !busy && posZ < 4) {
				unloadDelay = MathUtil.decreaseToZero(unloadDelay, tpf);

				if (unloadDelay == 0) {
					// Reset even when the drop fails, so a blocked unit is retried 30 tpf later.
					unloadDelay = 30;

					if (cargo.size() == 0) {
						unloading = false;
					} else {
						// Parity alternates the side. With 3 units left dist stays 7, and with 2
						// it becomes -7, so consecutive drops land on opposite flanks, 7 units
						// sideways from a point 9 units behind the ship.
						boolean right = cargo.size() % 2 == 0;

						float cargoDropX = posX + MathUtil.cos(angle) * -9;
						float cargoDropY = posY + MathUtil.sin(angle) * -9;

						float dist = 7;
						dist = right ? -dist : dist;

						cargoDropX += dist * MathUtil.cos(angle + 90f);
						cargoDropY += dist * MathUtil.sin(angle + 90f);

						// Takes the last unit. If no spot is free it is appended again, so the
						// same unit is tried on the next attempt.
						GameUnit unit = (GameUnit) cargo.remove(cargo.size() - 1);

						// try nearby spots when the drop point is blocked
						if (!EffectUtils.canPlaceAt(unit, cargoDropX, cargoDropY)) {
							// The fallback offsets add up from the first spot: +10 x, then a net
							// -10 x, then a net -20 x and +10 y, then a net -20 x and -10 y.
							cargoDropX += 10;
						}
						if (!EffectUtils.canPlaceAt(unit, cargoDropX, cargoDropY)) {
							cargoDropX -= 20;
						}
						if (!EffectUtils.canPlaceAt(unit, cargoDropX, cargoDropY)) {
							cargoDropX -= 10;
							cargoDropY += 10;
						}
						if (!EffectUtils.canPlaceAt(unit, cargoDropX, cargoDropY)) {
							cargoDropY -= 20;
						}
						if (!EffectUtils.canPlaceAt(unit, cargoDropX, cargoDropY)) {
							cargo.add(unit);
						} else {
							unit.transport = null;

							unit.posX = cargoDropX;
							unit.posY = cargoDropY;

							unit.posZ += 0.1f;

							// The dropped unit faces away from the ship, and host links it back to
							// this dropship.
							unit.angle = angle + 180;
							unit.host = this;

							unit.dropAngle = 45;

							if (unit instanceof TurretUnit) {
								TurretUnit turretUnit = (TurretUnit) unit;
								turretUnit.resetAim();
								// The aim point is 66 units behind the ship, the side the dropped
								// unit now faces.
								turretUnit.setAimPoint(posX + MathUtil.cos(angle) * -66, posY + MathUtil.sin(angle) * -66);
							}

							// Emptying the hold on a successful drop ends unloading at once,
							// instead of waiting another 30 tpf for the empty check above.
							if (cargo.size() == 0) {
								unloading = false;
							}
						}
					}
				}
			}

			rotorAngle = rotorAngle + tpf * 2;
			if (rotorAngle > 360) {
				rotorAngle -= 360;
			}

			boolean oldFlying = isFlying();
			if (isHeightAdjustable()) {
				// While over ground and not moving, the ship descends toward height 2 at 0.4 per
				// tpf. Otherwise it climbs toward 35 with a ±1.5 bob at 0.35 per tpf.
				if (isOverGround() && !moving) {
					posZ = MathUtil.approach(posZ, 2.0f, tpf * 0.4f);
				} else {
					posZ = MathUtil.approach(posZ, 35 + MathUtil.sin(rotorAngle) * 1.5f, tpf * 0.35f);
				}
			}

			// When the flying state flips, the unit is marked dirty and the layer is switched.
			if (oldFlying != isFlying()) {
				dirty = true;
				if (isFlying()) {
					layer = 5;
				} else {
					layer = 2;
				}
			}
		}
	}

	@Override
	public void onCommand(TriggerListener command, boolean multiPart) {
		if (command == unloadAction) {
			unloading = true;
			// Starting the delay at 30 makes the first drop wait a full interval after the
			// command.
			unloadDelay = 30;
		}
		if (command == stopUnloadAction) {
			unloading = false;
		}
	}

	@Override
	public void fireWeapon(GameUnit target, int weaponIndex) {
		// The shot leaves from 15 units ahead of the ship, at the ship's current height.
		PointF firePoint = getFirePoint(weaponIndex);
		Projectile base = Projectile.createWithHeight(this, firePoint.x, firePoint.y, posZ);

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
	public strictfp void writeState(DataWriter out) throws IOException {
		// The field order must match readState exactly: rotor phase, delay, flag, cargo count,
		// each cargo entity, then the superclass state.
		out.writeFloat(rotorAngle);
		out.writeFloat(unloadDelay);
		out.writeBoolean(unloading);
		out.writeInt(cargo.size());
		for (GameUnit e : (Iterable<GameUnit>) cargo) {
			out.writeEntity(e);
		}
		super.writeState(out);
	}

	@Override
	public strictfp void readState(DataReader in) throws IOException {
		rotorAngle = in.stream.readFloat();
		unloadDelay = in.stream.readFloat();
		unloading = in.stream.readBoolean();
		cargo.clear();
		int size = in.stream.readInt();
		for (int i = 0; i < size; i++) {
			// Units that cannot be resolved are skipped with a warning, so the restored cargo may
			// be shorter than the stored count.
			GameUnit unit = in.readUnit(ReadWarning.warn);
			if (unit != null) {
				cargo.add(unit);
			}
		}
		super.readState(in);
	}

	@Override
	public boolean isUnloading() {
		return unloading;
	}

	@Override
	public boolean isFlying() {
		// Height 4 separates hovering from landed; both the layer switch and the unload check in
		// update depend on this bound.
		return posZ >= 4;
	}

	@Override
	public boolean isAir() {
		return true;
	}

	@Override
	public boolean canShootGround() {
		return false;
	}

	@Override
	public float getVisualRange() {
		return 140;
	}

	@Override
	public strictfp PointF getFirePoint(int index) {
		float x = this.posX + MathUtil.cos(angle) * 15;
		float y = this.posY + MathUtil.sin(angle) * 15;
		// Returns the shared tempPoint, which the next call overwrites, so callers must read it
		// before calling again.
		tempPoint.set(x, y);
		return tempPoint;
	}

	@Override
	public boolean isStopped() {
		return !isMoving();
	}

}
