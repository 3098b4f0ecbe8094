/*
 * Tests projectile behaviour in isolation: setUp starts the activity, discards every entity the
 * scenario made and places a single team-0 CustomUnit, src, that fires every shot. Helpers create
 * units already reset at a position, and shots that either sit still beside their target or fly
 * free without one, each with a lifetime of 100. run then steps the game tick by tick, so each
 * test can count the ticks before a hit. Hover units start at 120 health and custom units at 100,
 * and targets are reused within a test, so later assertions include damage from earlier shots.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.game.Craters;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.custom.CustomEffectList;
import com.prideto.rts.game.units.custom.CustomProjectileData;
import com.prideto.rts.game.units.custom.CustomResolver;
import com.prideto.rts.game.units.custom.CustomUnit;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.utility.EntityList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class ProjectileTest {
	ActivityController<GameActivity> activity;
	Game game;
	CustomUnit src;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(GameActivity.class).setup();
		game = Game.getInstance();
		// the scenario's units would fire into the tests
		for (Object e : GameEntity.getAllEntities().toArray()) {
			((GameEntity) e).discard();
		}
		// Every shot below names src as its source.
		src = put(new CustomUnit(false), 0, 100, 100);
	}

	static <T extends BaseUnit> T put(T u, int team, float x, float y) {
		u.setTeam(Team.get(team));
		u.posX = x;
		u.posY = y;
		// reset runs last, after the team and position are set.
		u.reset();
		return u;
	}

	static HoverUnit hover(int team, float x, float y) {
		return put(new HoverUnit(false), team, x, y);
	}

	// an unarmed flying enemy
	static CustomUnit flyer(float x, float y) {
		return put(new CustomUnit(false) {
			@Override
			public boolean isFlying() {
				return true;
			}
		}, 1, x, y);
	}

	// a still shot dx left of the target
	Projectile shot(GameUnit target, float dx) {
		// Created at the target's height, so the shot starts dx to the left on the same line as
		// the target.
		Projectile p = Projectile.createWithHeight(src, target.posX - dx, target.posY, target.posZ);
		p.target = target;
		p.lifetime = 100;
		return p;
	}

	// a shot without a target at (x, 60)
	Projectile free(float x) {
		Projectile p = Projectile.createWithHeight(src, x, 60, 0);
		// Without noTarget, a shot with no target is removed on the next update.
		p.noTarget = true;
		p.lifetime = 100;
		return p;
	}

	void run(int ticks) {
		for (int i = 0; i < ticks; i++) {
			game.update(1);
		}
	}

	@Test
	public void splashFallsOffPushesAndGrowsOverTheFade() {
		HoverUnit a = hover(1, 130, 100);
		HoverUnit b = hover(1, 150, 100);
		Projectile p = shot(a, 0);
		p.damage = 10;
		p.areaDamage = 40;
		p.areaRadius = 40;
		p.pushBase = 1;
		p.pushForce = 7;
		p.fadeEnabled = true;
		p.fadeDuration = 10;
		p.fadeTimer = 10;
		// One tick is enough, since the still shot sits on a and hits at once.
		run(1);
		// all the splash once; push 1 + 7 / mass 7 along angle 0
		assertEquals(70, a.health, 0.01);
		assertEquals(2, a.velocityX, 0.01);
		// the reach grows 4 a tick, past b (20 away) on the sixth: 0.6 of 40
		run(4);
		assertEquals(120, b.health, 0);
		run(1);
		// At 20 of 40 the share is 1 - 20/40 + 0.1 = 0.6, so b takes 24 and 120 becomes 96.
		assertEquals(96, b.health, 0.01);
	}

	/**
	 * Fires a still shot on the unit with 40 splash over radius 40, lets options change it, and
	 * runs one tick so it explodes.
	 */
	void burst(GameUnit at, Consumer<Projectile> options) {
		Projectile p = shot(at, 0);
		p.areaDamage = 40;
		p.areaRadius = 40;
		options.accept(p);
		run(1);
	}

	@Test
	public void splashTeamAndAltitudeRules() {
		HoverUnit a = hover(1, 130, 100);
		HoverUnit own = hover(0, 140, 100);
		HoverUnit edge = hover(1, 130, 139);
		CustomUnit air = flyer(120, 100);
		// Enough health that a survives every burst.
		a.health = 1000;
		burst(a, p -> {});
		// 1 - d / 40 + 0.1 of 40, to the own team too; none to flying units
		assertEquals(86, own.health, 0.01);
		assertEquals(115, edge.health, 0.01);
		assertEquals(100, air.health, 0);
		burst(a, p -> {
			p.attacksEnemiesOnly = true;
			p.matchesAltitude = false;
		});
		// Enemies-only spares own, while air, 10 away, now takes 34 and edge takes 5 more, to 110.
		assertEquals(86, own.health, 0.01);
		assertEquals(66, air.health, 0.01);
		// ignoresTeam skips enemies
		burst(a, p -> {
			p.ignoresTeam = true;
			p.areaDamage = -20;
		});
		// Negative splash heals: own gains 0.85 of 20, 17, to 103, while edge, an enemy, stays at
		// 110.
		assertEquals(103, own.health, 0.01);
		assertEquals(110, edge.health, 0.01);
		// a burst 5 or more up hits flying units only
		air.posZ = 10;
		burst(air, p -> {});
		// At its own height the burst hits air for 40, to 26, and passes over the ground units.
		assertEquals(26, air.health, 0.01);
		assertEquals(110, edge.health, 0.01);
		// the air multiplier scales damage to flying units, the ground one not
		burst(air, p -> {
			p.airDamageMul = 0.5f;
			p.groundDamageMul = 3;
		});
		// Half of 40 is 20, so air drops to 6, and the ground multiplier plays no part.
		assertEquals(6, air.health, 0.01);
		// ignoresAirUnits skips them when altitude matching is off
		burst(a, p -> {
			p.matchesAltitude = false;
			p.ignoresAirUnits = true;
		});
		assertEquals(6, air.health, 0.01);
	}

	@Test
	public void retargetingAndProximity() {
		HoverUnit a = hover(1, 150, 100);
		hover(0, 125, 100);
		HoverUnit near = hover(1, 170, 100);
		Projectile p = shot(a, 30);
		p.speed = 1;
		p.trackTarget = true;
		// A tracking shot keeps its living target.
		run(1);
		assertSame(a, p.target);
		a.kill();
		// Once a is dead, the next tick picks a new target.
		run(1);
		// the nearest enemy 15 ahead that the turret may attack
		assertSame(near, p.target);
		// An enemy at 220,200 is nearer the shot than turretTarget but loses to src's own target.
		hover(1, 220, 200);
		HoverUnit turretTarget = hover(1, 150, 110);
		p = shot(near, 0);
		p.posY = 200;
		p.posX = 200;
		p.canRetarget = true;
		run(1);
		// every tick, the turret's target before the one nearer
		assertSame(turretTarget, src.getAttackTarget());
		assertSame(turretTarget, p.target);
		flyer(60, 60);
		// A flying enemy and a carried one lie on the shot's path before own.
		hover(1, 60, 60).transport = src;
		HoverUnit own = hover(0, 90, 60);
		p = free(50);
		p.seeksUnits = true;
		p.proximityRange = 5;
		p.damage = 20;
		p.speed = 5;
		// Six ticks at speed 5 carry it from 50 to 80, and its 20 damage takes own from 120 to
		// 100.
		run(6);
		// past flying and carried units to own: at 80, within 5 + radius 7
		assertEquals(100, own.health, 0);
	}

	@Test
	public void orbitBeamAndHoverTiles() {
		HoverUnit a = hover(1, 150, 100);
		Projectile p = shot(a, 50);
		p.orbits = true;
		p.attached = true;
		p.chargeTime = 60;
		p.damage = 60;
		// Charge fractions 0/60 to 29/60 sum to 435/60, 7.25, each times 60/60 damage a tick.
		run(30);
		// damage / 60 a tick times the charge, 0 to 29/60
		assertEquals(120 - 7.25, a.health, 0.01);
		assertTrue(game.effects.size() > 0);
		HoverUnit b = hover(1, 100, 40);
		p = shot(b, 0);
		// Starting at y -30, the shot crosses tiles before the passable ones where b stands.
		p.posY = -30;
		p.speed = 5;
		p.hitsHover = true;
		p.damage = 10;
		p.areaDamage = 50;
		p.areaRadius = 50;
		run(6);
		// passable tiles start at y 0: no direct damage, 0.3 of the splash
		assertEquals(105, b.health, 0.01);
	}

	/**
	 * Fires a 1-damage still shot the given distance left of the target and reports whether one
	 * tick hurt it; the shot is then discarded so it cannot hit later.
	 */
	boolean hits(GameUnit target, float distance) {
		Projectile p = shot(target, distance);
		p.damage = 1;
		float health = target.health;
		run(1);
		p.discard();
		return target.health < health;
	}

	@Test
	public void hitRadiusOfHoverAndArmouredTargets() {
		HoverUnit hover = hover(1, 100, 200);
		CustomUnit plain = put(new CustomUnit(false), 1, 200, 150);
		CustomUnit armoured = put(new CustomUnit(false), 1, 250, 100);
		hover.radius = plain.radius = armoured.radius = 20;
		armoured.armor = 50;
		// 0.8 of the radius for hover, else 6; 1.1 of it for armour above 10 + damage
		assertTrue(hits(hover, 15));
		assertFalse(hits(hover, 17));
		assertFalse(hits(plain, 7));
		assertTrue(hits(armoured, 21));
		assertFalse(hits(armoured, 23));
	}

	/**
	 * Fires an attached critical shot whose target point is x, 60, and runs one tick.
	 */
	void critical(float x) {
		Projectile p = free(x);
		p.attached = true;
		p.targetPointX = x;
		p.targetPointY = 60;
		p.isCritical = true;
		run(1);
	}

	@Test
	public void parentShotsAndCriticalBursts() {
		Projectile parent = free(200);
		parent.isCritical = true;
		Projectile child = free(196);
		child.parent = parent;
		child.speed = 2;
		// Counts particles beforehand so the critical burst shows as growth.
		int particles = game.particles.size();
		run(1);
		// meeting its parent ends both; a critical one bursts
		assertTrue(parent.isDiscarded() && child.isDiscarded());
		assertTrue(game.particles.size() > particles);
		critical(60);
		critical(70);
		// off the map no marker, but a crater; none within 20 of another
		critical(-50);
		// 60 makes a crater, 70 lies 10 from it and makes none, and -50 makes one off the map,
		// which gives 2.
		assertEquals(2, Craters.list.size());
	}

	@Test
	public void shockwavePushesEnemiesInItsRingOnce() {
		HoverUnit a = hover(1, 150, 100);
		HoverUnit b = hover(1, 150, 110);
		HoverUnit own = hover(0, 145, 100);
		Projectile p = shot(a, 0);
		p.spawnedExplosion = true;
		p.damage = 10;
		p.areaDamage = 100;
		p.areaRadius = 20;
		run(1);
		// the splash passes over the shockwave
		assertEquals(10 + 100 + 60 + 85, src.damageDealt, 0.01);
		run(1);
		// 3 * (1 - d / 15) / mass 7 * 10 outward, to enemies
		assertEquals(30 / 7f, a.velocityX, 0.01);
		assertEquals(10 / 7f, b.velocityY, 0.01);
		assertEquals(0, own.velocityX, 0);
		// and leaves
		assertEquals(4, GameUnit.allUnits.size());
	}

	@Test
	public void hitReleasesCarriedUnitsAndCustomDataSurvivesARestart() {
		HoverUnit first = hover(0, 100, 100);
		HoverUnit last = hover(0, 100, 100);
		// Loads both units by hand, setting both sides of the link.
		for (HoverUnit u : new HoverUnit[]{first, last}) {
			u.transport = src;
			src.transportedUnits.add(u);
		}
		Projectile p = shot(hover(1, 100, 250), 0);
		// Releasing one takes the last loaded, which takes the shot's angle; with
		// moveSourceWithHit the carrier also goes to the hit point.
		p.releaseCount = 1;
		p.moveSourceWithHit = true;
		p.angle = 45;
		GameActivityTest.play(0.5);
		assertNull(last.transport);
		assertEquals(250, last.posY, 0);
		assertEquals(45, last.angle, 0);
		assertSame(src, first.transport);
		assertEquals(250, src.posY, 0);
		p = shot(hover(1, 200, 200), 100);
		p.customData = new CustomProjectileData();
		p.customData.ref = EntityRef.get("data");
		p.splashEffects = new CustomEffectList();
		p.splashEffects.effects = new EntityList();
		p.splashEffects.effects.add(CustomResolver.resolve(EntityRef.get("fx")));
		// Recreating the activity rebuilds the game, after which the shot's custom data, its
		// splash effects and the carrier's link to its cargo are checked again.
		activity.recreate();
		p = (Projectile) Projectile.activeProjectiles.get(0);
		assertEquals("data", p.customData.ref.name);
		assertSame(CustomResolver.resolve(EntityRef.get("fx")), p.splashEffects.effects.get(0));
		CustomUnit carrier = (CustomUnit) p.source;
		assertSame(carrier, ((GameUnit) carrier.transportedUnits.get(0)).transport);
	}

	@Test
	public void impactListenersAndSplashEffects() {
		HoverUnit a = hover(1, 130, 100);
		ArrayList<Object> calls = new ArrayList<>();
		Projectile p = shot(a, 28);
		p.speed = 2;
		// The impact and ground listeners record their last argument and the unit listener records
		// "unit", so the list shows which fired and with what.
		p.impactListener = (x, y, z, angle, e) -> calls.add(e);
		p.groundHitListener = (x, y, z, angle, e) -> calls.add(e);
		p.unitHitListener = (x, y, z, angle, e) -> calls.add("unit");
		p.splashEffects = new CustomEffectList();
		p.splashEffects.effects = new EntityList();
		p.splashEffects.effects.add(CustomResolver.resolve(EntityRef.get("fx")));
		run(13);
		// every 7 ticks in flight; the ground listener at armour 0
		assertEquals("[" + p + ", " + a + "]", calls.toString());
		// listeners replace the hit effects: only the splash effect is made
		assertEquals(1, game.effects.size());
	}

	@Test
	public void lifetimeRemovalAndKillStats() {
		Projectile p = free(50);
		p.lifetime = 3;
		free(50).markForRemoval();
		// no target and not noTarget
		Projectile.createWithHeight(src, 50, 50, 0);
		// p lives 3 ticks, while the marked shot and the one with no target go on the first
		// update, leaving only p.
		run(1);
		assertEquals(1, Projectile.activeProjectiles.size());
		run(2);
		assertEquals(0, Projectile.activeProjectiles.size());
		HoverUnit a = hover(1, 150, 100);
		Projectile marked = shot(a, 0);
		marked.damage = 50;
		marked.markForRemoval();
		run(1);
		// The marked shot is removed before it can hit, so a keeps its 120.
		assertEquals("a removed shot hit", 120, a.health, 0);
		a.health = 10;
		shot(a, 0).damage = 50;
		shot(a, 0).damage = 50;
		// Two 50-damage shots reach a at 10 health on the same tick: the first kills it, so src
		// gets one kill and team 1 one loss.
		run(1);
		// the second shot finds a wreck
		assertEquals(1, src.kills);
		assertEquals(1, game.stats.getTeamStats(0).unitsKilled);
		assertEquals(1, game.stats.getTeamStats(1).unitsLost);
	}
}
