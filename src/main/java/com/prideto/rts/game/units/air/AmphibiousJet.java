/*
 * Defines a jet that switches between flying and floating on water. The wingsUp and wingsDown
 * commands only set flyingUp. Each update then moves posZ toward about 20 with a small bob, or
 * toward -8, and folds or spreads the wings. When posZ crosses the grounded line at -1 over water,
 * the unit changes draw layer and gives off a splash with a ring of smoke. Coming down over land
 * sets flyingUp back to true. Weapons 0 and 1 sit on the wings and fire short zigzag shots. Weapon
 * 2 is the body and sets the aim angle for everything else. The wings are drawn on their own in
 * both the shadow pass and the body pass.
 */
package com.prideto.rts.game.units.air;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.MoveLayer;
import com.prideto.rts.game.units.a.TriggerListener;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.game.units.effects.FlameEffects;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.particles.ParticleSystem;
import com.prideto.rts.gameFramework.effects.Effect;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.graphics.ShadowPaint;
import com.prideto.rts.gameFramework.utility.EffectUtils;

import java.io.IOException;
import java.util.ArrayList;

public final class AmphibiousJet extends AirUnit {

   static GameImage deadImage = null;
   static GameImage jetImage = null;
   static GameImage jetShadowImage = null;
   static GameImage weaponImage = null;
   static GameImage[] jetFrames = new GameImage[10];
   static GameImage[] rightWingFrames = new GameImage[10];
   static GameImage[] leftWingFrames = new GameImage[10];
   static GameImage rightWingImage = null;
   static GameImage leftWingImage = null;
   /**
    * onCommand compares these by identity, so callers must pass these exact instances.
    */
   public static final TriggerListener wingsUp = new WingsUpListener();
   public static final TriggerListener wingsDown = new WingsDownListener();
   /**
    * Built once in the static block and returned by getActions to every instance.
    */
   static ArrayList wingStates;
   /**
    * Bobbing phase. It advances by 2 per unit of game speed and wraps at 360.
    */
   float rotorAngle;
   /**
    * flyingUp is the commanded mode. wasFlying is the state last applied to the draw layer.
    * liftSpeed is the vertical rate. wingFold runs from 0 for spread wings to 1 for folded wings.
    */
   boolean flyingUp = true;
   boolean wasFlying = true;
   float liftSpeed = 0.0F;
   float wingFold = 0.0F;
   protected Paint shadowPaint = new ShadowPaint();
   /**
    * getWingPoint returns this same object each time. A caller must copy x and y before the next
    * call.
    */
   PointF tempPoint = new PointF();
   Rect tempRect = new Rect();


   @Override
   public final strictfp ArrayList getActions() {
      return wingStates;
   }

   public static strictfp void loadImages() {
      Game g = Game.getInstance();
      jetImage = g.graphics.loadImage(R.drawable.amphibious_jet);
      jetShadowImage = g.graphics.loadImage(R.drawable.amphibious_jet_shadow);
      deadImage = g.graphics.loadImage(R.drawable.amphibious_jet_dead);
      jetFrames = IconLoader.split(jetImage);

      GameImage rightWing = g.graphics.loadImage(R.drawable.amphibious_jet_p1);
      GameImage leftWing = g.graphics.loadImage(R.drawable.amphibious_jet_p2);

      rightWingFrames = IconLoader.split(rightWing);
      leftWingFrames = IconLoader.split(leftWing);

      // The shadow pass of drawWings uses these single images. The body pass uses the per-team
      // split frames.
      rightWingImage = createIcon(rightWing, rightWing.width, rightWing.height);
      leftWingImage = createIcon(leftWing, leftWing.width, leftWing.height);
   }

   @Override
   public final strictfp boolean isGrounded() {
      // -1 is the grounded line. For example, posZ -0.5 is not grounded and -1.5 is.
      return this.posZ < -1.0F;
   }

   @Override
   public final strictfp boolean canTakeOff() {
      return this.isGrounded();
   }

   @Override
   public final strictfp boolean canLand() {
      return !this.isGrounded();
   }

   @Override
   public final strictfp boolean canAttackAir() {
      return true;
   }

   @Override
   public final strictfp boolean canBeHitByGround() {
      return !this.isLanded();
   }

   @Override
   public final strictfp boolean canBeHit() {
      return !this.isGrounded();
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
   public final strictfp boolean isAirborne() {
      return true;
   }

   @Override
   public final strictfp boolean isTrackable() {
      return true;
   }

   @Override
   public final strictfp float getMaxAltitude() {
      return this.isLanded()?100.0F:170.0F;
   }

   @Override
   public final strictfp int getWeaponCount() {
      return 3;
   }

   private strictfp boolean isLanded() {
      // True if the jet is commanded down or posZ is below 0. For example, flyingUp true at posZ
      // -0.5 counts as landed but not grounded, so it already has the lower 100 max altitude and
      // cannot be hit by ground units.
      return !(this.flyingUp && this.posZ >= 0.0F);
   }

   private strictfp void updateDrawLayer() {
      // Layer 1 when floating and layer 5 when flying. Only update and readState call this, after
      // they change wasFlying.
      if(!this.wasFlying) {
         this.layer = 1;
      } else {
         this.layer = 5;
      }

   }

   @Override
   public final strictfp GameImage getImage() {
      return this.dead?deadImage:jetFrames[this.team.getIndex()];
   }

   @Override
   public final strictfp GameImage getShadowImage() {
      return jetShadowImage;
   }

   @Override
   public final strictfp boolean drawSelf() {
      boolean drawn = true;
      // Wings are drawn in shadow form here only if the base drawSelf succeeds. draw() handles the
      // body pass.
      if(super.drawSelf()) {
         this.drawWings(true);
      } else {
         drawn = false;
      }

      return drawn;
   }

   private final strictfp void drawWings(boolean shadow) {
      Game game = Game.getInstance();
      Paint p;
      if(!shadow) {
         p = this.getShadowPaint();
      } else {
         // When shadow is true, the wings are drawn at ground position with a 50-alpha white
         // paint. Otherwise they use team frames and are raised by altitude.
         this.shadowPaint.setARGB(50, 255, 255, 255);
         p = this.shadowPaint;
      }

      // Indices 0 and 1 are the left and right wings; index 2 is the body weapon.
      for(int i = 0; i <= 1; ++i) {
         PointF wingPoint = this.getWingPoint(i);
         float px = wingPoint.x - game.viewX;
         float py = wingPoint.y - game.viewY;
         // Every wing faces along the body weapon's aim, because getAimAngle reads weapons[2].
         float angle = this.getAimAngle(false) - 90.0F;
         if(!shadow) {
            // The body pass raises the wings by altitude in the same way as the hull.
            py -= this.posZ;
         }

         GameImage image;
         if(i == 0) {
            image = shadow?leftWingImage:leftWingFrames[this.team.getIndex()];
         } else {
            image = shadow?rightWingImage:rightWingFrames[this.team.getIndex()];
         }

         game.graphics.drawImageRotated(image, px, py, angle, p);
      }

   }

   // Wing position for side 0 or 1; wings pull inward as wingFold goes from 0 to 1.
   private final strictfp PointF getWingPoint(int side) {
      float angle = this.getAimAngle(false) - 90.0F;
      if(side == 2) {
         throw new RuntimeException("index==2 is for base");
      } else {
         float cx = this.posX;
         float cy = this.posY;
         // The forward part folds during the first quarter of wingFold, and the sideways part
         // folds during the second half. At wingFold 0 the wing sits 7 units forward and 12 units
         // to the side; at 0.5 it is 2 and 12; at 1 it is 2 and 7.
         float t0 = MathUtil.clamp(this.wingFold * 4.0F, 0.0F, 1.0F);
         float t1 = MathUtil.clamp(this.wingFold * 2.0F - 1.0F, 0.0F, 1.0F);
         // Side 0 turns by -90 and side 1 turns by +90, which puts the two wings on opposite
         // sides.
         int rawAngle = side * 180 - 90;
         float smallInnerLength = 7.0F - 5.0F * t0;
         cx += MathUtil.cos(angle) * smallInnerLength;
         cy += MathUtil.sin(angle) * smallInnerLength;
         angle += (float)rawAngle;
         float bigInnerLength = 12.0F - 5.0F * t1;
         cx += MathUtil.cos(angle) * bigInnerLength;
         cy += MathUtil.sin(angle) * bigInnerLength;
         this.tempPoint.set(cx, cy);
         return this.tempPoint;
      }
   }

   @Override
   public final strictfp PointF getFirePoint(int weapon) {
      // The body weapon has no wing point, so it is sent to the base before getWingPoint could
      // throw.
      if(weapon == 2) {
         return super.getFirePoint(weapon);
      } else {
         float wepAngle = this.getAimAngle(false) - 90.0F;
         PointF wingPoint = this.getWingPoint(weapon);
         float cx = wingPoint.x;
         float cy = wingPoint.y;
         float wepLength = 5.0F;
         cx += MathUtil.cos(wepAngle) * wepLength;
         cy += MathUtil.sin(wepAngle) * wepLength;
         // scratchPoint is shared in the same way, and holds a point 5 units ahead of the wing.
         this.scratchPoint.set(cx, cy);
         return this.scratchPoint;
      }
   }

   @Override
   public final strictfp float getAttackRange(int weapon) {
      // Range grows with the weapon index: weapon 0 gets 25, weapon 1 gets 35 and weapon 2 gets
      // 45.
      return 20 + weapon * 10 + 5;
   }

   @Override
   public final strictfp float getSightRange(int weapon) {
      return 110.0F;
   }

   @Override
   public final strictfp float getFireRate(int weapon) {
      return 4.0F;
   }

   @Override
   public final strictfp float getWeaponAimRate(int weapon) {
      return 0.38F;
   }

   @Override
   public final strictfp float getWeaponTurnRate(int weapon) {
      return 0.35F;
   }

   @Override
   public final strictfp float getAimAngle(boolean ignoreFacing) {
      return this.weapons[2].aimAngle + 90.0F;
   }

   @Override
   public final strictfp GameImage getWeaponImage(int weapon) {
      return weaponImage;
   }

   @Override
   public final strictfp float getWeaponAccuracy(int weapon) {
      return 0.2F;
   }

   @Override
   public final strictfp MoveLayer getMoveType() {
      // forcedAir takes priority. Otherwise a landed jet moves on the water layer.
      return this.forcedAir?MoveLayer.AIR:(this.isLanded()?MoveLayer.WATER:MoveLayer.AIR);
   }

   @Override
   public final strictfp void turn(float targetHeading) {
      // With a turnTarget, targetHeading is added to angle as a change, and the result is wrapped
      // into -180 to 180. For example, 170 + 20 = 190, which becomes -170.
      if(this.turnTarget == null) {
         super.turn(targetHeading);
      } else {
         this.angle += targetHeading;
         if(this.angle > 180.0F) {
            this.angle -= 360.0F;
         }

         if(this.angle < -180.0F) {
            this.angle += 360.0F;
         }
      }

   }

   @Override
   public final strictfp float getMaxSpeed() {
      // When grounded, the jet drops to 0.4 speed and 1.5 turn speed.
      return !this.isGrounded()?1.4F:0.4F;
   }

   @Override
   public final strictfp float getTurnSpeed() {
      return !this.isGrounded()?3.8F:1.5F;
   }

   @Override
   public final strictfp float getAcceleration() {
      return 0.3F;
   }

   @Override
   public final strictfp float getBrakeEfficiency() {
      return 0.03F;
   }

   @Override
   public final strictfp float getDrag() {
      return 0.1F;
   }

   @Override
   public final strictfp void onCommand(TriggerListener command, boolean wepAttack) {
      // Commands only set the mode. update changes altitude, wings and layer gradually over later
      // updates.
      if(command == wingsUp) {
         this.flyingUp = true;
      }

      if(command == wingsDown) {
         this.flyingUp = false;
      }

   }

   @Override
   public final EntityRef getUnitType() {
      return UnitTypes.amphibiousJet;
   }

   @Override
   public final strictfp float getWeaponOffset(int weapon) {
      // fireWeapon uses this value as damage, so each wing shot deals 45. Weapon 2 fires no
      // projectile.
      return weapon == 2?0.0F:45.0F;
   }

   @Override
   public final strictfp void fireWeapon(GameUnit target, int weapon) {
      if(weapon != 2) {
         PointF pos = this.getFirePoint(weapon);
         Projectile p = Projectile.createWithHeight(this, pos.x, pos.y, this.posZ);
         p.color = Color.argb(255, 247, 212, 129);
         p.damage = this.getWeaponOffset(weapon);
         p.target = target;
         p.lifetime = 10.0F;
         p.speed = 4.0F;
         p.size = 2.0F;
         p.fireEffect = false;
         p.attached = true;
         p.zigzag = true;
         p.airDamageMul = 0.5F;
         p.knockbackMul = 1.0F;
         p.velocityMul = 0.1F;
         Game game = Game.getInstance();
         game.effects.createFlash(pos.x, pos.y, this.posZ, -1118482);
         // Particles appear at the unit's centre, not at the wing fire point.
         ParticleSystem.spawn(ParticleSystem.jetFireEffect, 0.2F, this.posX, this.posY);
      }

   }

   @Override
   public final strictfp void writeState(DataWriter out) throws IOException {
      // Write order is flyingUp, liftSpeed, wingFold, then the base state. readState reads
      // liftSpeed only from version 21 and wingFold only from version 22; otherwise they stay 0.
      out.writeBoolean(this.flyingUp);
      out.writeFloat(this.liftSpeed);
      out.writeFloat(this.wingFold);
      super.writeState(out);
   }

   @Override
   public final strictfp void readState(DataReader in) throws IOException {
      this.flyingUp = in.stream.readBoolean();
      // older saves lack these fields
      if(in.version >= 21) {
         this.liftSpeed = in.stream.readFloat();
      }

      if(in.version >= 22) {
         this.wingFold = in.stream.readFloat();
      }

      super.readState(in);
      // rebuilt from the altitude just read
      this.wasFlying = !this.isGrounded();
      this.updateDrawLayer();
   }

   @Override
   public final strictfp void update(float gameSpeed) {
      super.update(gameSpeed);
      // Nothing here runs for a unit that is not spawned or is dead, so the bob, wing fold and
      // layer all stay as they were.
      if(this.isSpawned() && !this.dead) {
         Game game = Game.getInstance();
         this.rotorAngle += 2.0F * gameSpeed;
         if(this.rotorAngle > 360.0F) {
            this.rotorAngle -= 360.0F;
         }

         float targetAltitude;
         if(this.flyingUp) {
            targetAltitude = 20.0F + MathUtil.sin(this.rotorAngle) * 1.5F;
         } else {
            // -8 lies well below the grounded line at -1, so a descending jet always crosses that
            // line.
            targetAltitude = -8.0F;
         }

         float maxSpeed;
         // Wings spread only when the jet is commanded up and already above -1; in every other
         // case they fold. At 0.018 per unit of game speed, a full fold takes about 56 updates.
         if(this.flyingUp && !this.isGrounded()) {
            this.wingFold = MathUtil.approach(this.wingFold, 0.0F, 0.018F * gameSpeed);
         } else {
            this.wingFold = MathUtil.approach(this.wingFold, 1.0F, 0.018F * gameSpeed);
         }

         // Far from the target, the vertical rate is capped at 0.6, or at 0.1 while grounded, and
         // then eased toward that cap. Near the target, it eases toward 0.07 so the jet settles
         // gently. For example, a grounded jet lifting off climbs at most 0.1 per update until it
         // passes -1.
         if(MathUtil.abs(this.posZ - targetAltitude) > 3.0F) {
            maxSpeed = 0.6F;
            if(this.isGrounded()) {
               maxSpeed = 0.1F;
            }

            this.liftSpeed = MathUtil.clampAbs(this.liftSpeed, maxSpeed);
            this.liftSpeed = MathUtil.approach(this.liftSpeed, maxSpeed, 0.006F * gameSpeed);
         } else {
            this.liftSpeed = MathUtil.approach(this.liftSpeed, 0.07F, 0.006F * gameSpeed);
         }

         this.posZ = MathUtil.approach(this.posZ, targetAltitude, gameSpeed * this.liftSpeed);
         boolean layerChanged = false;
         // Crossing below -1 over land sets flyingUp back to true, so the jet climbs again and the
         // layer does not change. Over water it switches to the floating layer.
         if(this.wasFlying && this.isGrounded()) {
            if(!this.isOverWater()) {
               this.flyingUp = true;
            } else {
               this.wasFlying = false;
               this.updateDrawLayer();
               layerChanged = true;
            }
         }

         if(!this.wasFlying && !this.isGrounded()) {
            this.wasFlying = true;
            this.updateDrawLayer();
            layerChanged = true;
         }

         if(layerChanged) {
            // A layer change produces a splash and eight smoke puffs, one every 45 degrees from
            // -180 to 135, each 5 units from the centre.
            game.effects.spawnSplash(this.posX, this.posY, 0.0F);

            for(int step = -180; step < 180; step += 45) {
               float fAngle = this.angle + step;
               float dist = -5.0F;
               float px = (float)(this.posX + Math.cos(Math.toRadians(fAngle)) * dist);
               float py = (float)(this.posY + Math.sin(Math.toRadians(fAngle)) * dist);
               Effect smoke = game.effects.spawnSmoke(px, py, 0.0F, fAngle);
               if(smoke != null) {
                  smoke.imageIndex = 2;
                  smoke.fade = true;
                  smoke.fadeSpeed = 7.0F;
               }
            }
         }
      }

   }

   @Override
   public final strictfp void postUpdate(float gameSpeed, boolean paused) {
      super.postUpdate(gameSpeed, paused);
      // The trail uses the current max altitude, which is 100 when landed and 170 otherwise.
      EffectUtils.spawnTrail(this, this.getMaxAltitude());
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
   public final strictfp boolean draw(float gameSpeed) {
      if(!super.draw(gameSpeed)) {
         return false;
      } else if(this.dead) {
         return true;
      } else {
         this.drawWings(false);
         if(!this.dead) {
            for(int i = 0; i < 3; ++i) {
               if(i != 2) {
                  float recoil = this.weapons[i].recoil;
                  float range = this.getAttackRange(i);
                  // Flame size is recoil divided by range. For example, recoil 10 on weapon 0 with
                  // range 25 gives 0.4, which is drawn at 0.28. Zero recoil draws nothing.
                  float flameScale = recoil / range;
                  if(flameScale != 0.0F) {
                     Game game = Game.getInstance();
                     PointF firePoint = this.getFirePoint(i);
                     // save and restore keep this translate and scale from carrying over into
                     // later drawing.
                     game.graphics.save();
                     game.graphics.translate(firePoint.x - game.viewX, firePoint.y - game.viewY - this.posZ);
                     game.graphics.scale(flameScale * 0.7F, flameScale * 0.7F);
                     game.graphics.drawImage(FlameEffects.flameImage, 0.0F, 0.0F, null);
                     game.graphics.restore();
                  }
               }
            }
         }

         return true;
      }
   }

   public AmphibiousJet(boolean isTemplate) {
      super(isTemplate);
      this.setBaseImage(jetImage);
      this.radius = 12.0F;
      // Gives a selection radius of 13, one more than the hit radius.
      this.selectRadius = this.radius + 1.0F;
      this.maxHealth = 530.0F;
      this.health = this.maxHealth;
      this.sprite = jetImage;
      this.shadowSprite = jetShadowImage;
      this.posZ = 0.0F;
      this.layer = 5;
   }

   static {
      // Built once for the class, with wingsUp listed before wingsDown.
      wingStates = new ArrayList();
      wingStates.add(wingsUp);
      wingStates.add(wingsDown);
   }
}
