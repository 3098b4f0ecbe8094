/*
 * Defines a flying unit with a single weapon. All instances share its images, which are loaded
 * once into static fields; the body frame is chosen by team index. While alive, each update raises
 * posZ toward 20, and getMaxSpeed keeps the unit still until posZ reaches 15. fireWeapon launches
 * a cyan projectile from the current altitude and adds a muzzle effect and particles. Once dead,
 * the AirUnit update that runs first in update controls the fall, because the climb step is
 * skipped.
 */
package com.prideto.rts.game.units.air;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.particles.ParticleSystem;
import com.prideto.rts.gameFramework.effects.Effect;
import com.prideto.rts.gameFramework.graphics.GameImage;

public final class AirShip extends AirUnit {

   static GameImage deadImage = null;
   static GameImage shipImage = null;
   static GameImage shipShadowImage = null;
   static GameImage weaponImage = null;
   /**
    * Starts as ten empty slots. loadImages replaces it with the frames split from shipImage.
    */
   static GameImage[] shipFrames = new GameImage[10];
   Rect bounds = new Rect();
   float driftFactor;

   @Override
   public final strictfp boolean isAirUnit() {
      return true;
   }

   /**
    * Must run before any AirShip is built. The constructor copies shipImage and shipShadowImage
    * into sprite and shadowSprite, so an earlier instance would keep null there.
    */
   public static strictfp void loadImages() {
      Game game = Game.getInstance();
      shipImage = game.graphics.loadImage(R.drawable.ship);
      shipShadowImage = game.graphics.loadImage(R.drawable.ship_shadow);
      deadImage = game.graphics.loadImage(R.drawable.ship_dead);
      shipFrames = IconLoader.split(shipImage);
   }

   @Override
   public final strictfp GameImage getImage() {
      // Frames are picked by team index. Until loadImages runs, shipFrames holds ten null
      // entries, so this returns null.
      return this.dead?deadImage:shipFrames[this.team.getIndex()];
   }

   @Override
   public final strictfp GameImage getShadowImage() {
      return shipShadowImage;
   }

   @Override
   public final strictfp GameImage getWeaponImage(int weapon) {
      return weaponImage;
   }

   public AirShip(boolean isTemplate) {
      super(isTemplate);
      this.setSelectionWidth(24);
      this.setSelectionHeight(22);
      this.radius = 11.0F;
      this.selectRadius = this.radius;
      this.maxHealth = 250.0F;
      this.health = this.maxHealth;
      this.sprite = shipImage;
      this.shadowSprite = shipShadowImage;
      // Starts on the ground. update then lifts it, and getMaxSpeed holds speed at 0 until posZ
      // reaches 15.
      this.posZ = 0.0F;
      this.driftFactor = 0.18F;
      this.layer = 5;
   }

   @Override
   public final strictfp void update(float gameSpeed) {
      super.update(gameSpeed);
      if(!this.dead) {
         // approach moves posZ by at most 0.3 * gameSpeed per update. At gameSpeed 1, going from 0
         // to 15 takes 50 updates, so the ship can start moving after 50 updates and reaches 20
         // after about 67.
         this.posZ = MathUtil.approach(this.posZ, 20.0F, 0.3F * gameSpeed);
      }

   }

   @Override
   public final strictfp boolean die() {
      // Returns true without calling super.die(). It switches to the wreck sprite, moves to layer
      // 0 and stops the unit being selectable.
      Game.getInstance().effects.addDeath(this.posX, this.posY, this.posZ);
      this.sprite = deadImage;
      this.layer = 0;
      this.selectable = false;
      return true;
   }

   @Override
   public final strictfp float getMaxSpeed() {
      // Speed depends only on altitude. For example, posZ 14.9 gives 0 and posZ 15 gives 2.4.
      return this.posZ < 15.0F?0.0F:2.4F;
   }

   @Override
   public final strictfp boolean canLand() {
      return true;
   }

   @Override
   public final strictfp boolean canBeHitByGround() {
      return true;
   }

   @Override
   public final strictfp boolean isAerial() {
      return true;
   }

   @Override
   public final strictfp boolean isSubmersible() {
      return false;
   }

   @Override
   public final strictfp boolean isNaval() {
      return false;
   }

   @Override
   public final strictfp boolean isAirborne() {
      return true;
   }

   @Override
   public final strictfp boolean isTrackable() {
      return true;
   }

   @Override
   public final strictfp boolean canAttackAir() {
      return false;
   }

   @Override
   public final strictfp float getMaxAltitude() {
      return 170.0F;
   }

   @Override
   public final strictfp float getFireRate(int weapon) {
      return 3.7F;
   }

   @Override
   public final strictfp float getTurnSpeed() {
      return 3.7F;
   }

   @Override
   public final strictfp float getAcceleration() {
      return 0.4F;
   }

   @Override
   public final strictfp float getBrakeEfficiency() {
      return 0.1F;
   }

   @Override
   public final strictfp float getDrag() {
      return 0.16F;
   }

   @Override
   public final strictfp void fireWeapon(GameUnit target, int weapon) {
      PointF pos = this.getFirePoint(weapon);
      // The shot starts at the weapon's fire point and at the ship's current altitude.
      Projectile p = Projectile.createWithHeight(this, pos.x, pos.y, this.posZ);
      PointF offset = this.getTargetOffset(weapon);
      p.targetOffsetX = offset.x;
      p.targetOffsetY = offset.y;
      p.damage = 30.0F;
      p.target = target;
      p.lifetime = 75.0F;
      p.speed = 6.0F;
      p.size = 2.0F;
      p.trailWidth = 4.0F;
      p.color = Color.argb(250, 74, 232, 255);
      Game game = Game.getInstance();
      Effect e = game.effects.spawnEffect(pos.x, pos.y, this.posZ, this.weapons[weapon].aimAngle);
      // spawnEffect can return null, so the lifetime of 10 is set only when an effect was made.
      if(e != null) {
         e.life = 10;
      }

      // Gives a particle scale between 0.9 and 1.1, so repeated shots look slightly different.
      float scale = 1.0F + MathUtil.random(-0.1F, 0.1F);
      ParticleSystem.spawn(ParticleSystem.shipFireEffect, 0.14F, scale, pos.x, pos.y);
   }

   @Override
   public final strictfp float getWeaponPower(int weapon) {
      return 10.0F;
   }

   @Override
   public final strictfp float getWeaponTurnRate(int weapon) {
      return 0.4F;
   }

   @Override
   public final strictfp float getSightRange(int weapon) {
      return 40.0F;
   }

   @Override
   public final strictfp float getAimAngle(boolean ignoreFacing) {
      // Weapon 0 alone sets the ship's aim angle; weapon 0's aim plus 90.
      return this.weapons[0].aimAngle + 90.0F;
   }

   @Override
   public final EntityRef getUnitType() {
      return UnitTypes.airShip;
   }
}
