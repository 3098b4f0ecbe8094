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
import com.prideto.rts.game.units.action.TriggerListener;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.utility.EffectUtils;
import com.prideto.rts.gameFramework.effects.ParticleSystem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A submarine that dives toward depth -8 or rises toward depth 1 when its triggers fire, and
 * counts as submerged below depth -1.
 */
public final strictfp class AttackSubmarine extends WaterUnit {

	static GameImage icon = null;
	static GameImage deadIcon = null;
	static GameImage shadowIcon = null;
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
			if (depth >= 0) {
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
		int i = orientation.getIndex();
		return subIcons[i];
	}

	@Override
	public strictfp GameImage getIcon() {
		return shadowIcon;
	}

	public strictfp float getMaxHealth() {
		// Max health is 250 surfaced and 180 submerged, so it changes with depth; updateVisuals
		// reads it each frame for the bar.
		if (!isSubmerged()) {
			return 250;
		} else {
			return 180;
		}
	}

	public strictfp GameImage getOverlayImage(int frame) {
		return null;
	}

	public strictfp void updateVisuals(float frac) {
		super.updateVisuals(frac);
		EffectUtils.updateHealthBar(this, this.getMaxHealth());
	}

	@Override
	public strictfp boolean onDeath() {
		Game game = Game.getInstance();
		game.effects.stopWake(x, y, depth);

		currentIcon = deadIcon;
		frame = 0;
		selectable = false;
		return true;
	}

	public AttackSubmarine(boolean isTemplate) {
		super(isTemplate);
		setIcon(icon);

		radius = 15;
		selectRadius = radius - 2;

		sightRange = 260;

		baseSightRange = sightRange;

		currentIcon = icon;
	}

	public strictfp static void loadImages() {
		Game game = Game.getInstance();

		GameImage image = game.imageLoader.loadImage(R.drawable.attack_submarine);
		icon = image;
		// image and icon are the same object here, so width and height come from one image.
		shadowIcon = createIcon(image, image.width, icon.height);
		deadIcon = game.imageLoader.loadImage(R.drawable.attack_submarine_dead);

		// waterIcon2 is assigned inside the call, then split into per-orientation frames.
		waterIcons2 = IconLoader.loadIcons(waterIcon2 = game.imageLoader.loadImage(R.drawable.unit_icon_water));
		subIcons = IconLoader.loadIcons(icon);
	}

	public static GameImage waterIcon2 = null;
	public static GameImage[] waterIcons2 = new GameImage[10];

	boolean surfaceRequested = false;

	@Override
	public strictfp boolean isSubmerged() {
		// The dive target -8 and surface target 1 sit on opposite sides of this -1 threshold, so
		// each move ends in a clear state.
		if (depth < -1) {
			return true;
		}
		return false;
	}

	@Override
	public strictfp boolean isSurfaced() {
		return !isSubmerged();
	}

	@Override
	public strictfp boolean canAttackSurface() {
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
	public strictfp GameImage getWaterIcon() {
		// An orientation value of -1 yields no water icon.
		if (orientation.value == -1) {
			return null;
		}
		int i = orientation.getIndex();

		return waterIcons2[i];
	}

	public strictfp boolean isWaterBound() {
		return isSubmerged();
	}

	@Override
	public strictfp boolean isTargetable() {
		if (!isSubmerged()) {
		}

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

		// Diving is the default; only an active surface request lifts the target to 1.
		float targetHeight = -8;

		if (surfaceRequested) {
			targetHeight = 1;
		}

		// move faster while far from the requested depth
		float difference = MathUtil.abs(depth - targetHeight);

		// depthSpeed eases toward 0.08 while more than 2 units from the target and toward 0.02
		// near it, by at most 0.003 per frame unit; going from 0 to 0.08 takes about 27 frame
		// units.
		if (difference > 2) {
			depthSpeed = MathUtil.moveTowards(depthSpeed, 0.08f, 0.003f * frac);
		} else {
			depthSpeed = MathUtil.moveTowards(depthSpeed, 0.02f, 0.003f * frac);
		}

		depth = MathUtil.moveTowards(depth, targetHeight, depthSpeed * frac);

		// wasSubmerged is true while the sub was last seen surfaced. The two blocks flip it
		// whenever isSubmerged() changes, so at most one runs per update and one splash marks each
		// crossing.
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
			game.effects.spawnSurfaceSplash(x, y, angle);
		}
	}

	boolean wasSubmerged = true;

	float depthSpeed = 0;

	private strictfp void updateSurfaceIcon() {
		if (!wasSubmerged) {
			// frame 1 follows a dive and frame 2 follows surfacing.
			frame = 1;
		} else {
			frame = 2;
		}
	}

	@Override
	public strictfp ArrayList getTriggers() {
		return triggers;
	}

	@Override
	public strictfp void onTrigger(TriggerListener listener, boolean b) {
		// Triggers are matched by reference against the two shared static listeners.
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
	 * Every submarine returns this same static list from getTriggers.
	 */
	static ArrayList triggers = new ArrayList();

	static {
		triggers.add(surfaceTrigger);
		triggers.add(submergeTrigger);
	}

	public strictfp float getTurnSpeed() {
		return 1.2f + 0f;
	}


	public strictfp float getMaxSpeed() {
		// Speed is 0.45 submerged and 0.8 surfaced.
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

	public strictfp float getBrake() {
		return 0.018f;
	}

	public strictfp float getSmoothing() {
		return 0.1f;
	}

	@Override
	public strictfp void fireWeapon(final GameUnit target, int index) {
		if (!isSubmerged()) {

			PointF firePoint = getFirePoint(index);

			Projectile projectile = Projectile.createWithHeight(this, firePoint.x, firePoint.y, depth);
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
			ParticleSystem.spawn(ParticleSystem.WAKE, 0.8f, x, y);

			game.effects.spawnSplash(x, y, depth, 0xFFEEEE00);

		} else {

			PointF firePoint = getFirePoint(index);

			// The submerged shot starts at the sub's own depth and travels straight and slower
			// than the surface shell.
			Projectile projectile = Projectile.createWithHeight(this, firePoint.x, firePoint.y, depth);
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

			Game game = Game.getInstance();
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
	public strictfp MoveLayer getTerrain() {
		return MoveLayer.WATER;
	}

	@Override
	public strictfp void save(DataWriter out) throws IOException {
		// Fields are written before the superclass data; load must read them back in the same
		// order.
		out.writeBoolean(surfaceRequested);
		out.writeFloat(depthSpeed);
		super.save(out);
	}

	@Override
	public strictfp void load(DataReader in) throws IOException {
		surfaceRequested = in.input.readBoolean();

		// wasSubmerged is not saved; it is rebuilt from the current depth with the same sense
		// update uses.
		wasSubmerged = !isSubmerged();

		// Saves before version 21 hold no depthSpeed, so the field keeps its current value, 0 for
		// a new unit.
		if (in.version >= 21) {
			depthSpeed = in.input.readFloat();
		}
		updateSurfaceIcon();
		super.load(in);
	}
}
