/*
 * Simulates one shot fired by a unit. Each frame, update steers the shot toward a target unit, a
 * fixed point or a parent projectile, tests for a hit, applies direct damage, push and splash,
 * spawns impact visuals, and discards the shot when its lifetime or fade ends. Every instance adds
 * itself to the static activeProjectiles list when constructed and leaves it in discard.
 * dealDamage is the shared damage path that also updates kill statistics, and applySplash and
 * applyPush feed into it. writeState and readState handle fields in one fixed order, with reads
 * gated by save version, and draw renders an orbit beam, trail line, zigzag bolt, sprite or plain
 * circle, checked in that order.
 */
package com.prideto.rts.game;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.prideto.rts.R;
import com.prideto.rts.game.units.Shockwave;
import com.prideto.rts.game.units.TurretUnit;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.MoveLayer;
import com.prideto.rts.game.units.custom.CustomEffectList;
import com.prideto.rts.game.units.custom.CustomEffect;
import com.prideto.rts.game.units.custom.ImpactListener;
import com.prideto.rts.game.units.custom.CustomSerializer;
import com.prideto.rts.game.units.custom.CustomProjectileData;
import com.prideto.rts.game.units.custom.CustomUnit;
import com.prideto.rts.game.units.custom.CustomResolver;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.StatsTracker;
import com.prideto.rts.gameFramework.UnitStats;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.ReadWarning;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.ShadowPaint;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.utility.EffectUtils;
import com.prideto.rts.gameFramework.utility.EntityList;
import com.prideto.rts.gameFramework.effects.Effect;
import com.prideto.rts.gameFramework.effects.EffectType;
import com.prideto.rts.gameFramework.effects.EffectLayer;
import com.prideto.rts.gameFramework.effects.Marker;
import com.prideto.rts.gameFramework.particles.ParticleSystem;

import java.io.IOException;

/**
 * strictfp makes every floating-point operation in this class follow strict IEEE 754 rounding, so
 * the same inputs give the same simulation results on every JVM.
 */
public strictfp class Projectile extends GameEntity {
  /**
   * Global registry of live projectiles: the instance initializer adds each new projectile, and
   * discard removes it.
   */
  public static EntityList activeProjectiles = new EntityList();
  /**
   * Sprite sheets stay null until loadSprites runs; draw picks one of them by spriteSet.
   */
  static GameImage projectileSprite = null;
  static GameImage projectileSprite2 = null;
  static GameImage projectileSpriteLarge = null;
  /**
   * Set once a hit is registered; it stops further hit tests and trail emission. Orbiting shots
   * clear it again after each hit so they keep damaging every frame, and launch resets it.
   */
  private boolean resolved;
  public GameUnit source;
  public GameUnit target;
  /**
   * When positive, speed approaches this value by accel*delta on each frame in which the
   * horizontal move runs; -1 leaves speed unchanged.
   */
  public float speedTarget = -1;
  public float accel = 0.1f;
  public float size = 2.0f;
  /**
   * When positive, the plain-circle drawing adds a translucent halo of this radius around the
   * shot.
   */
  public float trailWidth = -1;
  public boolean drawShadow = true;
  public boolean targetChecked;
  /**
   * An attached shot never moves itself: its hit test always succeeds, and the hit point is taken
   * from the target or the target point.
   */
  public boolean attached;
  public boolean hasTrail;
  /**
   * Counts down to zero in update. At zero, an unresolved or finished shot is discarded, and with
   * hasKnockback set, reaching zero also forces a hit.
   */
  public float lifetime;
  public boolean hasSmoke;
  public boolean fliesOver;
  public boolean isCritical;
  public boolean orbits;
  /**
   * Age needed for getChargeProgress to reach 1; the progress scales orbit damage and orbit beam
   * alpha.
   */
  public float chargeTime;
  public float age;
  /**
   * Added to the aim point each frame; orbiting shots rewrite both offsets every frame.
   */
  public float targetOffsetX;
  public float targetOffsetY;
  /**
   * With noTarget set, aim at targetPointX/targetPointY instead of a unit; attached shots also use
   * this point as their hit position when there is no target.
   */
  public boolean hasTargetPoint;
  public float targetPointX;
  public float targetPointY;
  /**
   * Impact position recorded when the hit registers; it is the centre for splash and for the push
   * direction.
   */
  float hitX;
  float hitY;
  float hitZ;
  /**
   * Shared by the orbit smoke puffs and the trail emission timer, so an orbiting shot that also
   * emits particles advances both schedules from one value.
   */
  public float effectTimer;
  public float effectTimer2;

  public boolean finished;
  /**
   * After a hit, counts down toward zero; splash is applied during and at the end of this
   * countdown. The default 0 applies full splash on the hit frame itself.
   */
  public float fadeTimer = 0;
  public float fadeDuration = 0;
  /**
   * When set, splash is applied each fade frame with a radius that grows as fadeTimer falls;
   * fadeDuration divides fadeTimer, so it must be non-zero whenever this is set.
   */
  public boolean fadeEnabled;
  public float splashMul;
  /**
   * With noTarget set, the shot homes on this projectile's position, and on a hit both are
   * discarded.
   */
  public Projectile parent;
  public boolean angleInitialized;
  /**
   * Frame index in the chosen sprite sheet; -1 selects plain-circle drawing. trailSpriteIndex is
   * the frame used for the ground shadow sprite.
   */
  public short spriteIndex = -1;
  public short trailSpriteIndex = -1;
  /**
   * 0 selects the default 20-pixel sheet, 1 the large 60-pixel sheet, and 2 the second 20-pixel
   * sheet.
   */
  public short spriteSet = 0;
  public boolean visibleInWorld = true;
  public float rotation = 0;
  /**
   * Set by markForRemoval; the next update discards the shot before doing anything else.
   */
  public boolean removeRequested;
  public GameImage customSprite;
  public GameImage customSpriteSheet;
  /**
   * Proximity fuse: any spawned, non-flying, untransported unit within proximityRange plus its own
   * radius triggers a hit, whatever its team.
   */
  public boolean seeksUnits;
  public boolean hitsAir;
  /**
   * When set, the shot hits as soon as it is over a tile where hover movement is allowed; this
   * counts as a ground hit, so no direct damage is dealt.
   */
  public boolean hitsHover;
  /**
   * Heading used for the retarget lead point, for pushing units that are very close to the hit
   * point, and for released units; update does not change it.
   */
  public float angle;
  public float proximityRange;
  public boolean canTrackGround;
  /**
   * Allows update to run without a target unit; otherwise a null target discards the shot.
   */
  public boolean noTarget;
  /**
   * When set, the shot searches every frame for the nearest enemy around a point ahead of it.
   */
  public boolean canRetarget;
  /**
   * Search radius for retargeting; leadDistance is how far ahead of the shot, along angle, the
   * search is centred.
   */
  public float targetRange = 120;
  public float leadDistance = 15;
  /**
   * Units already hit by splash are skipped in later splash passes, so each unit takes splash at
   * most once per projectile; the list is saved with the shot.
   */
  public EntityList hitUnits = new EntityList();
  public float sizeScale = 1.0f;
  public boolean attacksEnemiesOnly;
  public boolean ignoresAirUnits;
  /**
   * When set, splash hits only flying units if the blast is at height 5 or above, and only
   * non-flying units otherwise.
   */
  public boolean matchesAltitude = true;
  /**
   * When set, a null or dead target triggers the retarget search even without canRetarget.
   */
  public boolean trackTarget;

  /**
   * One-shot flag: a Shockwave is created at the current position on a hit, or when an arcing shot
   * descends below height 30. The flag is cleared only when a source exists.
   */
  public boolean spawnedExplosion;
  /**
   * While positive, update only counts it down and returns, and draw shows nothing.
   */
  public float retargetCooldown;
  public boolean hasKnockback;
  /**
   * Impulse added to a pushed unit's velocity is pushBase + pushForce / mass; for example,
   * pushBase 1, pushForce 20 and mass 10 give 3.
   */
  public float pushForce;
  public float pushBase;
  /**
   * Damage multipliers applied in dealDamage: airDamageMul against flying targets and
   * groundDamageMul against buildings.
   */
  public float airDamageMul = 1.0f;
  public float groundDamageMul = 1.0f;
  public int splitCount = 0;
  public float spreadAmount;
  public float spreadRate;
  /**
   * impactListener fires at the shot's position on each trail interval. groundHitListener and
   * unitHitListener fire once at impact, and when present they replace the default impact visuals.
   */
  public ImpactListener impactListener;
  public ImpactListener groundHitListener;
  public ImpactListener unitHitListener;
  /**
   * Custom effects triggered at the hit point when a source exists.
   */
  public CustomEffectList splashEffects;
  /**
   * Number of transported units popped from a CustomUnit source and placed at the hit point.
   */
  public int releaseCount;
  /**
   * When set, the source unit is moved to the hit point on impact.
   */
  public boolean moveSourceWithHit;
  public float knockbackMul = 1.0f;
  public float velocityMul = 1.0f;
  public boolean ignoresTeam;
  public boolean piercing;
  /**
   * Opaque custom data that is only written and read through CustomSerializer.
   */
  public CustomProjectileData customData;

  /** base damage per hit */
  public float damage;
  /** splash damage amount */
  public float areaDamage;
  /** splash radius */
  public float areaRadius;
  /**
   * Colour used by the trail, sprite and circle paints; it replaces those paints' whole ARGB,
   * alpha included.
   */
  public int color = Color.WHITE;
  /**
   * Arcing shots climb toward arcMaxHeight, then descend onto the target.
   */
  public boolean arcing;

  /**
   * During the climb, the horizontal move runs only above arcMinHeight; reaching arcMaxHeight
   * switches the shot to descending.
   */
  public float arcMinHeight = 40;
  public float arcMaxHeight = 60;
  public boolean arcDescending = false;
  /**
   * Vertical rate per unit of delta for the arc; a negative value uses speed instead.
   */
  public float arcSpeed = 2.0f;
  public boolean emitsParticles;
  /**
   * Time between trail particles and impactListener calls while the shot is in flight.
   */
  public float effectInterval = 7;
  /**
   * Selects the larger burst-and-explosion impact instead of the small explosion.
   */
  public boolean fireEffect;
  public boolean emitsSparks = true;
  public float speed;
  public boolean zigzag;
  public float zigzagTimer;
  /**
   * Twenty perpendicular offsets for the zigzag bolt, allocated on first draw and rerolled
   * whenever zigzagTimer runs out.
   */
  public float[] zigzagOffsets;
  static Rect tmpRect = new Rect();
  static RectF tmpRectF = new RectF();
  public static Paint linePaint = new Paint();
  public static Paint redPaint = new Paint();
  public static Paint redGlowPaint = new Paint();
  public static Paint bluePaint = new Paint();
  public static Paint whiteBluePaint = new Paint();
  public static Paint whiteGlowPaint = new Paint();
  /**
   * Shared translucent black paint for ground shadows of sprites and circles.
   */
  public static Paint shadowPaint;

  static {
    shadowPaint = new ShadowPaint();
    shadowPaint.setColor(Color.BLACK);
    shadowPaint.setAlpha(108);
  }

  static {
    // These paints are static and shared by all projectiles; draw changes their colour, alpha and
    // stroke width, so each draw branch sets what it needs before drawing.
    redPaint.setARGB(80, 255, 0, 0);
    redPaint.setAntiAlias(true);
    redPaint.setStrokeWidth(5);
    //
    redGlowPaint.setARGB(30, 255, 0, 0);
    redGlowPaint.setAntiAlias(true);
    redGlowPaint.setStrokeWidth(8);
    //
    bluePaint.setARGB(80, 128, 166, 255);
    bluePaint.setAntiAlias(true);
    bluePaint.setStrokeWidth(5);
  }

  static {
    // Used for the segments of zigzag bolts.
    whiteBluePaint.setARGB(150, 224, 239, 255);
    whiteBluePaint.setAntiAlias(true);
    whiteBluePaint.setStrokeWidth(3);
    //
    whiteGlowPaint.setARGB(110, 224, 239, 255);
    whiteGlowPaint.setAntiAlias(true);
    whiteGlowPaint.setStrokeWidth(8);
  }

  { // init
    // The instance initializer runs for every constructor, including the one used by spawn, so
    // every Projectile enters activeProjectiles.
    activeProjectiles.add(this);
  }

  @Override
  public final void discard() {
    activeProjectiles.remove(this);
    super.discard();
  }

  /**
   * Needs a non-null source, because layer is read from it. Drawing one level above the source
   * keeps the shot over the firing unit.
   */
  public static Projectile spawn(GameUnit source, float dx, float dy) {
    // The caller must still set a target or noTarget, because update discards a shot that has no
    // target unless noTarget is set.
    Projectile p = new Projectile();
    p.source = source;
    p.posX = dx;
    p.posY = dy;
    // dark red
    p.color = Color.argb(255, 100, 30, 30);
    p.layer = source.layer + 1;
    p.drawType = 4;
    return p;
  }

  /**
   * Pushes a unit away from the hit point, or along the shot's heading when the unit is within 10
   * units, where the angle between almost equal points gives no usable direction.
   */
  private void applyPush(GameUnit unit) {
    if (pushForce != 0 || pushBase != 0) {
      float a;
      float d2 = MathUtil.distanceSq(hitX, hitY, unit.posX, unit.posY);
      // d2 is squared, so 100 means a distance of 10.
      if (d2 > 100) {
        a = MathUtil.angleTo(hitX, hitY, unit.posX, unit.posY);
      } else {
        a = angle;
      }

      float f = pushBase + pushForce / unit.getMass();

      unit.velocityX += MathUtil.cos(a) * f;
      unit.velocityY += MathUtil.sin(a) * f;
    }
  }

  /**
   * Central damage path: a negative amount heals, a positive one is scaled by the projectile's
   * multipliers and applied, and a kill updates statistics for both sides and the source's
   * counters. A null or dead target returns early.
   */
  public static void dealDamage(GameUnit source, GameUnit target, float damage, Projectile projectile) {
    Game game = Game.getInstance();

    // This runs before the target check, so disabled damage still reaches the bookkeeping below as
    // zero, while healing is never blocked.
    if (game.damageDisabled && damage > 0) {
      damage = 0;
    }
    if (target == null || target.dead) {
      return;
    }
    // Healing passes the positive amount and records no statistics.
    if (damage < 0) {
      target.heal(-damage, projectile);
    } else {
      if (projectile != null) {
        // airDamageMul scales damage against flying targets and groundDamageMul against buildings.
        if (projectile.airDamageMul != 1.0f && target.isFlying()) {
          damage *= projectile.airDamageMul;
        }
        if (projectile.groundDamageMul != 1.0f && target.isBuilding()) {
          damage *= projectile.groundDamageMul;
        }
      }

      // Snapshot taken before applyDamage, so a kill is credited only to the hit that takes the
      // target from alive to dead or below zero.
      boolean targetHadHealth = !target.dead && target.health > 0;
      // The amount returned by applyDamage, not the raw damage, feeds the player notification and
      // damageDealt.
      float adjustedDamage = target.applyDamage(source, damage, projectile);
      StatsTracker stats = game.stats;
      if (source != null) {
        boolean targetJustKilled = target.dead;
        UnitStats sourceStats = stats.getStats(source);
        UnitStats targetStats = stats.getStats(target);
        // Each kill bumps exactly one counter pair: buildings are checked first, then
        // experimentals, and everything else counts as a unit.
        if (targetJustKilled) {
          if (target.isBuilding()) {
            sourceStats.buildingsKilled++;
            targetStats.buildingsLost++;
          } else if (target.isExperimental()) {
            sourceStats.experimentalsKilled++;
            targetStats.experimentalsLost++;
          } else {
            sourceStats.unitsKilled++;
            targetStats.unitsLost++;
          }
        }
      }
      if (target.team == game.playerTeam) {
        game.onPlayerUnitDamaged(target, adjustedDamage);
      }

      if (source != null) {
        source.damageDealt += adjustedDamage;
        if (targetHadHealth && (target.dead || target.health < 0)) {
          source.kills++;
        }
      }
    }

    // Called for any projectile damage or heal whose target survives the call.
    if (projectile != null && !target.dead) {
      GameUnit.onDamageDealt();
    }
  }

  public static Projectile createWithHeight(GameUnit source, float dx, float dy, float height) {
    Projectile p = spawn(source, dx, dy);
    p.posZ = height;
    return p;
  }

  /**
   * Must run before any sprite projectile is drawn, since draw reads these sheets.
   */
  public static void loadSprites() {
    Game game = Game.getInstance();
    projectileSprite = game.graphics.loadImage(R.drawable.projectiles);
    projectileSprite2 = game.graphics.loadImage(R.drawable.projectiles2);
    projectileSpriteLarge = game.graphics.loadImage(R.drawable.projectiles_large);
  }

  /**
   * Applies falloff damage and push to every eligible unit within areaRadius * falloffMultiplier
   * of the hit point. It returns at once when there is neither splash damage nor push.
   */
  private void applySplash(float falloffMultiplier) {
    boolean hasSelfDamage = areaDamage != 0 && areaRadius > 0;
    boolean hasPushDamage = (pushForce != 0 || pushBase != 0) && areaRadius > 0;
    if (!hasSelfDamage && !hasPushDamage) {
      return;
    }
    // For example, areaRadius 40 with falloff 0.25 gives a radius of 10 for this pass.
    float desiredSplashRadius = areaRadius * falloffMultiplier;

    GameUnit candidate;
    // Scans every entity, not only the unit list, and keeps only living GameUnits.
    for (GameEntity e : GameEntity.getAllEntities()) {
      if (e instanceof GameUnit) {
        candidate = (GameUnit) e;

        if (candidate.dead) {
          continue;
        }

        // A cheap box rejection done before the exact distance check.
        if (hitX + desiredSplashRadius > candidate.posX && hitX - desiredSplashRadius < candidate.posX && hitY + desiredSplashRadius > candidate.posY && hitY - desiredSplashRadius < candidate.posY) {
          // Units inside a transport are never splashed.
          if (candidate.transport != null) {
            continue;
          }

          // Units hit earlier are skipped; for example, during a growing fade, a unit is damaged
          // only on the first pass whose radius reaches it.
          if (hitUnits.contains(candidate)) {
            continue;
          }
          if (source != null) {

            // check teams
            if ((candidate.team != source.team) && (source.team.isAllied(candidate.team))) {
              continue;
            }

            if (attacksEnemiesOnly && !source.team.isEnemy(candidate.team)) {
              continue;
            }

            // With ignoresTeam set, enemies of the source are skipped.
            if (ignoresTeam && source.team.isEnemy(candidate.team)) {
              continue;
            }
          }

          // skip units below ground level unless piercing
          if (candidate.posZ < -5 && hitZ >= -2 && !piercing) {
            continue;
          }

          // altitude matching
          if (matchesAltitude) {
            boolean projectileHitsAir = hitZ >= 5;
            if (candidate.isFlying() != projectileHitsAir) {
              continue;
            }
          } else {
            // When altitude matching is off, flying units are skipped only if ignoresAirUnits is
            // set.
            if (ignoresAirUnits && candidate.isFlying()) {
              continue;
            }
          }

          // Exact distance check against the scaled radius of this pass.
          float distance = MathUtil.distance(hitX, hitY, candidate.posX, candidate.posY);
          // skip if not in splash AREA
          if (distance > desiredSplashRadius) {
            continue;
          }

          // Falloff always uses the full areaRadius and is capped at 1. With areaRadius 40:
          // distance 20 gives 0.6, distance 2 gives 1.05 capped to 1, and the edge at 40 gives
          // 0.1; areaDamage 100 at distance 20 deals 60.
          float damageAtDistance = (float) (1 - distance / areaRadius + 0.1);
          if (damageAtDistance > 1) {
            damageAtDistance = 1;
          }
          damageAtDistance *= areaDamage;

          // Push is applied before damage, so it still lands on a unit that the damage kills.
          applyPush(candidate);

          dealDamage(source, candidate, damageAtDistance, this);
          hitUnits.add(candidate);
        }
      }
    }
  }

  @Override
  public final void update(float delta) {
    Game game = Game.getInstance();

    if (removeRequested) {
      discard();
      return;
    }

    // remove if we don't have a target
    if (target == null && !noTarget) {
      discard();
      return;
    }

    // Each frame while cooling down returns early; the frame on which the cooldown reaches zero
    // continues with the normal update.
    if (retargetCooldown > 0) {
      retargetCooldown = MathUtil.decreaseToZero(retargetCooldown, delta);
      if (retargetCooldown != 0) {
        return;
      }
    }

    // Lifetime is decremented here, but the discard check waits until the end so that a hit on
    // this frame is still processed.
    lifetime = MathUtil.decreaseToZero(lifetime, delta);

    {
      // retarget when the current target is lost
      boolean targetLost = false;
      if (trackTarget) {
        if (target == null) {
          targetLost = true;
        } else if (target.dead) {
          targetLost = true;
        }
      }
      if (canRetarget || targetLost) {
        if (source == null) {
          Game.log("Projectile: cannot Retarget: source==null");
        } else {
          // The search is centred ahead of the shot; for example, posX 100, angle 0 and
          // leadDistance 15 give targetX 115.
          float targetX = posX + MathUtil.cos(angle) * leadDistance;
          float targetY = posY + MathUtil.sin(angle) * leadDistance;

          float targetDistance = targetRange;
          float targetDistanceSq = targetDistance * targetDistance;

          float targetUnitDistance = -1;

          GameUnit[] units = GameUnit.allUnits.getArray();
          TurretUnit turret = null;
          GameUnit iTarget = null;
          if (source instanceof TurretUnit) {
            turret = (TurretUnit) source;
            iTarget = turret.getAttackTarget();
          }
          // Iterates only the first size() slots of the backing array.
          int unitsSize = GameUnit.allUnits.size();
          for (int i = 0; i < unitsSize; i++) {
            GameUnit unit = units[i];

            // fast check before try other stuff
            if (source.team != unit.team) {
              if ((unit.posX + targetDistance) > targetX && (unit.posX - targetDistance) < targetX) {
                if ((unit.posY + targetDistance) > targetY && (unit.posY - targetDistance) < targetY) {
                  boolean b = true;
                  if (turret != null) {
                    // skip if cannot hit
                    b = turret.canAttack(unit, true);
                  }

                  if (b) {
                    // Distances here are squared and compared against squared values.
                    float distance = MathUtil.distanceSq(targetX, targetY, unit.posX, unit.posY);
                    // A candidate is accepted if it is the first one or closer than the best so
                    // far. The turret's current attack target is also accepted when farther, but a
                    // closer unit later in the list can still replace it.
                    if (targetUnitDistance == -1 || distance < targetUnitDistance) {
                      b = true;
                    } else {
                      b = false;
                    }
                    // prefer the turret's current target
                    if (iTarget == unit) {
                      b = true;
                    }
                    if (b) {
                      // The candidate must also lie inside the targetRange circle; if nothing
                      // qualifies, target keeps its previous value.
                      if (distance < targetDistanceSq) {
                        target = unit;
                        targetUnitDistance = distance;
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    if (orbits && target != null) {
      // The offsets oscillate within 0.4 of the target radius at two different rates; for a radius
      // of 20, each stays within ±8.
      targetOffsetX = MathUtil.sin(age * 1.0f % 360.0f) * target.radius * 0.4f;
      targetOffsetY = MathUtil.sin(age * 1.5f % 360.0f) * target.radius * 0.4f;

      float effectX = target.posX + targetOffsetX;
      float effectY = target.posY + targetOffsetY;

      // Orbit visuals are spawned only while the shot is on screen; the damage below does not
      // depend on this.
      if (onScreen) {
        effectTimer += delta;
        effectTimer2 += delta;

        // A smoke puff is spawned whenever the timer passes 11; resetting the timer to a random 1
        // to 4 staggers the puffs.
        if (effectTimer > 11) {
          effectTimer = MathUtil.random(1f, 4f);
          Effect e = game.effects.createEffect(effectX, effectY, target.posZ, EffectType.custom, false, EffectLayer.low);
          if (e != null) {
            e.imageIndex = 0;
            e.imageSet = 0;
            e.layer = 2;
            e.fade = true;
            e.alpha = 0.5f;
            e.maxLife = 60;
            e.life = e.maxLife;
            e.startScale = 0.7f;
            e.endScale = 0.3f;
            e.drifts = false;
            //makes it float up
            e.velocityX = MathUtil.random(-0.3f, 0.3f);
            e.velocityY = -0.90f + MathUtil.random(-0.3f, 0.3f);
          }
        }

        // Resetting to 1 to 20 against a threshold of 75 spaces the explosions 55 to 74 time units
        // apart.
        if (effectTimer2 > 75) {
          effectTimer2 = MathUtil.random(1f, 20f);
          game.effects.createExplosion(effectX, effectY, target.posZ);
        }
      }
    }

    // where are we aiming at?
    float dangle;
    float targetZ;
    float targetSize;
    float targetDistance;
    float dh;
    boolean tracksHover;
    boolean massive;
    float targetX;
    float targetY;
    if (!noTarget) {
      // target is non-null here, because the shot was discarded earlier otherwise. targetDistance
      // holds the squared horizontal distance.
      targetX = target.posX + targetOffsetX;
      targetY = target.posY + targetOffsetY;

      targetZ = target.posZ;
      dangle = MathUtil.angleTo(posX, posY, targetX, targetY);
      targetDistance = MathUtil.distanceSq(posX, posY, targetX, targetY);
      dh = targetZ - posZ;
      targetSize = target.radius;
      tracksHover = target instanceof HoverUnit;

      // targets with armor above the damage get a larger hit radius
      massive = target.armor > 10 + damage;
    } else {
      // Defaults for a target-free shot: a squared distance of 999 so no hit, and the current
      // heading. A target point, then a parent, then a target unit each override the aim in turn.
      targetDistance = 999;
      dh = 0;
      dangle = angle;
      targetZ = 0;
      {
        if (hasTargetPoint) {
          targetX = targetPointX + targetOffsetX;
          targetY = targetPointY + targetOffsetY;

          dangle = MathUtil.angleTo(posX, posY, targetX, targetY);
          targetDistance = MathUtil.distanceSq(posX, posY, targetX, targetY);
          dh = targetZ - posZ;
        }
        if (parent != null) {
          targetX = parent.posX + targetOffsetX;
          targetY = parent.posY + targetOffsetY;
          targetZ = parent.posZ;

          // direction
          dangle = MathUtil.angleTo(posX, posY, targetX, targetY);

          targetDistance = MathUtil.distanceSq(posX, posY, targetX, targetY);

          dh = targetZ - posZ;
        }
      }
      if (target != null) {
        // use the target's current position
        targetX = target.posX + targetOffsetX;
        targetY = target.posY + targetOffsetY;
        targetZ = target.posZ;

        // direction
        dangle = MathUtil.angleTo(posX, posY, targetX, targetY);

        targetDistance = MathUtil.distanceSq(posX, posY, targetX, targetY);

        dh = targetZ - posZ;
        targetSize = target.radius;
        tracksHover = target instanceof HoverUnit;
        massive = target.armor > 10 + damage;
      } else {
        // Without any unit, the hit test uses size 5 and the default radius.
        massive = false;
        tracksHover = false;
        targetSize = 5;
      }
    }
    // fly towards target
    boolean targetFinished = false;
    // set when descending onto the target
    boolean goingDown = false;
    // Attached shots skip all movement.
    if (!attached) {
      // The horizontal move runs when the shot is not arcing, is arcing above the minimum height,
      // or is already descending.
      if (!arcing || (arcMinHeight < posZ || arcDescending)) {
        float maxSpeed = speed * delta;

        // skip us ahead toward target if we are close
        if (targetDistance < maxSpeed * maxSpeed) {
          maxSpeed = MathUtil.sqrt(targetDistance);
          targetDistance = 0;
        }
        posX += MathUtil.cos(dangle) * maxSpeed;
        posY += MathUtil.sin(dangle) * maxSpeed;
        // Marks that a horizontal move happened, which enables acceleration below.
        targetFinished = true;
      }
      // arc up, then down onto the target
      if (arcing) {

        float maxSpeed;

        // a negative arc speed uses the normal speed
        if (arcSpeed < 0) {
          maxSpeed = speed * delta;
          targetFinished = true;
        } else {
          maxSpeed = arcSpeed * delta;
        }
        if (!arcDescending) {

          // The climb moves toward arcMaxHeight without overshooting it.
          posZ = MathUtil.approach(posZ, arcMaxHeight, maxSpeed);
          // point straight up until the minimum height is reached
          if (posZ < arcMinHeight) {
            // The horizontal move has already run, so this heading only affects the sprite
            // rotation, which points upward during the low climb.
            dangle = -90;
          }

          if (posZ >= arcMaxHeight) {
            arcDescending = true;
          }
        } else {
          // The shot descends only within 20 units horizontally (400 squared); goingDown stays set
          // while it is more than 0.5 off the target height.
          if (targetDistance < 400) {
            posZ = MathUtil.approach(posZ, targetZ, maxSpeed);
            if (MathUtil.abs(posZ - targetZ) > 0.5f) {
              goingDown = true;
              dangle = 90;
            }
          }
        }
      } else {
        // adjust height towards the target
        if (dh != 0) {
          float maxSpeed = speed * delta;
          float zSpeed = maxSpeed;
          if (targetDistance > 0.1) {
            // scale the climb rate by the slope to the target
            float pitchRatio = MathUtil.abs(dh) / MathUtil.sqrt(targetDistance);

            pitchRatio = pitchRatio * speed * delta;

            zSpeed = MathUtil.clampAbs(pitchRatio, speed * delta);
          }
          // adjust height
          posZ += MathUtil.clampAbs(dh, zSpeed);
          //need to recalculate in the case that we are not going to reach the target in a single move
          dh = targetZ - posZ;
        }
      }
    }

    // acceleration
    if (targetFinished) {
      if (speedTarget > 0) {
        speed = MathUtil.approach(speed, speedTarget, accel * delta);
      }
    }

    // Trail particles and impactListener calls share one timer and run only while unresolved and
    // on screen.
    if (emitsParticles || impactListener != null) {
      if (onScreen && !resolved) {
        effectTimer += delta;
        if (effectTimer > effectInterval) {
          effectTimer = 0;

          if (impactListener != null) {
            impactListener.onImpact(posX, posY, posZ, rotation, this);
          }

          if (emitsParticles) {
            Effect e = game.effects.createEffect(posX, posY, posZ, EffectType.custom, isCritical, EffectLayer.low);

            if (e != null) {
              // Shots at or above ground use a growing, spinning puff; below ground, another image
              // and lower layer are used.
              if (posZ >= 0) {
                e.imageIndex = 0;
                e.imageSet = 0;
                e.layer = 2;
                e.fade = true;
                e.alpha = 0.5f;
                e.maxLife = 70;
                e.life = e.maxLife;

                e.drifts = true;
                // While diving onto the target, puffs stay in place instead of drifting.
                if (goingDown) {
                  e.drifts = false;
                }

                e.velocityY = 0.1f;
                e.spins = true;
                e.spinSpeed = 5;

                e.startScale = 0.5f;
                e.endScale = 1.2f;

                e.rotation = MathUtil.random(-180, 180);

                if (isCritical) {
                  e.startScale = 0.5f;
                  e.endScale = 2.1f;
                }
              } else {
                e.imageIndex = 9;
                e.imageSet = 1;
                e.layer = 1;
                e.fade = true;
                e.alpha = 0.5f;
                e.maxLife = 60;
                e.life = e.maxLife;
                e.velocityY = 0.1f;
              }

            }
          }
        }
      }
    }

    if (!resolved) {
      // hit test
      boolean hitTarget = false;
      boolean hitGround = false;
      GameUnit targetUnit = null;

      // The default hit radius is 6; hover targets use 0.8 of their size with a floor of 6, and
      // massive targets use 1.1 of their size with no floor. A hover target of radius 20 gives 16.
      float hitDistance = 6.0f;
      if (tracksHover) {
        // hover targets use a radius based on their size
        hitDistance = 0.80f * targetSize;
        if (hitDistance < 6.0f) {
          hitDistance = 6.0f;
        }
      }
      if (massive) {
        //make hit radius bigger on massive enemy objects
        hitDistance = 1.1f * targetSize;
      }

      // A hit needs horizontal closeness and a height gap under 3.
      if (targetDistance < hitDistance * hitDistance) {
        if (Math.abs(dh) < 3.0f) {
          hitTarget = true;
          targetUnit = target;
        }
      }
      if (attached) {
        // attached projectiles always hit
        hitTarget = true;
        targetUnit = target;
      }
      // A knockback shot hits wherever it is when its lifetime runs out.
      if (hasKnockback && lifetime == 0) {
        hitTarget = true;
      }

      // Proximity fuse. When several units are in range, the last one in list order becomes
      // targetUnit and receives the direct damage.
      if (seeksUnits) {
        float range = proximityRange + 50;
        GameUnit[] units = GameUnit.allUnits.getArray();
        int unitsSize = GameUnit.allUnits.size();
        for (int i = 0; i < unitsSize; i++) {
          GameUnit unit = units[i];

          if ((unit.posX + range) > posX && (unit.posX - range) < posX) {
            if ((unit.posY + range) > posY && (unit.posY - range) < posY) {
              if (unit.isSpawned() && !unit.isFlying()) {

                if (unit.transport != null) {
                  continue;
                }

                float distance = MathUtil.distanceSq(posX, posY, unit.posX, unit.posY);

                float hitRange = proximityRange + unit.radius;

                if (distance < hitRange * hitRange) {
                  hitTarget = true;
                  targetUnit = unit;
                }
              }
            }
          }
        }
      }

      if (hitsHover) {
        // toTile stores the tile coordinates in map.tileX and map.tileY, which are read right
        // after.
        game.map.toTile(posX, posY);
        int gridX = game.map.tileX;
        int gridY = game.map.tileY;
        if (game.map.canMove(MoveLayer.HOVER, gridX, gridY)) {
          hitGround = true;
          hitTarget = true;
        }
      }

      if (spawnedExplosion) {
        if ((arcing && goingDown && posZ < 30) || hitTarget) {
          if (source != null) {
            spawnedExplosion = false;
            Shockwave shockwave = new Shockwave(false);
            shockwave.posX = posX;
            shockwave.posY = posY;
            shockwave.setTeam(source.team);
            shockwave.size = 15;
            shockwave.angle = 360;
          }
        }
      }

      // From here on, the hit is processed exactly once for non-orbiting shots, because resolved
      // blocks this block on later frames.
      if (hitTarget) {
        resolved = true;
        hitX = posX;
        hitY = posY;
        hitZ = posZ;

        // For attached shots, the target point is used first, and a live target reference
        // overrides it.
        if (attached) {
          //for dynamic target of attached weapons, use the target's current position 
          if (noTarget) {
            // No target reference. Use last point
            hitX = targetPointX;
            hitY = targetPointY;
            hitZ = 0;
          }
          if (target != null) {
            hitX = target.posX + targetOffsetX;
            hitY = target.posY + targetOffsetY;
            hitZ = target.posZ;
          }
        }

        // Trail and zigzag shots stay visible during the fade, because they draw a line to the
        // target rather than a body.
        if (!hasTrail && !zigzag) {
          // hide until the fade finishes
          visibleInWorld = false;
        }

        // The listener choice uses armor above 10 only, unlike the massive test, which also
        // involves damage.
        boolean massiveTarget = target != null && target.armor > 10;
        if (!massiveTarget) {
          if (groundHitListener != null) {
            groundHitListener.onImpact(hitX, hitY, hitZ, rotation, target);
          }
        } else {
          if (unitHitListener != null) {
            unitHitListener.onImpact(hitX, hitY, hitZ, rotation, target);
          }
        }

        if (splashEffects != null && source != null) {
          splashEffects.trigger(hitX, hitY, 0, 0, source.team, false);
        }

        // Pops up to releaseCount units from the end of the transport list, frees them, places
        // them at the hit point and faces them along angle; it stops taking units once the list is
        // empty.
        if (releaseCount > 0 && source != null && source instanceof CustomUnit) {
          CustomUnit customUnit = (CustomUnit) source;
          for (int i = 0; i < releaseCount; i++) {
            if (customUnit.transportedUnits != null && customUnit.transportedUnits.size() > 0) {
              GameUnit unit = (GameUnit) customUnit.transportedUnits.remove(customUnit.transportedUnits.size() - 1);
              unit.transport = null;
              unit.posX = hitX;
              unit.posY = hitY;
              unit.angle = angle;

              if (unit instanceof TurretUnit) {
                ((TurretUnit) unit).onUnloaded();
              }
            }
          }
        }
        if (moveSourceWithHit && source != null) {
          source.posX = hitX;
          source.posY = hitY;
        }

        //only deal damage / apply force if we did not hit the ground
        if (!hitGround) {
          if (targetUnit != null) {
            if (orbits) {
              resolved = false;
              // Orbit damage is spread per frame: damage 120, delta 1 and charge 0.5 deal 1 per
              // frame. Clearing resolved lets the hit test run again next frame.
              float orbitDamage = damage / 60 * delta * getChargeProgress();
              if (areaRadius == 0) {
                applyPush(targetUnit);
              }
              dealDamage(source, targetUnit, orbitDamage, this);
            } else {
              if (areaRadius == 0) {
                applyPush(targetUnit);
              }
              dealDamage(source, targetUnit, damage, this);
            }
          }
        }

        // Hitting the parent consumes both shots at once, with an extra burst when the parent is
        // critical.
        if (parent != null) {
          Projectile p = parent;

          if (p.isCritical) {
            Effect e = game.effects.createBurst(p.posX, p.posY, p.posZ, 0);
            if (e != null) {
              e.startScale = 0.7f;
              e.endScale = 2.1f;
              e.layer = 2;
              e.life = 90;
              e.maxLife = e.life;
            }
            ParticleSystem.spawn(ParticleSystem.criticalBurst, 0.8f, p.posX, p.posY);
          }

          p.discard();

          discard();
        }

        // Impact visuals are skipped for orbiting shots, which hit every frame.
        if (!orbits) {
          boolean groundEffects = true;
          {
            // Armored targets get a short burst instead of ground effects, unless a unit-hit
            // listener handles the visuals.
            if (target != null && target.armor > 10) {
              groundEffects = false;
              if (unitHitListener == null) {
                Effect e = game.effects.createBurst(hitX, hitY, hitZ, -1127220);
                if (e != null) {
                  e.life = 10;
                  e.endScale = 0.5f;
                  if (fireEffect) {
                    e.life = 25;
                    e.endScale = 1.0f;
                  }
                  e.layer = 2;
                  e.maxLife = e.life;
                }
              }
            }
          }

          // A smoke shot leaves a marker lasting 21 time units in place of ground effects.
          if (hasSmoke) {
            groundEffects = false;
            Marker m = Marker.place(posX, posY);
            m.duration = 21f;
          }

          if (groundEffects) {
            if (fireEffect) {
              if (groundHitListener == null) {
                if (areaRadius > 10) {
                  Effect e = game.effects.createBurst(hitX, hitY, hitZ, 0);
                  if (e != null) {
                    // The burst scales with the splash radius; for example, areaRadius 50 gives an
                    // end scale of 2.
                    e.endScale = areaRadius / 25.0f;
                    if (hitZ > 5) {
                      e.layer = 2;
                    }
                  }
                }

                game.effects.createExplosion(hitX, hitY, hitZ);

                //sparks or not
                if (emitsSparks) {
                  if (!isCritical) {
                    float scale = 1.0f + MathUtil.random(-0.06f, 0.06f);

                    //spawn some sparks too
                    ParticleSystem.spawn(ParticleSystem.sparks, 0.5f, scale, hitX, hitY);
                  }
                }
              }
            } else {
              if (groundHitListener == null) {
                game.effects.createSmallExplosion(hitX, hitY, hitZ);
              }
            }
            // Critical impact sequence: flashes, two rings, rising spinning glows and grey plumes
            // 30 units up, staggered by delay values, followed by a marker and a crater.
            if (isCritical) {
              if (groundHitListener == null) {
                ParticleSystem.spawn(ParticleSystem.nukeBlast, 1.6f, 0.7f, hitX, hitY);

                game.effects.setLayer(EffectLayer.critical);
                Effect e = game.effects.createFlash(hitX, hitY, posZ, Color.WHITE);
                if (e != null) {
                  e.startScale = 14;
                  e.endScale = 8;
                  e.alpha = 0.90f;
                  e.life = 35;
                  e.maxLife = e.life;
                  e.fade = true;
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createRing(hitX, hitY, hitZ, -1127220);
                if (e != null) {
                  e.startScale = 1.5f;
                  e.endScale = 3;
                  e.layer = 2;
                  e.life = 20;
                  e.maxLife = e.life;
                  e.delay = 0;
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createRing(hitX, hitY, hitZ, -1127220);
                if (e != null) {
                  e.startScale = 0.2f;
                  e.endScale = 5;
                  e.layer = 2;
                  e.life = 65;
                  e.maxLife = e.life;
                  e.delay = 0;
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createFlash(hitX, hitY, posZ, Color.WHITE);
                if (e != null) {
                  e.startScale = 3.0f;
                  e.endScale = 6;
                  e.alpha = 0.90f;
                  e.life = 290;
                  e.maxLife = e.life;
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createFlash(hitX, hitY, posZ, Color.argb(255, 255, 244, 230));
                if (e != null) {
                  e.startScale = 2.0f;
                  e.endScale = 6;
                  e.alpha = 0.50f;
                  e.life = 370;
                  e.maxLife = e.life;
                  e.delay = 10;
                }

                // With repeat at 0, the loop runs once with delay 20; raising repeat adds flashes
                // 110 apart.
                int repeat = 0;
                for (int i = 0; i <= repeat; i++) {
                  game.effects.setLayer(EffectLayer.critical);
                  e = game.effects.createFlash(hitX, hitY, posZ, Color.argb(255, 255, 244, 230));
                  if (e != null) {
                    e.startScale = 0.2f;
                    e.endScale = 9;
                    e.alpha = 0.70f;
                    e.life = 210;
                    e.maxLife = e.life;
                    int padding = 110;
                    e.delay = i * padding + 20;
                  }
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createFlash(hitX, hitY, posZ, Color.WHITE);
                if (e != null) {
                  e.startScale = 3.0f;
                  e.endScale = 4;
                  e.alpha = 0.20f;
                  e.life = 870;
                  e.maxLife = e.life;
                  e.fade = true;
                  e.delay = 70;
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createFlash(hitX, hitY, posZ, Color.argb(255, 206, 255, 239));
                if (e != null) {
                  e.startScale = 4;
                  e.endScale = 1;
                  e.alpha = 0.9f;
                  e.life = 320;
                  e.maxLife = e.life;
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createFlash(hitX, hitY, posZ, Color.argb(255, 255, 242, 129));
                if (e != null) {
                  e.startScale = 2;
                  e.endScale = 1;
                  e.alpha = 1.0f;
                  e.life = 340;
                  e.maxLife = e.life;
                  e.spins = true;
                  e.spinSpeed = 20;
                }

                game.effects.setLayer(EffectLayer.critical);
                e = game.effects.createFlash(hitX, hitY, posZ, Color.argb(245, 255, 182, 110));
                if (e != null) {
                  e.startScale = 1.5f;
                  e.endScale = 1.5f;
                  e.alpha = 0.30f;
                  e.life = 1340;
                  e.maxLife = e.life;
                  e.spins = true;
                  e.spinSpeed = 40;
                  e.delay = 140;
                }

                // Four rising flashes with delays of 30, 70, 110 and 150.
                int counts = 4;
                for (int i = 0; i < counts; i++) {
                  game.effects.setLayer(EffectLayer.critical);
                  e = game.effects.createFlash(hitX, hitY, posZ, Color.argb(225, 255, 242, 129));
                  if (e != null) {
                    e.startScale = 1.5f;
                    e.endScale = 1.4f;
                    e.alpha = 1.3f;
                    e.life = 340;
                    e.maxLife = e.life;
                    e.velocityY = -0.29f;
                    e.spins = true;
                    e.spinSpeed = 50;
                    int padding = 40;
                    e.delay = i * padding + 30;

                  }
                }

                // Two flashes with delays of 70 and 140.
                for (int i = 0; i < 2; i++) {
                  game.effects.setLayer(EffectLayer.critical);
                  e = game.effects.createFlash(hitX, hitY, posZ, Color.argb(185, 255, 242, 129));
                  if (e != null) {
                    e.startScale = 1.3f;
                    e.endScale = 1.0f;
                    e.alpha = 1.0f;
                    e.life = 340;
                    e.maxLife = e.life;
                    e.velocityY = -0.14f;
                    e.spins = true;
                    e.spinSpeed = 50;
                    int padding = 70;
                    e.delay = i * padding + 70;
                  }
                }

                // With image null, these plumes are drawn with only the colour set below.
                for (int i = 0; i < 4; i++) {
                  game.effects.setLayer(EffectLayer.critical);
                  e = game.effects.createFlash(hitX, hitY - 30, posZ, Color.GREEN);
                  if (e != null) {
                    e.startScale = 1.5f;
                    e.endScale = 2.6f;
                    e.alpha = 1.3f;
                    e.life = 510;
                    e.maxLife = e.life;
                    e.velocityY = -0.2f;
                    e.spins = true;
                    e.spinSpeed = 50;
                    e.image = null;
                    e.color = Color.argb(175, 235, 235, 235);
                    int padding = 40;
                    e.delay = i * padding + 20;
                  }
                }

                for (int i = 0; i < 2; i++) {
                  game.effects.setLayer(EffectLayer.critical);
                  e = game.effects.createFlash(hitX, hitY - 30, posZ, Color.GREEN);
                  if (e != null) {
                    e.startScale = 1.5f;
                    e.endScale = 3.8f;
                    e.alpha = 0.8f;
                    e.life = 590;
                    e.maxLife = e.life;
                    e.velocityY = -0.2f;
                    e.spins = true;
                    e.spinSpeed = 50;
                    e.image = null;
                    e.color = Color.argb(105, 115, 115, 115);
                    int padding = 40;
                    e.delay = i * padding + 20;
                  }
                }

                Marker m;
                // counts 0 places one marker. The scatter is seeded by the entity id, and by id+i
                // for y, so the same shot always scatters the same way.
                counts = 0;
                for (int i = 0; i <= counts; i++) {
                  m = Marker.tryPlace(hitX + MathUtil.seededRandom(-10, 10, (int) id), hitY + MathUtil.seededRandom(-10, 10, (int) id + i));
                  if (m != null) {
                    m.fadeTime = 200 + i * 70;
                    m.duration = 980 + i * 800;
                  }
                }

                // A crater is created only where there is none nearby.
                if (!EffectUtils.hasNearbyCrater(hitX, hitY)) {
                  Craters.create(hitX, hitY, ExplosionType.nuke);
                }

              }
            }
          }
        }
      }
    }

    // fade out and apply splash damage
    if (resolved && !finished) {
      // Fade phase. With fadeEnabled, the splash radius grows with 1 - fadeTimer/fadeDuration:
      // fadeDuration 20 and fadeTimer 15 give a quarter radius. hitUnits stops any unit from being
      // hit twice, and a final full-radius pass runs when the timer reaches zero.
      fadeTimer = MathUtil.decreaseToZero(fadeTimer, delta);

      if (fadeEnabled) {
        applySplash(1 - fadeTimer / fadeDuration);
      }

      if (fadeTimer == 0) {
        finished = true;

        applySplash(1.0f);

        // Trail and zigzag shots are not discarded here; the lifetime check removes them later,
        // since they are now finished.
        if (!hasTrail && !zigzag) {
          discard();
        }
      }
    }

    age += delta;

    // A shot that has hit but is still fading survives a lifetime of zero until its fade finishes.
    if (lifetime == 0) {
      if (!resolved || finished) {
        discard();
      }
    }

    // On the first frame, rotation snaps to the heading. Afterwards, it turns toward dangle by the
    // increment that rotationStep returns for a step of 12*delta.
    if (!angleInitialized) {
      rotation = dangle;
      angleInitialized = true;
    }
    rotation = MathUtil.rotationStep(rotation, dangle, 12 * delta) + rotation;
  }

  @Override
  public final void postUpdate(float delta, boolean paused) {
  }

  /**
   * Resets position and resolved for reuse, leaving target and every other setting unchanged.
   */
  public final void launch(GameUnit source, float x, float y, float z) {
    this.source = source;
    posX = x;
    posY = y;
    posZ = z;
    resolved = false;
  }

  @Override
  public final void writeState(DataWriter r) throws IOException {
    r.writeFloat(lifetime);
    r.writeEntity(source);
    r.writeEntity(target);

    r.writeFloat(speed);
    // A constant int sits in the size slot. readState reads it into size, and saves from version
    // 35 on then overwrite size with the float written further down.
    r.writeInt(99);//size
    r.writeBoolean(attached);
    r.writeBoolean(hasTrail);
    r.writeBoolean(visibleInWorld);
    r.writeBoolean(hitsAir);

    r.writeFloat(damage);
    r.writeFloat(areaDamage);
    r.writeFloat(areaRadius);
    r.writeInt(color);

    r.writeBoolean(arcing);
    r.writeFloat(arcMinHeight);
    r.writeFloat(arcMaxHeight);
    r.writeBoolean(arcDescending);
    r.writeFloat(arcSpeed);

    r.writeBoolean(emitsParticles);
    r.writeFloat(effectTimer);
    r.writeBoolean(fireEffect);
    r.writeBoolean(emitsSparks);

    r.writeBoolean(resolved);

    //v7
    r.writeBoolean(removeRequested);
    //v13
    r.writeBoolean(zigzag);
    r.writeShort(spriteIndex);


    //v16
    r.writeFloat(speedTarget);
    r.writeFloat(accel);

    //v17
    r.writeBoolean(seeksUnits);
    r.writeBoolean(hitsHover);
    r.writeFloat(angle);
    r.writeFloat(proximityRange);
    r.writeBoolean(canTrackGround);
    r.writeBoolean(noTarget);

    //v18
    {
      r.writeBoolean(canRetarget);
      r.writeFloat(targetRange);
      r.writeFloat(leadDistance);
    }

    //v28
    r.writeBoolean(orbits);
    r.writeFloat(chargeTime);
    r.writeFloat(age);
    r.writeFloat(targetOffsetX);
    r.writeFloat(targetOffsetY);
    //v29
    {
      r.writeBoolean(hasTargetPoint);
      r.writeFloat(targetPointX);
      r.writeFloat(targetPointY);
      r.writeBoolean(fliesOver);
      r.writeBoolean(isCritical);
      r.writeEntity(parent);
      r.writeFloat(hitX);
      r.writeFloat(hitY);
      r.writeFloat(hitZ);
      r.writeBoolean(finished);
      r.writeFloat(fadeTimer);
    }
    r.writeFloat(fadeDuration);
    r.writeBoolean(angleInitialized);
    r.writeShort(spriteSet);
    r.writeBoolean(fadeEnabled);
    {
      // The count comes first, then each hit unit as an entity reference.
      r.writeInt(hitUnits.size());
      for (GameEntity unit : (Iterable<GameEntity>) hitUnits) {
        r.writeEntity(unit);
      }
    }

    r.writeShort(trailSpriteIndex);

    //v35
    r.writeFloat(size);
    r.writeBoolean(attacksEnemiesOnly);
    r.writeBoolean(ignoresAirUnits);
    r.writeBoolean(hasSmoke);

    //v38
    r.writeFloat(sizeScale);
    //v39
    r.writeBoolean(matchesAltitude);
    //v41
    r.writeBoolean(trackTarget);
    //v43
    r.writeBoolean(drawShadow);
    r.writeFloat(trailWidth);
    //v44
    r.writeFloat(effectTimer2);
    //v47
    {
      r.writeFloat(retargetCooldown);
    }
    //v48
    {
      r.writeBoolean(spawnedExplosion);
    }
    //v59
    {
      r.writeBoolean(hasKnockback);
      r.writeFloat(pushForce);
      r.writeFloat(pushBase);
      r.writeFloat(airDamageMul);
    }
    //v60
    {
      r.writeFloat(groundDamageMul);
      r.writeInt(splitCount);
      r.writeFloat(spreadAmount);
      r.writeFloat(spreadRate);
    }
    //v62
    {
      // A null reference is written here, and readState reads and discards one reference in this
      // slot.
      r.writeRef((EntityRef) null);
      r.writeInt(releaseCount);
      r.writeBoolean(moveSourceWithHit);
    }
    //v63
    {
      CustomSerializer.write(customData, r);
    }
    //v64
    {
      r.writeFloat(knockbackMul);
      r.writeFloat(velocityMul);
    }
    //v66
    {
      r.writeBoolean(ignoresTeam);
      r.writeBoolean(piercing);
    }
    //v67
    {
      // A null list and an empty list both write a count of 0, which readState turns back into a
      // null splashEffects.
      if (splashEffects == null) {
        r.writeInt(0);
      } else {
        r.writeInt((splashEffects.effects != null ? splashEffects.effects.size() : 0));
        if (splashEffects.effects != null) {
          for (CustomEffect customEffect : (Iterable<CustomEffect>) splashEffects.effects) {
            r.writeRef(customEffect.getRef());
          }
        }
      }

    }
    //v68
    {
      r.writeFloat(splashMul);
    }
    super.writeState(r);
  }

  @Override
  public final void readState(DataReader r) throws IOException {
    lifetime = r.stream.readFloat();
    // Source and target are read with different warning levels when the referenced unit cannot be
    // found.
    source = r.readUnit(ReadWarning.warn);
    target = r.readUnit(ReadWarning.expected);
    speed = r.stream.readFloat();

    // Reads the int written in the size slot; saves from version 35 on replace it with a float
    // further down.
    size = r.stream.readInt();

    attached = r.stream.readBoolean();
    hasTrail = r.stream.readBoolean();
    visibleInWorld = r.stream.readBoolean();
    hitsAir = r.stream.readBoolean();

    damage = r.stream.readFloat();
    areaDamage = r.stream.readFloat();
    areaRadius = r.stream.readFloat();
    color = r.stream.readInt();

    arcing = r.stream.readBoolean();
    arcMinHeight = r.stream.readFloat();
    arcMaxHeight = r.stream.readFloat();
    arcDescending = r.stream.readBoolean();
    arcSpeed = r.stream.readFloat();

    emitsParticles = r.stream.readBoolean();
    effectTimer = r.stream.readFloat();
    fireEffect = r.stream.readBoolean();
    emitsSparks = r.stream.readBoolean();

    resolved = r.stream.readBoolean();

    //v7
    if (r.version >= 7) {
      removeRequested = r.stream.readBoolean();
    }

    //v13
    if (r.version >= 13) {
      zigzag = r.stream.readBoolean();
      spriteIndex = r.stream.readShort();
    }

    //v16
    if (r.version >= 16) {
      speedTarget = r.stream.readFloat();
      accel = r.stream.readFloat();
    }

    //v17
    if (r.version >= 17) {
      seeksUnits = r.stream.readBoolean();
      hitsHover = r.stream.readBoolean();
      angle = r.stream.readFloat();
      proximityRange = r.stream.readFloat();
      canTrackGround = r.stream.readBoolean();
      noTarget = r.stream.readBoolean();
    }
    //v18
    {
      if (r.version >= 18) {
        canRetarget = r.stream.readBoolean();
        targetRange = r.stream.readFloat();
        leadDistance = r.stream.readFloat();
      }
    }

    //v28
    {
      if (r.version >= 28) {
        orbits = r.stream.readBoolean();
        chargeTime = r.stream.readFloat();
        age = r.stream.readFloat();
        targetOffsetX = r.stream.readFloat();
        targetOffsetY = r.stream.readFloat();
      }
    }
    //v29
    {
      if (r.version >= 29) {
        hasTargetPoint = r.stream.readBoolean();
        targetPointX = r.stream.readFloat();
        targetPointY = r.stream.readFloat();
        fliesOver = r.stream.readBoolean();
        isCritical = r.stream.readBoolean();
        // Read as a Projectile reference, so it can be restored as the homing parent.
        parent = (Projectile) r.readEntity(Projectile.class);
        hitX = r.stream.readFloat();
        hitY = r.stream.readFloat();
        hitZ = r.stream.readFloat();
        finished = r.stream.readBoolean();
        fadeTimer = r.stream.readFloat();
        fadeDuration = r.stream.readFloat();
        angleInitialized = r.stream.readBoolean();
        spriteSet = r.stream.readShort();
        fadeEnabled = r.stream.readBoolean();
        {
          // Entities that fail to resolve are dropped, so the restored list may be shorter than
          // the saved count.
          int len = r.stream.readInt();
          for (int i = 0; i < len; i++) {
            GameEntity unit = r.readEntity(GameUnit.class);
            if (unit != null) {
              hitUnits.add(unit);
            }
          }
        }
        trailSpriteIndex = r.stream.readShort();
      }
    }

    //v35
    {
      if (r.version >= 35) {
        size = r.stream.readFloat();
        attacksEnemiesOnly = r.stream.readBoolean();
        ignoresAirUnits = r.stream.readBoolean();
        hasSmoke = r.stream.readBoolean();
      }
    }

    //v38
    {
      if (r.version >= 38) {
        sizeScale = r.stream.readFloat();
      }
    }

    //v39
    {
      if (r.version >= 39) {
        matchesAltitude = r.stream.readBoolean();
      }
    }

    //v41
    {
      if (r.version >= 41) {
        trackTarget = r.stream.readBoolean();
      }
    }

    //v43
    {
      if (r.version >= 43) {
        drawShadow = r.stream.readBoolean();
        trailWidth = r.stream.readFloat();
      }
    }

    //v44
    {
      if (r.version >= 44) {
        effectTimer2 = r.stream.readFloat();
      }
    }

    //v47
    {
      if (r.version >= 47) {
        retargetCooldown = r.stream.readFloat();
      }
    }

    //v48
    {
      if (r.version >= 48) {
        spawnedExplosion = r.stream.readBoolean();
      }
    }

    //v59
    {
      if (r.version >= 59) {
        hasKnockback = r.stream.readBoolean();
        pushForce = r.stream.readFloat();
        pushBase = r.stream.readFloat();
        airDamageMul = r.stream.readFloat();
      }
    }
    //v60
    {
      if (r.version >= 60) {
        groundDamageMul = r.stream.readFloat();
        splitCount = r.stream.readInt();
        spreadAmount = r.stream.readFloat();
        spreadRate = r.stream.readFloat();
      }
    }
    //v62
    {
      // Consumes the placeholder reference written by writeState.
      if (r.version >= 62) {
        r.readRef();
        releaseCount = r.stream.readInt();
        moveSourceWithHit = r.stream.readBoolean();
      }
    }
    //v63
    {
      if (r.version >= 63) {
        customData = CustomSerializer.read(r);
      }
    }

    //v64
    {
      if (r.version >= 64) {
        knockbackMul = r.stream.readFloat();
        velocityMul = r.stream.readFloat();
      }
    }
    //v66
    {
      if (r.version >= 66) {
        ignoresTeam = r.stream.readBoolean();
        piercing = r.stream.readBoolean();
      }
    }
    //v67
    {
      if (r.version >= 67) {
        int effectCount = r.stream.readInt();
        CustomEffectList splashEffects;
        // A count of 0 gives null. A non-zero count whose references all resolve to null gives a
        // list object whose effects field stays null.
        if (effectCount == 0) {
          splashEffects = null;
        } else {
          splashEffects = new CustomEffectList();
          for (int i = 0; i < effectCount; i++) {
            EntityRef entityRef = r.readRef();
            if (entityRef != null) {
              if (splashEffects.effects == null) {
                splashEffects.effects = new EntityList();
              }
              splashEffects.effects.add(CustomResolver.resolve(entityRef));
            }
          }
        }
        this.splashEffects = splashEffects;
      }
    }
    //v68
    {
      if (r.version >= 68) {
        splashMul = r.stream.readFloat();
      }
    }

    super.readState(r);
  }

  @Override
  public final void drawShadowLayer(float delta) {
  }

  @Override
  public final void drawTopLayer(float delta) {
  }

  @Override
  public final boolean drawIcon(float delta) {

    return false;
  }

  /**
   * For example, age 30 with chargeTime 60 gives 0.5. A chargeTime of 0 returns 1 for any
   * non-negative age.
   */
  public final float getChargeProgress() {
    if (age >= chargeTime) {
      return 1;
    } else {
      return age / chargeTime;
    }
  }


  @Override
  public final boolean isInView(Game game) {
    if (game.viewRect.contains((int) posX, (int) posY)) {
      return true;
    } else if ((hasTrail || orbits) && target != null) {
      return (game.viewRect.contains((int) target.posX, (int) target.posY));
    } else {
      return false;
    }
  }

  @Override
  public final boolean draw(float delta) {
    if (!visibleInWorld) {
      return false;
    }

    if (retargetCooldown > 0) {
      return false;
    }

    Game game = Game.getInstance();

    // Screen position; the height is subtracted from y in each branch that draws the body or a
    // line start.
    float drawX = posX - game.viewX;
    float drawY = posY - game.viewY;

    {
      //manually test if the projectile or its target is drawn
      float targetX;
      float targetY;
      float targetZ;
      if (target != null) {
        targetX = target.posX;
        targetY = target.posY;
        targetZ = target.posZ;
      } else {
        targetX = targetPointX;
        targetY = targetPointY;
        targetZ = 0;
      }

      // The fog check runs only until it passes once, after which targetChecked skips it; critical
      // shots skip it from the start. Attached shots also pass when their target or target point
      // is visible.
      if (!targetChecked && !isCritical) {
        boolean foundLink = false;
        if (attached) {
          if (target != null) {
            if (game.map.isVisibleTo(target.posX, target.posY, game.playerTeam)) {
              foundLink = true;
            }
          } else if (hasTargetPoint) {
            if (game.map.isVisibleTo(targetPointX, targetPointY, game.playerTeam)) {
              foundLink = true;
            }
          }
        }
        if (!game.map.isVisibleTo(posX, posY, game.playerTeam)) {
          if (!foundLink) {
            return false;
          }
        }
        targetChecked = true;
      }

      if (orbits) {
        // Beam alpha rises from 60 to 120 with charge; the beam is drawn twice at widths 6 and 3
        // from the shot to the orbit point.
        bluePaint.setAlpha((int) (60 + getChargeProgress() * 60));
        drawX = targetX - game.viewX + targetOffsetX;
        drawY = targetY - targetZ - game.viewY + targetOffsetY;
        bluePaint.setStrokeWidth(6);
        game.graphics.drawLine(posX - game.viewX, posY - game.viewY - posZ, drawX, drawY, bluePaint);
        bluePaint.setStrokeWidth(3);
        game.graphics.drawLine(posX - game.viewX, posY - game.viewY - posZ, drawX, drawY, bluePaint);

        game.graphics.drawCircle(drawX, drawY, 8, bluePaint);
        game.graphics.drawCircle(drawX, drawY, 5, bluePaint);
      } else if (hasTrail) {
        drawX = targetX - game.viewX + targetOffsetX;
        drawY = targetY - targetZ - game.viewY + targetOffsetY;
        // setColor replaces the whole ARGB, so the glow gets half the colour's alpha; for example,
        // alpha 255 becomes 127.
        redPaint.setColor(color);
        redGlowPaint.setColor(color);
        redGlowPaint.setAlpha((int) (redGlowPaint.getAlpha() * 0.5f));
        game.graphics.drawLine(posX - game.viewX, posY - game.viewY - posZ, drawX, drawY, redGlowPaint);
        game.graphics.drawLine(posX - game.viewX, posY - game.viewY - posZ, drawX, drawY, redPaint);
        game.graphics.drawCircle(drawX, drawY, 5, redPaint);
      } else if (zigzag) {
        // Offsets are rerolled every 4 time units, so the bolt flickers between shapes.
        zigzagTimer = MathUtil.decreaseToZero(zigzagTimer, delta);
        if (zigzagOffsets == null) {
          zigzagOffsets = new float[20];
          zigzagTimer = 0;
        }
        if (zigzagTimer == 0) {
          zigzagTimer = 4;
          for (int i = 0; i < zigzagOffsets.length; i++) {
            zigzagOffsets[i] = MathUtil.random(-10, 10);
          }
        }

        float x1 = posX - game.viewX;
        float y1 = posY - game.viewY - posZ;
        float x2 = targetX - game.viewX;
        float y2 = targetY - targetZ - game.viewY;
        float d2 = MathUtil.distance(x1, y1, x2, y2);

        int segments = zigzagOffsets.length;

        // fewer segments for shorter bolts
        if (d2 < 100) {
          segments -= 10;
          segments = MathUtil.nonNegative(segments);
        } else if (d2 < 200) {
          segments -= 5;
          segments = MathUtil.nonNegative(segments);
        }

        float segmentDistance = d2 / (segments - 1);
        float realAngle = MathUtil.angleTo(x1, y1, x2, y2);
        float cos = MathUtil.cos(realAngle);
        float sin = MathUtil.sin(realAngle);

        float previousX = x1;
        float previousY = y1;
        for (int i = 0; i < segments; i++) {
          float offset = zigzagOffsets[i];
          float currentX = x1 + i * cos * segmentDistance;
          float currentY = y1 + i * sin * segmentDistance;

          // Each point except the last is shifted along the perpendicular (-sin, cos), so the bolt
          // always ends exactly on the target.
          if (i != segments - 1) {
            currentX -= sin * offset;
            currentY += cos * offset;
          }

          game.graphics.drawLine(previousX, previousY, currentX, currentY, whiteBluePaint);
          previousX = currentX;
          previousY = currentY;
        }
      } else if (spriteIndex != -1) {
        GameImage s = projectileSprite;

        //default
        int width = 20;
        int height = 20;

        if (spriteSet == 1) {
          s = projectileSpriteLarge;
          width = 60;
          height = 60;
        }
        if (spriteSet == 2) {
          s = projectileSprite2;
          height = 20;
          width = 20;
        }

        // The shadow sprite uses trailSpriteIndex at ground height 0. When customSpriteSheet is
        // set, customSprite supplies the shadow's image and frame size.
        if (trailSpriteIndex != -1 && drawShadow) {
          GameImage shadowImage;
          int shadowWidth;
          int shadowHeight;
          if (customSpriteSheet != null) {
            shadowImage = customSprite;
            shadowWidth = customSprite.frameWidth;
            shadowHeight = customSprite.frameHeight;
          } else {
            shadowHeight = height;
            shadowWidth = width;
            shadowImage = s;
          }
          EffectUtils.drawSprite(shadowImage, drawX, drawY, 0, rotation, size, shadowPaint, shadowWidth, shadowHeight, trailSpriteIndex);
        }

        // A custom sprite overrides the sheet chosen above for the body.
        if (customSprite != null) {
          s = customSprite;
          width = customSprite.frameWidth;
          height = customSprite.frameHeight;
        }

        linePaint.setColor(color);
        EffectUtils.drawSprite(s, drawX, drawY, posZ, rotation, size, linePaint, width, height, spriteIndex);
      } else {
        linePaint.setColor(color);

        // shadow only when above the ground
        if (posZ > 0 && drawShadow) {
          game.graphics.drawCircle(drawX, drawY, size, shadowPaint);
        }

        game.graphics.drawCircle(drawX, drawY - posZ, size, linePaint);

        if (trailWidth > 0) {
          // The halo uses a third of the body colour's alpha.
          linePaint.setAlpha(linePaint.getAlpha() / 3);
          game.graphics.drawCircle(drawX, drawY - posZ, trailWidth, linePaint);
        }
      }
    }
    return true;
  }

  /**
   * Removal is deferred to the next update, which discards the shot before any other processing.
   */
  public final void markForRemoval() {
    removeRequested = true;
  }
}
