/*
 * Runs a naval unit that moves between a surfaced depth and a submerged one, and changes its stats
 * and weapon with that state. The two shared triggers handled in onCommand set surfaceRequested.
 * Each update then steers posZ toward 1 or -8, and when posZ crosses -1 it swaps the draw layer
 * and spawns a water splash. isSubmerged (posZ below -1) is the test that health, speed, ground
 * fire, afloat state and the weapon branch all read. The images are static and filled by
 * loadImages; save state writes the dive request and depth speed ahead of the WaterUnit data.
 */
package com.prideto.rts.game.units.naval;

import android.graphics.Color;
import android.graphics.PointF;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.MoveLayer;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.game.units.a.TriggerListener;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.utility.EffectUtils;
import com.prideto.rts.gameFramework.particles.ParticleSystem;

import java.io.IOException;
import java.util.ArrayList;

public final strictfp class AttackSubmarine extends WaterUnit {

	static GameImage icon = null;
	static GameImage deadIcon = null;
	static GameImage shadowIcon = null;
	/**
	 * Per-team frames are cut from icon by IconLoader.split in loadImages and indexed by
	 * team.getIndex() in getImage; all ten slots are null until then.
	 */
	static GameImage[] subIcons = new GameImage[10];

	@Override
	public strictfp EntityRef getUnitType() {
		return UnitTypes.attackSubmarine;
	}

	@Override
	public strictfp float getRange(int n) {
		return 170;
	}

	@Override
	public strictfp boolean hasExtraShadow() {
		Game game = Game.getInstance();
		if (game.settings.renderExtraShadows) {
			// The extra shadow needs posZ of at least 0, so between -1 and 0 the sub counts as
			// surfaced yet casts none.
			if (posZ >= 0) {
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public strictfp float getShadowSize() {
		return 0;
	}

	public strictfp float getSightRange(int n) {
		return 2.5f;
	}

	public strictfp boolean isSeaUnit() {
		return true;
	}

	public strictfp GameImage getImage() {
		if (dead) {
			return deadIcon;
		}
		int i = team.getIndex();
		return subIcons[i];
	}

	@Override
	public strictfp GameImage getShadowImage() {
		return shadowIcon;
	}

	/**
	 * Surfaced the hull is worth 250 and submerged 180; updateVisuals passes this same value to
	 * the health bar, so the bar's scale shifts when the sub dives.
	 */
	public strictfp float getMaxHealth() {
		if (!isSubmerged()) {
			return 250;
		} else {
			return 180;
		}
	}

	public strictfp GameImage getWeaponImage(int frame) {
		return null;
	}

	public strictfp void updateVisuals(float frac) {
		super.updateVisuals(frac);
		EffectUtils.updateHealthBar(this, this.getMaxHealth());
	}

	@Override
	public strictfp boolean die() {
		Game game = Game.getInstance();
		game.effects.addDeath(posX, posY, posZ);

		// WaterUnit.update sees dead and sinks the wreck toward depth -10, while this class's
		// update returns early once dead.
		sprite = deadIcon;
		layer = 0;
		selectable = false;
		return true;
	}

	public AttackSubmarine(boolean isTemplate) {
		super(isTemplate);
		// icon is static and null until loadImages runs, so the base image and sprite take
		// whatever it holds at construction time.
		setBaseImage(icon);

		radius = 15;
		selectRadius = radius - 2;

		sightRange = 260;

		baseSightRange = sightRange;

		sprite = icon;
	}

	public strictfp static void loadImages() {
		Game game = Game.getInstance();

		GameImage image = game.graphics.loadImage(R.drawable.attack_submarine);
		icon = image;
		shadowIcon = createIcon(image, image.width, icon.height);
		deadIcon = game.graphics.loadImage(R.drawable.attack_submarine_dead);

		// waterIcon2 is assigned inside the call, then split into per-team frames.
		waterIcons2 = IconLoader.split(waterIcon2 = game.graphics.loadImage(R.drawable.unit_icon_water));
		subIcons = IconLoader.split(icon);
	}

	public static GameImage waterIcon2 = null;
	public static GameImage[] waterIcons2 = new GameImage[10];

	/**
	 * Set by onCommand; true aims update at depth 1 (surfaced), false at depth -8 (submerged), and
	 * writeState saves it.
	 */
	boolean surfaceRequested = false;

	@Override
	public strictfp boolean isSubmerged() {
		// The -1 threshold lies between the two target depths 1 and -8, so reaching either target
		// puts the sub on the matching side.
		if (posZ < -1) {
			return true;
		}
		return false;
	}

	@Override
	public strictfp boolean isSurfaced() {
		return !isSubmerged();
	}

	@Override
	public strictfp boolean canShootGround() {
		if (isSubmerged()) {
			return false;
		}
		return true;
	}

	@Override
	public strictfp boolean isAfloat() {
		return !isSubmerged();
	}

	@Override
	public strictfp GameImage getIconFrame() {
		// A team id of -1 yields no water icon.
		if (team.id == -1) {
			return null;
		}
		int i = team.getIndex();

		return waterIcons2[i];
	}

	public strictfp boolean isWaterBound() {
		return isSubmerged();
	}

	@Override
	public strictfp boolean isTargetable() {
		return true;
	}

	@Override
	public strictfp void update(float frac) {
		super.update(frac);

		if (!isSpawned()) {
			return;
		}
		if (dead) {
			return;
		}

		Game game = Game.getInstance();

		float targetHeight = -8;

		if (surfaceRequested) {
			targetHeight = 1;
		}

		// move faster while far from the requested depth
		float difference = MathUtil.abs(posZ - targetHeight);

		// Example: surfacing from -8 gives a difference of 9, so depthSpeed is steered toward 0.08
		// in steps of 0.003*frac; within 2 of the target it is steered toward 0.02 instead,
		// slowing the last part of the move.
		if (difference > 2) {
			depthSpeed = MathUtil.approach(depthSpeed, 0.08f, 0.003f * frac);
		} else {
			depthSpeed = MathUtil.approach(depthSpeed, 0.02f, 0.003f * frac);
		}

		posZ = MathUtil.approach(posZ, targetHeight, depthSpeed * frac);

		// wasSubmerged true means the last recorded state was surfaced. The first block catches a
		// drop below -1 and the second a rise back to -1 or above; each flips the flag, updates
		// layer and sets b, so at most one splash is spawned per call.
		boolean b = false;
		if (wasSubmerged) {
			if (isSubmerged()) {
				b = true;
				wasSubmerged = false;
				updateSurfaceIcon();
			}
		}

		if (!wasSubmerged) {
			if (!isSubmerged()) {
				b = true;
				wasSubmerged = true;
				updateSurfaceIcon();
			}
		}

		if (b) {
			game.effects.spawnWaterSplash(posX, posY, angle);
		}
	}

	boolean wasSubmerged = true;

	/**
	 * The vertical rate carries across frames so depth changes ramp up and down; writeState writes
	 * it, and readState reads it back only for version 21 or later.
	 */
	float depthSpeed = 0;

	private strictfp void updateSurfaceIcon() {
		if (!wasSubmerged) {
			// layer 1 follows a dive and layer 2 follows surfacing.
			layer = 1;
		} else {
			layer = 2;
		}
	}

	@Override
	public strictfp ArrayList getActions() {
		return triggers;
	}

	@Override
	public strictfp void onCommand(TriggerListener listener, boolean b) {
		// Listeners are matched by identity against the two shared triggers; any other listener
		// leaves surfaceRequested unchanged.
		if (listener == surfaceTrigger) {
			surfaceRequested = true;
		}
		if (listener == submergeTrigger) {
			surfaceRequested = false;
		}
	}

	public final static TriggerListener surfaceTrigger = new SurfaceTrigger();

	public final static TriggerListener submergeTrigger = new SubmergeTrigger();

	/**
	 * Every submarine returns this same static list from getActions.
	 */
	static ArrayList triggers = new ArrayList();

	static {
		// Static fields initialize in textual order, so both triggers already exist here; the
		// order they are added is the order getActions returns them.
		triggers.add(surfaceTrigger);
		triggers.add(submergeTrigger);
	}

	public strictfp float getTurnSpeed() {
		return 1.2f;
	}


	public strictfp float getMaxSpeed() {
		if (isSubmerged()) {
			return 0.45f;
		}
		return 0.8f;
	}

	public strictfp float getDepthSpeed(int id) {
		return 0.08f;
	}

	public strictfp float getDrag() {
		return 0.06f;
	}

	public strictfp float getBrakeEfficiency() {
		return 0.018f;
	}

	public strictfp float getSmoothing() {
		return 0.1f;
	}

	@Override
	public strictfp void fireWeapon(final GameUnit target, int index) {
		// The weapon follows the sub's own depth. Surfaced, it lobs an arcing yellow shell at
		// speed 2 with a wake and splash. Submerged, it launches a small dark-blue straight shot
		// at speed 1.3 with lifetime 250. Damage is 42 either way.
		if (!isSubmerged()) {

			PointF firePoint = getFirePoint(index);

			Projectile projectile = Projectile.createWithHeight(this, firePoint.x, firePoint.y, posZ);
			PointF point = getTargetOffset(index);
			projectile.targetOffsetX = point.x;
			projectile.targetOffsetY = point.y;
			projectile.color = Color.argb(255, 230, 230, 50);
			projectile.damage = 42;

			projectile.target = target;

			projectile.lifetime = 190;
			projectile.speed = 2;

			projectile.arcing = true;

			projectile.emitsParticles = true;
			projectile.fireEffect = true;

			Game game = Game.getInstance();
			ParticleSystem.spawn(ParticleSystem.WAKE, 0.8f, posX, posY);

			game.effects.spawnSplash(posX, posY, posZ, 0xFFEEEE00);

		} else {

			PointF firePoint = getFirePoint(index);

			Projectile projectile = Projectile.createWithHeight(this, firePoint.x, firePoint.y, posZ);
			PointF point = getTargetOffset(index);
			projectile.targetOffsetX = point.x;
			projectile.targetOffsetY = point.y;
			projectile.color = Color.argb(255, 30, 30, 150);
			projectile.size = 1;
			projectile.damage = 42;

			projectile.target = target;

			projectile.lifetime = 250;
			projectile.speed = 1.3f;
			projectile.arcing = false;

			projectile.emitsParticles = true;
			projectile.fireEffect = true;
		}
	}

	public strictfp float getAttackRange(int n) {
		return 42;
	}
	public strictfp float getBodyHeight() {
		return 0;
	}

	public strictfp float getArmor(int weaponIndex) {
		return 10;
	}
	public strictfp MoveLayer getMoveType() {
		return MoveLayer.WATER;
	}

	@Override
	public strictfp void writeState(DataWriter out) throws IOException {
		// Fields are written before the superclass data; readState must read them back in the same
		// order.
		out.writeBoolean(surfaceRequested);
		out.writeFloat(depthSpeed);
		super.writeState(out);
	}

	@Override
	public strictfp void readState(DataReader in) throws IOException {
		surfaceRequested = in.stream.readBoolean();

		// Older saves lack depthSpeed, so it keeps its current value, which is 0 on a freshly
		// built unit.
		if (in.version >= 21) {
			depthSpeed = in.stream.readFloat();
		}
		super.readState(in);

		// wasSubmerged is not saved; it is rebuilt from the depth just read with the same sense
		// update uses.
		wasSubmerged = !isSubmerged();
		updateSurfaceIcon();
	}
}
