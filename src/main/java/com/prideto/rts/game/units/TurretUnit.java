/*
 * Moves toward an ordered point and fights with its weapons. updateMovement first applies and
 * damps outside pushes. It then turns toward the move target, gains speed, brakes on approach and
 * steps only onto tiles its move layer allows. updateWeapons counts down reload and recoil, and
 * picks each weapon's nearest attackable enemy within range. It turns the weapon toward that
 * target and fires once the weapon is reloaded and aimed within FIRE_ANGLE. Subclasses tune all of
 * this through the getters and fireWeapon.
 */
package com.prideto.rts.game.units;

import android.graphics.PointF;

import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameMap;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.io.ReadWarning;

import java.io.IOException;

/** A unit that moves to the point it is ordered to and aims and fires its weapons. */
public abstract class TurretUnit extends GameUnit {
	// Weapons fire only once aimed this close (degrees) at their target.
	static final float FIRE_ANGLE = 15;
	// Degrees a weapon turns per tick for each unit of getWeaponTurnRate.
	static final float WEAPON_TURN_SCALE = 10;
	// Speed gained per tick for each unit of getAcceleration.
	static final float ACCELERATION_SCALE = 0.05f;
	// A shot kicks the weapon back this far; it dies out by one a tick.
	static final float RECOIL = 10;

	public Weapon[] weapons;
	public float moveSpeed;
	public boolean hasMoveTarget;
	public float moveTargetX;
	public float moveTargetY;
	/** A unit to keep turning toward; while set, turn() takes a heading change. */
	public GameUnit turnTarget;
	/**
	 * Scratch points shared by calls that return a point, so a returned point changes at the next
	 * such call.
	 */
	public PointF tempPoint = new PointF();
	public PointF scratchPoint = new PointF();

	protected TurretUnit(boolean isTemplate) {
		super(isTemplate);
		// There is at least one weapon even if getWeaponCount is 0; since this runs in the
		// constructor, an override must not depend on fields a subclass sets later.
		weapons = new Weapon[Math.max(getWeaponCount(), 1)];
		for (int i = 0; i < weapons.length; i++) {
			weapons[i] = new Weapon();
		}
	}

	public int getWeaponCount() {
		return 1;
	}

	public float getMaxSpeed() {
		return 1;
	}

	public float getAcceleration() {
		return 1;
	}

	public float getBrakeEfficiency() {
		return 0.1f;
	}

	public float getDrag() {
		return 0.1f;
	}

	public float getTurnSpeed() {
		return 3;
	}

	public float getAttackRange(int weapon) {
		return 60;
	}

	public float getWeaponTurnRate(int weapon) {
		return 0.5f;
	}

	public float getFireRate(int weapon) {
		return 1;
	}

	public boolean canAttackAir() {
		return true;
	}

	public boolean canShootGround() {
		return true;
	}

	public void fireWeapon(GameUnit target, int weapon) {
	}

	/** Orders the unit to move to the point. */
	public void moveTo(float x, float y) {
		hasMoveTarget = true;
		moveTargetX = x;
		moveTargetY = y;
	}

	public boolean isMoving() {
		// A unit counts as moving while it has an order or any speed left.
		return hasMoveTarget || moveSpeed != 0;
	}

	/** Turns the body toward a heading at getTurnSpeed(). */
	public void turn(float targetHeading) {
		// The change each call is whatever rotationStep allows for getTurnSpeed; there is no
		// delta, so turning goes per call.
		angle += MathUtil.rotationStep(angle, targetHeading, getTurnSpeed());
	}

	protected void updateMovement(float delta) {
		Game game = Game.getInstance();
		// pushes move the unit and die out by the drag
		if (velocityX != 0 || velocityY != 0) {
			tryStep(velocityX * delta, velocityY * delta, game.map);
			// With drag 0.1 and delta 1 each tick keeps 90% of the push; max(0, ...) keeps a large
			// drag * delta from reversing it.
			velocityX *= Math.max(0, 1 - getDrag() * delta);
			velocityY *= Math.max(0, 1 - getDrag() * delta);
			// Once both axes fall below 0.01 the push ends outright.
			if (Math.abs(velocityX) < 0.01f && Math.abs(velocityY) < 0.01f) {
				velocityX = 0;
				velocityY = 0;
			}
		}
		if (!hasMoveTarget) {
			moveSpeed = 0;
			return;
		}
		float distance = MathUtil.distance(posX, posY, moveTargetX, moveTargetY);
		// Coming within 0.5 of the target counts as arrival.
		if (distance < 0.5f) {
			hasMoveTarget = false;
			moveSpeed = 0;
			return;
		}
		float heading = MathUtil.angleTo(posX, posY, moveTargetX, moveTargetY);
		turn(heading);
		float max = getMaxSpeed();
		// When more than 60 degrees are left to turn, speed is capped at 0.2 so the unit turns
		// mostly on the spot.
		if (Math.abs(MathUtil.rotationStep(angle, heading, 180)) > 60) {
			// turn before going on
			max = Math.min(max, 0.2f);
		}
		// With the default acceleration of 1, speed rises by 0.05 per tick toward max.
		moveSpeed = MathUtil.approach(moveSpeed, max, getAcceleration() * ACCELERATION_SCALE * delta);
		// brake on arrival: each tick covers at most this share of the distance left
		moveSpeed = Math.min(moveSpeed, distance * getBrakeEfficiency() + 0.05f);
		// A step never goes past the target point.
		float step = Math.min(moveSpeed * delta, distance);
		if (!tryStep(MathUtil.cos(angle) * step, MathUtil.sin(angle) * step, game.map)) {
			// blocked by a tile this unit may not use: it stops and turns on the spot;
			// the order ends once it faces its target and is still blocked
			moveSpeed = 0;
			if (Math.abs(MathUtil.rotationStep(angle, heading, 180)) < 1) {
				hasMoveTarget = false;
			}
		}
	}

	// A step into a tile the move layer may not use is not taken.
	private boolean tryStep(float dx, float dy, GameMap map) {
		// toTile leaves the tile in the map's tileX and tileY, which are read right after.
		map.toTile(posX + dx, posY + dy);
		if (!map.canMove(getMoveType(), map.tileX, map.tileY)) {
			return false;
		}
		posX += dx;
		posY += dy;
		return true;
	}

	protected void updateWeapons(float delta) {
		// Dead or carried units neither aim nor fire.
		if (dead || transport != null) {
			return;
		}
		for (int i = 0; i < getWeaponCount(); i++) {
			Weapon weapon = weapons[i];
			weapon.recoil = MathUtil.decreaseToZero(weapon.recoil, delta);
			weapon.reload = MathUtil.decreaseToZero(weapon.reload, delta);
			weapon.target = findTarget(i);
			// Without a target the weapon turns back toward the body's heading.
			float aim = weapon.target == null ? angle : MathUtil.angleTo(posX, posY, weapon.target.posX, weapon.target.posY);
			float step = MathUtil.rotationStep(weapon.aimAngle, aim, getWeaponTurnRate(i) * WEAPON_TURN_SCALE * delta);
			weapon.aimAngle += step;
			if (weapon.target != null && weapon.reload == 0 && Math.abs(MathUtil.rotationStep(weapon.aimAngle, aim, 180)) < FIRE_ANGLE) {
				fireWeapon(weapon.target, i);
				// Reload counts in ticks: fire rate 1 gives 60, fire rate 2 gives 30.
				weapon.reload = 60 / getFireRate(i);
				weapon.recoil = RECOIL;
			}
		}
	}

	// The nearest enemy this weapon can attack within its range.
	private GameUnit findTarget(int weapon) {
		float range = getAttackRange(weapon);
		GameUnit best = null;
		// Squared distances, starting at range squared, so only units within range qualify; with
		// <= a later unit at equal distance replaces the earlier one.
		float bestDistance = range * range;
		GameUnit[] units = allUnits.getArray();
		for (int i = 0, n = allUnits.size(); i < n; i++) {
			GameUnit unit = units[i];
			// Range is ignored here because this loop checks the weapon's own range itself.
			if (unit == this || !canAttack(unit, true)) {
				continue;
			}
			float d = MathUtil.distanceSq(posX, posY, unit.posX, unit.posY);
			if (d <= bestDistance) {
				best = unit;
				bestDistance = d;
			}
		}
		return best;
	}

	public GameUnit getAttackTarget() {
		for (int i = 0; i < getWeaponCount(); i++) {
			if (weapons[i].target != null) {
				return weapons[i].target;
			}
		}
		return null;
	}

	/** Alive, free, an enemy and a target this unit's weapons suit; in range unless ignoreRange. */
	public boolean canAttack(GameUnit unit, boolean ignoreRange) {
		if (unit.dead || unit.transport != null || !unit.isSpawned() || !team.isEnemy(unit.team) || !unit.isTargetable()) {
			return false;
		}
		// Flying targets need canAttackAir; all others need canShootGround.
		if (unit.isFlying() ? !canAttackAir() : !canShootGround()) {
			return false;
		}
		if (ignoreRange) {
			return true;
		}
		float range = 0;
		for (int i = 0; i < getWeaponCount(); i++) {
			// The longest range of any weapon decides.
			range = Math.max(range, getAttackRange(i));
		}
		return MathUtil.distanceSq(posX, posY, unit.posX, unit.posY) <= range * range;
	}

	public void resetAim() {
		for (Weapon weapon : weapons) {
			weapon.aimAngle = angle;
		}
	}

	public void setAimPoint(float x, float y) {
		for (Weapon weapon : weapons) {
			weapon.aimAngle = MathUtil.angleTo(posX, posY, x, y);
		}
	}

	/** Let off a carrier: no orders left, weapons aimed ahead. */
	public void onUnloaded() {
		hasMoveTarget = false;
		moveSpeed = 0;
		resetAim();
	}

	@Override
	public void writeState(DataWriter out) throws IOException {
		// The order must match readState.
		out.writeFloat(moveSpeed);
		out.writeBoolean(hasMoveTarget);
		out.writeFloat(moveTargetX);
		out.writeFloat(moveTargetY);
		out.writeInt(weapons.length);
		for (Weapon weapon : weapons) {
			out.writeFloat(weapon.aimAngle);
			out.writeFloat(weapon.reload);
			out.writeFloat(weapon.recoil);
			out.writeEntity(weapon.target);
		}
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		moveSpeed = in.stream.readFloat();
		hasMoveTarget = in.stream.readBoolean();
		moveTargetX = in.stream.readFloat();
		moveTargetY = in.stream.readFloat();
		int count = in.stream.readInt();
		// The count read from the save drives the loop, not the length of weapons.
		for (int i = 0; i < count; i++) {
			Weapon weapon = weapons[i];
			weapon.aimAngle = in.stream.readFloat();
			weapon.reload = in.stream.readFloat();
			weapon.recoil = in.stream.readFloat();
			weapon.target = in.readUnit(ReadWarning.expected);
		}
		super.readState(in);
	}
}
