/*
 * Gives flying units a shared crash sequence and team icons. After death, each update drops posZ
 * with growing speed until it reaches 0. On the first update at ground level, the unit decides
 * once whether the crash sinks and whether it is over water, then sets the explosion size. Sinking
 * wrecks keep going down to -10 and give off smoke over water. Other wrecks are held at 0. Only
 * crashSpeed and crashed are saved with the base state.
 */
package com.prideto.rts.game.units.air;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.ExplosionSize;
import com.prideto.rts.game.units.MoveLayer;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.effects.Effect;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.graphics.GameImage;

import java.io.IOException;

public abstract strictfp class AirUnit extends BaseUnit {

   boolean crashed;
   float crashSpeed;
   float smokeTimer;
   /**
    * Null means not decided yet. Both are filled in on the first update after the wreck reaches
    * posZ 0, and they keep those values from then on.
    */
   Boolean crashStarted;
   Boolean crashOverWater;
   public static GameImage unitIconImage;
   public static GameImage[] unitIconFrames = new GameImage[10];

   public static void loadIcons() {
      AirUnit.unitIconImage = Game.getInstance().graphics.loadImage(R.drawable.unit_icon_air);
      AirUnit.unitIconFrames = IconLoader.split(AirUnit.unitIconImage);
   }

   public AirUnit(final boolean isTemplate) {
      super(isTemplate);
      this.crashed = false;
   }

   @Override
   public void update(final float gameSpeed) {
      super.update(gameSpeed);
      if (this.dead) {
         if (this.posZ > 0.0f) {
            // The fall speeds up. At gameSpeed 1, the drop after n updates is 0.06 * n(n+1)/2, so
            // a unit dying at posZ 20 hits the ground after 26 updates.
            this.crashSpeed += 0.06f * gameSpeed;
            this.posZ -= this.crashSpeed * gameSpeed;
         }
         else {
            if (this.crashStarted == null) {
               this.crashStarted = this.shouldStartCrash();
            }
            if (this.crashOverWater == null) {
               this.crashOverWater = this.isOverWater();
            }
            // Runs only on the first update at ground level. It sets the crash size and resets
            // crashSpeed to 0, so any sinking starts from rest.
            if (!this.crashed) {
               this.crashed = true;
               // These unboxings cannot see null, because both values were set just above.
               if (this.crashStarted) {
                  this.setCrashSize(ExplosionSize.verysmall);
                  if (this.crashOverWater) {
                     Game.getInstance().effects.spawnWaterSplash(this.posX, this.posY, this.angle);
                  }
               }
               else {
                  this.setCrashSize(ExplosionSize.small);
               }
               this.crashSpeed = 0.0f;
            }
            else if (this.crashStarted) {
               // keep sinking slowly below the ground line
               if (this.posZ > -10.0f) {
                  // Sinking speeds up far more slowly than falling. From 0 at gameSpeed 1,
                  // reaching -10 takes about 158 updates.
                  this.crashSpeed += 8.0E-4f * gameSpeed;
                  this.posZ -= this.crashSpeed * gameSpeed;
                  if (this.crashOverWater) {
                     this.smokeTimer += gameSpeed;
                     // Smoke is considered once every 30 units of game time, and shouldEmitSmoke
                     // can still skip a given puff.
                     if (this.smokeTimer > 30.0f) {
                        this.smokeTimer = 0.0f;
                        if (this.shouldEmitSmoke()) {
                           final Effect smoke = Game.getInstance().effects.spawnSmoke(this.posX, this.posY, this.posZ, this.angle);
                           if (smoke != null) {
                              smoke.velocityX = 0.0f;
                              smoke.velocityY = -0.1f;
                           }
                        }
                     }
                  }
               }
            }
            else {
               // The last fall step can leave posZ below 0, for example 0.5 - 1.5 = -1.0. A wreck
               // that does not sink is reset to 0 from the next update on.
               this.posZ = 0.0f;
            }
         }
      }
   }

   @Override
   public void writeState(final DataWriter out) throws IOException {
      // Write order is crashSpeed, then crashed, then the base state; readState must read in the
      // same order. crashStarted, crashOverWater and smokeTimer are not saved, so they are worked
      // out again after loading.
      out.writeFloat(this.crashSpeed);
      out.writeBoolean(this.crashed);
      super.writeState(out);
   }

   @Override
   public void readState(final DataReader in) throws IOException {
      // Reads fields in the same order writeState wrote them.
      this.crashSpeed = in.stream.readFloat();
      this.crashed = in.stream.readBoolean();
      super.readState(in);
   }

   @Override
   public final GameImage getIconFrame() {
      // A team id of -1 has no icon frame.
      return (this.team.id == -1) ? null : AirUnit.unitIconFrames[this.team.getIndex()];
   }

   @Override
   public boolean die() {
      final Game game = Game.getInstance();
      // Flames appear only if the unit is above -1, so three flames are not spawned under the
      // ground line.
      if (this.posZ > -1.0f) {
         for (int i = 0; i < 3; ++i) {
            game.effects.spawnFlames(this.posX, this.posY, this.posZ);
         }
      }
      return super.die();
   }

   @Override
   public MoveLayer getMoveType() {
      return MoveLayer.AIR;
   }
}
