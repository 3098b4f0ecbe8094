/*
 * Builds full units on top of turret movement and weapons. update runs health, movement, weapons
 * and visuals in that order, and stops after a death. Drawing takes two passes: a shadow pass
 * offset by the unit's height, and a body pass raised by it. The body pass adds a health bar shown
 * for a while after any damage. Most of the other methods are hooks with defaults. The saved state
 * adds the busy flag, and whether the sprite is the body image, before the parent's fields.
 */
package com.prideto.rts.game.units;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.game.units.a.TriggerListener;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.graphics.ShadowPaint;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Base of the concrete units: the update order, drawing, and the hooks the unit types override.
 * A template joins no list.
 */
public abstract class BaseUnit extends TurretUnit {
	/**
	 * Shared by all units; a subclass can return another paint from getShadowPaint.
	 */
	static final Paint shadowPaint = new ShadowPaint();
	static final Paint healthBackPaint = new Paint();
	static final Paint healthPaint = new Paint();
	static final Paint submergedPaint = new Paint();
	/**
	 * Shared empty list that getActions returns for units without commands, so callers must not
	 * add to it.
	 */
	static final ArrayList<TriggerListener> noActions = new ArrayList<>();

	static {
		healthBackPaint.setARGB(200, 40, 0, 0);
		healthPaint.setARGB(255, 60, 220, 60);
		// Submerged units are drawn at alpha 110 of 255.
		submergedPaint.setAlpha(110);
	}

	public GameImage sprite;
	public GameImage shadowSprite;
	public boolean busy;
	public boolean dirty;
	public boolean forcedAir;
	public boolean mirrored;
	public int selectionWidth = 20;
	public int selectionHeight = 20;
	/**
	 * Reused by every getDrawRect call, so a returned rect changes at the next call.
	 */
	final Rect drawRect = new Rect();
	// Its own point: fireWeapon reads the fire point (tempPoint or scratchPoint) after asking for this.
	final PointF targetOffset = new PointF();

	public BaseUnit(boolean isTemplate) {
		super(isTemplate);
		// Living units use layer 2; die() sets layer 0 for a wreck.
		layer = 2;
	}

	public abstract EntityRef getUnitType();

	@Override
	public void update(float delta) {
		// A unit that dies here skips movement, weapons and visuals for the rest of the tick.
		if (!updateHealth(delta)) {
			return;
		}
		updateMovement(delta);
		updateWeapons(delta);
		updateVisuals(delta);
	}

	/** A unit left at 0 health or less dies here. Returns whether it is still alive. */
	public boolean updateHealth(float delta) {
		if (!dead && health <= 0) {
			kill();
		}
		return !dead;
	}

	public void updateVisuals(float delta) {
		// Mirrored whenever the heading points left: angle 180 gives cos -1 and mirrors, angle 90
		// gives 0 and does not.
		mirrored = MathUtil.cos(angle) < 0;
	}

	/** Leaves a wreck: death effect, not selectable, drawn on the wreck layer. */
	@Override
	public boolean die() {
		// Returning true tells kill() that a wreck stays, so the unit is not removed.
		Game.getInstance().effects.addDeath(posX, posY, posZ);
		selectable = false;
		layer = 0;
		return true;
	}

	/** Full health and no orders, as the start places it. */
	public void reset() {
		dead = false;
		// some units set their maximum health as their health bar updates
		updateVisuals(0);
		health = maxHealth;
		hasMoveTarget = false;
		moveSpeed = 0;
		velocityX = 0;
		velocityY = 0;
		// Weapons are aimed along the current angle, so callers set the facing before reset.
		resetAim();
	}

	public ArrayList<TriggerListener> getActions() {
		return noActions;
	}

	public void onCommand(TriggerListener command, boolean multiPart) {
	}

	public GameImage getImage() {
		return sprite;
	}

	public GameImage getShadowImage() {
		return shadowSprite;
	}

	public GameImage getWeaponImage(int weapon) {
		return null;
	}

	public float getAimAngle(boolean ignoreFacing) {
		// images point up, angle 0 points right
		return angle + 90;
	}

	public float getScale() {
		return 1;
	}

	public boolean hasExtraShadow() {
		return false;
	}

	public float getShadowSize() {
		return 0;
	}

	public Paint getShadowPaint() {
		return shadowPaint;
	}

	public boolean isVisible() {
		Game game = Game.getInstance();
		return game.map.isVisibleTo(posX, posY, game.playerTeam);
	}

	@Override
	public void drawShadowLayer(float delta) {
		drawSelf();
	}

	/** The shadow pass: the shadow on the ground, further off the higher the unit is. */
	public boolean drawSelf() {
		// A unit the player's team cannot see draws nothing and returns false.
		if (!isVisible()) {
			return false;
		}
		Game game = Game.getInstance();
		float x = posX - game.viewX;
		float y = posY - game.viewY;
		GameImage shadow = getShadowImage();
		if (posZ > 0 && shadow != null) {
			// The shadow moves 0.3 per unit of height down and right: at posZ 20 it lies 6 right
			// and 6 down; at height 0 or below none is drawn here.
			game.graphics.drawImage(shadow, x + posZ * 0.3f, y + posZ * 0.3f, getAimAngle(false), getScale(), getShadowPaint());
		}
		if (hasExtraShadow()) {
			// The extra shadow is the body image itself, drawn with the shadow paint and shifted
			// getShadowSize() + 1 each way.
			float offset = getShadowSize() + 1;
			game.graphics.drawImage(getImage(), x + offset, y + offset, getAimAngle(false), getScale(), getShadowPaint());
		}
		return true;
	}

	@Override
	public boolean draw(float delta) {
		if (!isVisible()) {
			return false;
		}
		Game game = Game.getInstance();
		float x = posX - game.viewX;
		// Lifted by the unit's height; a negative posZ leaves it at its ground point.
		float y = posY - game.viewY - Math.max(posZ, 0);
		GameImage body = getImage();
		if (body == null) {
			// A null getImage falls back to the plain sprite.
			body = sprite;
		}
		Paint paint = isSubmerged() ? submergedPaint : null;
		game.graphics.drawImage(body, x, y, getAimAngle(false), getScale(), paint);
		for (int i = 0; i < getWeaponCount(); i++) {
			// Each weapon image uses its weapon's own aim angle, turned by 90 like the body.
			game.graphics.drawImage(getWeaponImage(i), x, y, weapons[i].aimAngle + 90, getScale(), paint);
		}
		// The bar shows on every damaged unit while isRecentlyDamaged is true, which depends only
		// on game-wide damage; it also needs a canvas.
		if (!dead && health < maxHealth && isRecentlyDamaged() && game.graphics.canvas != null) {
			float top = y - radius - 4;
			game.graphics.canvas.drawRect(x - radius, top, x + radius, top + 2, healthBackPaint);
			// The green part scales with health: radius 10 and health 25 of 100 give 20 * 0.25 = 5
			// wide; max(health, 0) keeps negative health from drawing backwards.
			game.graphics.canvas.drawRect(x - radius, top, x - radius + 2 * radius * Math.max(health, 0) / maxHealth, top + 2, healthPaint);
		}
		return true;
	}

	public Rect getDrawRect(boolean raised) {
		Game game = Game.getInstance();
		int x = (int) (posX - game.viewX);
		// raised gives the rect around the drawn body; otherwise the rect sits at the ground
		// point.
		int y = (int) (posY - game.viewY - (raised ? Math.max(posZ, 0) : 0));
		// Integer halving: a width of 21 gives 10 on each side, so the rect is 20 wide.
		drawRect.set(x - selectionWidth / 2, y - selectionHeight / 2, x + selectionWidth / 2, y + selectionHeight / 2);
		return drawRect;
	}

	public void setSelectionWidth(int width) {
		selectionWidth = width;
	}

	public void setSelectionHeight(int height) {
		selectionHeight = height;
	}

	/** Takes the unit's size from its image. */
	public void setBaseImage(GameImage image) {
		if (image != null) {
			setSelectionWidth(image.width);
			setSelectionHeight(image.height);
		}
	}

	/** A copy of the image at that size. */
	public static GameImage createIcon(GameImage image, int width, int height) {
		if (image == null) {
			return null;
		}
		// A filtered scaled copy; the source image keeps its size.
		return new GameImage(Bitmap.createScaledBitmap(image.bitmap, width, height, true));
	}

	/** Where shots of that weapon start: ahead of the unit along the weapon's aim. */
	public PointF getFirePoint(int weapon) {
		float offset = getWeaponOffset(weapon);
		// The point lies offset ahead along the weapon's aim: with aim 0 and offset 8 it is 8 to
		// the right of the unit.
		scratchPoint.set(posX + MathUtil.cos(weapons[weapon].aimAngle) * offset, posY + MathUtil.sin(weapons[weapon].aimAngle) * offset);
		// The shared scratchPoint is returned, so the next call overwrites it.
		return scratchPoint;
	}

	/** Where on the target that weapon aims, relative to its centre. */
	public PointF getTargetOffset(int weapon) {
		// Zeroed on every call, so by default shots aim at the target's centre.
		targetOffset.set(0, 0);
		return targetOffset;
	}

	public float getWeaponOffset(int weapon) {
		return 0;
	}

	public boolean isOverWater() {
		return Game.getInstance().map.isWater(posX, posY);
	}

	public boolean isOverGround() {
		// Points off the map are never ground, whatever isOverWater says.
		return Game.getInstance().map.isOnMap(posX, posY) && !isOverWater();
	}

	public boolean isHeightAdjustable() {
		return true;
	}

	/** The explosion of a crash. */
	public void setCrashSize(ExplosionSize size) {
		Game game = Game.getInstance();
		// verysmall makes the small explosion; every other size makes the normal one.
		if (size == ExplosionSize.verysmall) {
			game.effects.createSmallExplosion(posX, posY, posZ);
		} else {
			game.effects.createExplosion(posX, posY, posZ);
		}
	}

	/** A wreck that comes down on water starts sinking. */
	public boolean shouldStartCrash() {
		return isOverWater();
	}

	public boolean shouldEmitSmoke() {
		return isVisible();
	}

	// Hooks the unit types override; nothing else in the game reads them, so they keep defaults.
	public boolean canLand() {
		return false;
	}

	public boolean canTakeOff() {
		return false;
	}

	public boolean canBeHit() {
		return true;
	}

	public boolean canBeHitByGround() {
		return true;
	}

	public boolean canRotate() {
		return true;
	}

	public boolean canTargetGround() {
		return canShootGround();
	}

	public boolean isAerial() {
		return isFlying();
	}

	public boolean isAirborne() {
		return isFlying();
	}

	public boolean isAirUnit() {
		return isFlying();
	}

	public boolean isAir() {
		return isFlying();
	}

	public boolean isGrounded() {
		return !isFlying();
	}

	public boolean isSubmersible() {
		return false;
	}

	public boolean isSurfaced() {
		return !isSubmerged();
	}

	public boolean isTrackable() {
		return true;
	}

	public boolean isWaterBound() {
		return getMoveType() == MoveLayer.WATER;
	}

	public boolean isStopped() {
		return !isMoving();
	}

	public float getMaxAltitude() {
		return 0;
	}

	public float getMaxDistance() {
		return 0;
	}

	public float getHoverFactor() {
		return 0;
	}

	public float getTurnRate() {
		return getTurnSpeed();
	}

	public float getSightRange(int weapon) {
		return sightRange;
	}

	public float getRange(int weapon) {
		return getAttackRange(weapon);
	}

	public float getBodyRadius(int weapon) {
		return radius;
	}

	public float getWeaponPower(int weapon) {
		return 0;
	}

	public float getWeaponAimRate(int weapon) {
		return getWeaponTurnRate(weapon);
	}

	public float getWeaponAccuracy(int weapon) {
		return 1;
	}

	public String getDisplayName() {
		return getUnitType().name;
	}

	@Override
	public void writeState(DataWriter out) throws IOException {
		// The write order must mirror readState exactly.
		out.writeBoolean(busy);
		// images are not written: a wreck's die() made its body image (the dead one) its sprite
		out.writeBoolean(sprite != null && sprite == getImage());
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		busy = in.stream.readBoolean();
		// The flag is read before the parent's fields but applied after them, since the body image
		// may depend on state the parent restores.
		boolean spriteIsBody = in.stream.readBoolean();
		super.readState(in);
		if (spriteIsBody) {
			sprite = getImage();
		}
	}
}
