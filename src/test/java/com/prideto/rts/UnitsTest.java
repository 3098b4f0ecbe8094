/*
 * Robolectric tests of unit behaviour in a started game: tap selection and move orders, battles
 * and wrecks, targeting rules, firing rate, terrain limits, damage and healing, aircraft climbing
 * and landing, and wrecks sinking. tap sends one ACTION_UP to the activity's view. order taps a
 * unit and then a destination. place sets a new unit's team and position and resets it. Most tests
 * set damageDisabled so units live while their motion is measured. Time advances either in seconds
 * with play or one tick at a time with game.update(1).
 */
package com.prideto.rts;

import static com.prideto.rts.GameActivityTest.find;
import static com.prideto.rts.GameActivityTest.play;
import static com.prideto.rts.GameActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.TurretUnit;
import com.prideto.rts.game.units.air.AirShip;
import com.prideto.rts.game.units.air.AmphibiousJet;
import com.prideto.rts.game.units.air.Dropship;
import com.prideto.rts.game.units.air.Gunship;
import com.prideto.rts.game.units.air.Helicopter;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.game.units.naval.AttackSubmarine;
import com.prideto.rts.game.units.naval.ScoutShip;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.UnitStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitsTest {
	static void tap(GameActivity activity, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Only an ACTION_UP is sent, with no preceding down; the assertSame in order shows that
		// alone selects a unit.
		activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	// Selects the player's unit by a tap on it, then sends it to x, y by a tap there.
	static void order(GameActivity activity, GameUnit unit, float x, float y) {
		// Subtracts the unit's height so the tap lands at posY - posZ for an airborne unit. A
		// negative height is clamped to zero, so a dived submarine is tapped at its map position.
		tap(activity, unit.posX, unit.posY - Math.max(unit.posZ, 0));
		assertSame(unit, Game.getInstance().selectedUnit);
		tap(activity, x, y);
	}

	static <T extends BaseUnit> T place(T unit, int team, float x, float y) {
		unit.setTeam(Team.get(team));
		unit.posX = x;
		unit.posY = y;
		// reset is called last, once team and position are final.
		unit.reset();
		return unit;
	}

	@Test
	public void tapsSelectAUnitAndSendItThere() {
		GameActivity activity = start();
		Game game = Game.getInstance();
		game.damageDisabled = true;
		// types and targets are parallel arrays: the i-th type goes to the i-th point, e.g. the
		// Dropship to (30, 20) and the AttackSubmarine to (120, 250).
		Class<?>[] types = {Dropship.class, AirShip.class, Gunship.class, Helicopter.class, AmphibiousJet.class, ScoutShip.class, AttackSubmarine.class};
		float[][] targets = {{30, 20}, {300, 20}, {240, 30}, {20, 170}, {300, 200}, {300, 340}, {120, 250}};
		play(1.5);
		for (int i = 0; i < types.length; i++) {
			order(activity, find(types[i].asSubclass(BaseUnit.class), 0), targets[i][0], targets[i][1]);
		}
		// Thirty seconds for all seven to arrive. Each must end within 0.5 of its point and no
		// longer be moving.
		play(30);
		for (int i = 0; i < types.length; i++) {
			TurretUnit unit = find(types[i].asSubclass(TurretUnit.class), 0);
			assertEquals(types[i].getSimpleName(), targets[i][0], unit.posX, 0.5f);
			assertEquals(types[i].getSimpleName(), targets[i][1], unit.posY, 0.5f);
			assertFalse(unit.isMoving());
		}
	}

	@Test
	public void bothTeamsFightAndLeaveWrecks() {
		start();
		Game game = Game.getInstance();
		play(10);
		UnitStats player = game.stats.getTeamStats(0);
		UnitStats enemy = game.stats.getTeamStats(1);
		assertTrue(player.unitsKilled > 0 && player.unitsLost > 0);
		// Kills by the player must equal the enemy's losses, so each death is counted on both
		// sides.
		assertEquals(player.unitsKilled, enemy.unitsLost);
		ScoutShip wreck = find(ScoutShip.class, 1);
		assertTrue(wreck.dead);
		assertFalse(wreck.selectable);
		assertEquals(0, wreck.layer);
		// A dead ScoutShip ends on layer 0 at height -10 and can no longer be selected.
		assertEquals(-10, wreck.posZ, 0);
		assertTrue(find(ScoutShip.class, 0).kills + find(ScoutShip.class, 1).kills > 0);
	}

	@Test
	public void targetsNeedTheRightWeaponsAndRange() {
		start();
		AirShip ship = place(new AirShip(false), 0, 100, 100);
		Gunship air = place(new Gunship(false), 1, 120, 100);
		HoverUnit ground = place(new HoverUnit(false), 1, 150, 100);
		Dropship dropship = place(new Dropship(false), 0, 100, 120);
		// Positions are all on y 100, so distance is the difference in x.
		assertFalse("air ship cannot attack air", ship.canAttack(air, true));
		assertTrue(ship.canAttack(ground, true));
		// With false, range counts: this target is 70 away and fails, while the ground unit 50
		// away passes on the next line.
		assertFalse("in range 60 only", ship.canAttack(place(new HoverUnit(false), 1, 170, 100), false));
		assertTrue(ship.canAttack(ground, false));
		assertFalse("dropship cannot shoot ground", dropship.canAttack(ground, true));
		assertTrue(dropship.canAttack(air, true));
		assertFalse("no friendly fire", ship.canAttack(dropship, true));
		// The same ground unit stops being a target once it has a transport.
		ground.transport = dropship;
		assertFalse("carried units are no targets", ship.canAttack(ground, true));
	}

	@Test
	public void weaponsAimThenFireAtTheirRate() {
		start();
		Game game = Game.getInstance();
		game.damageDisabled = true;
		AirShip ship = place(new AirShip(false), 0, 60, 40);
		HoverUnit target = place(new HoverUnit(false), 1, 60, 80);
		int shots = 0;
		// A projectile with age 0 was created this tick, so each shot is counted once. Worked:
		// turning 90 degrees at 4 a tick takes about 23 ticks, leaving about 177. Shots 60 / 3.7 ≈
		// 16.2 ticks apart give about 11, hence the window of 10 to 12.
		for (int tick = 0; tick < 200; tick++) {
			game.update(1);
			for (Object p : Projectile.activeProjectiles) {
				if (((Projectile) p).source == ship && ((Projectile) p).age == 0) {
					shots++;
				}
			}
		}
		assertSame(target, ship.getAttackTarget());
		// The target is straight below (y 40 to 80), so the weapon ends aimed at 90 degrees.
		assertEquals(90, ship.weapons[0].aimAngle, 0.01f);
		// 60 / 3.7 ticks apart, after turning 90 degrees at 4 a tick
		assertTrue("shots " + shots, shots >= 10 && shots <= 12);
	}

	@Test
	public void movesStopAtTilesTheUnitMayNotUseAndBrakeOnArrival() {
		start();
		Game game = Game.getInstance();
		game.damageDisabled = true;
		// The ship starts on water and is sent toward y 100. It must stop still on water, short of
		// y 190.
		ScoutShip ship = place(new ScoutShip(false), 0, 100, 250);
		ship.moveTo(100, 100);
		HoverUnit hover = place(new HoverUnit(false), 0, 100, 150);
		hover.moveTo(100, 250);
		// Tracks the largest y the hover unit reaches on its way to 250, so any overshoot past
		// 250.01 fails even if it settles back.
		float farthest = 0;
		for (int tick = 0; tick < 600; tick++) {
			game.update(1);
			farthest = Math.max(farthest, hover.posY);
		}
		assertTrue("on water", game.map.isWater(ship.posX, ship.posY));
		assertTrue(ship.posY < 190);
		assertFalse(ship.isMoving());
		assertEquals(250, hover.posY, 0.5f);
		assertTrue("no overshoot", farthest <= 250.01f);
	}

	@Test
	public void unitsStoppedAtTheShoreOrEdgeTakeLaterOrders() {
		GameActivity activity = start();
		Game game = Game.getInstance();
		game.damageDisabled = true;
		play(1.5);
		Class<?>[] types = {ScoutShip.class, Gunship.class};
		// Each row holds two destinations as x, y, x, y. Only the second is checked, so the unit
		// must obey a later order after the first one ends wherever it stopped.
		float[][] targets = {{80, 100, 250, 250}, {160, 400, 160, 100}};
		for (int i = 0; i < types.length; i++) {
			TurretUnit unit = find(types[i].asSubclass(TurretUnit.class), 0);
			for (int j = 0; j < 4; j += 2) {
				order(activity, unit, targets[i][j], targets[i][j + 1]);
				play(20);
				assertFalse(unit.isMoving());
			}
			assertEquals(types[i].getSimpleName(), targets[i][2], unit.posX, 0.5f);
			assertEquals(types[i].getSimpleName(), targets[i][3], unit.posY, 0.5f);
		}
	}

	@Test
	public void damageKillsAtZeroAndHealStopsAtMaximum() {
		start();
		Gunship gunship = place(new Gunship(false), 0, 100, 100);
		// applyDamage returns the damage dealt, 100 here. Healing 500 then caps health at 260.
		assertEquals(100, gunship.applyDamage(null, 100, null), 0);
		gunship.heal(500, null);
		assertEquals(260, gunship.health, 0);
		// Damage equal to the full 260 kills. The wreck stays in GameUnit.allUnits but can no
		// longer be selected.
		gunship.applyDamage(null, 260, null);
		assertTrue(gunship.dead);
		assertFalse(gunship.selectable);
		assertTrue("the wreck stays", GameUnit.allUnits.contains(gunship));
		HoverUnit hover = place(new HoverUnit(false), 0, 60, 60);
		// Health set below zero with no damage call. The next update alone must mark the unit
		// dead.
		hover.health = -1;
		Game.getInstance().update(1);
		assertTrue(hover.dead);
	}

	@Test
	public void aircraftClimbBeforeTheyMoveAndLand() {
		start();
		Game game = Game.getInstance();
		game.damageDisabled = true;
		Helicopter helicopter = new Helicopter(false);
		helicopter.setTeam(Team.get(0));
		helicopter.posX = 100;
		helicopter.posY = 40;
		helicopter.moveTo(200, 40);
		Dropship dropship = find(Dropship.class, 0);
		dropship.moveTo(100, 40);
		// After 80 ticks the helicopter has neither risen nor moved from x 100, while the dropship
		// is already flying on layer 5.
		for (int tick = 0; tick < 80; tick++) {
			game.update(1);
		}
		// the rotor spins up first
		assertEquals(0, helicopter.posZ, 0);
		assertEquals(100, helicopter.posX, 0);
		assertTrue(dropship.isFlying());
		assertEquals(5, dropship.layer);
		// 600 more ticks. The helicopter reaches x 200 and holds about 20 high, with 1.6 allowed
		// for its height moving. The dropship lands at height 2 on layer 2.
		for (int tick = 0; tick < 600; tick++) {
			game.update(1);
		}
		assertEquals(200, helicopter.posX, 0.5f);
		assertEquals(20, helicopter.posZ, 1.6f);
		assertEquals("landed once stopped over ground", 2, dropship.posZ, 0.01f);
		assertEquals(2, dropship.layer);
	}

	@Test
	public void wrecksFallAndSinkOverWaterAndStayOnLand() {
		start();
		Game game = Game.getInstance();
		AirShip overLand = place(new AirShip(false), 0, 40, 40);
		AirShip overWater = place(new AirShip(false), 0, 40, 300);
		AttackSubmarine sub = find(AttackSubmarine.class, 0);
		for (int tick = 0; tick < 70; tick++) {
			game.update(1);
		}
		overLand.applyDamage(null, 1000, null);
		overWater.applyDamage(null, 1000, null);
		sub.applyDamage(null, 1000, null);
		// Effects are counted right after the three killing blows and must already exist.
		int effects = game.effects.size();
		for (int tick = 0; tick < 600; tick++) {
			game.update(1);
		}
		// The wreck over land settles at 0. The one over water and the submarine sink to -10 or
		// below, and the sunk airship still has an image.
		assertEquals(0, overLand.posZ, 0);
		assertTrue(overWater.posZ <= -10);
		assertTrue(sub.posZ <= -10);
		assertNotNull(overWater.getImage());
		assertTrue(effects > 0);
	}
}
