/*
 * Exercises the dropship's cargo rules in the running scenario that start() builds, where the
 * team-0 dropship begins with two hover units aboard. Each test drives the shared Game singleton
 * with run, so timings are counted in updates of 1. Units are created with UnitsTest.place and
 * found through GameUnit.allUnits, whose order the tests rely on. The tests cover which units may
 * board, how carried units are hidden from taps and updates, the timed drop behind the ship with
 * its fallback points, and what happens to cargo when the carrier dies or is removed.
 */
package com.prideto.rts;

import static com.prideto.rts.GameActivityTest.find;
import static com.prideto.rts.GameActivityTest.start;
import static com.prideto.rts.UnitsTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.air.AirShip;
import com.prideto.rts.game.units.air.Dropship;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.game.units.naval.ScoutShip;
import com.prideto.rts.gameFramework.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CargoTest {
	/**
	 * Advances the game by a fixed number of updates of 1 each, so 30 calls make one unload step
	 * in the tests below.
	 */
	static void run(int ticks) {
		for (int i = 0; i < ticks; i++) {
			Game.getInstance().update(1);
		}
	}

	@Test
	public void dropshipLoadsUpToFourLoadableUnits() {
		start();
		Dropship dropship = find(Dropship.class, 0);
		HoverUnit third = place(new HoverUnit(false), 0, 100, 60);
		// Taking the unit out of allUnits shows that loadUnit adds it back.
		GameUnit.allUnits.remove(third);
		assertTrue(dropship.loadUnit(third));
		assertTrue("joins the game's units", GameUnit.allUnits.contains(third));
		assertSame(dropship, third.transport);
		// A second load of the same unit fails, so the hold never holds a unit twice.
		assertFalse("already aboard", dropship.loadUnit(third));
		assertFalse("never itself", dropship.canLoad(dropship));
		assertFalse("flying", dropship.canLoad(place(new AirShip(false), 0, 100, 60)));
		assertFalse("naval", dropship.canLoad(place(new ScoutShip(false), 0, 100, 260)));
		assertFalse("a transport", dropship.canLoad(place(new Dropship(false), 0, 150, 60)));
		HoverUnit dead = place(new HoverUnit(false), 0, 100, 80);
		dead.applyDamage(null, 500, null);
		assertFalse("dead", dropship.canLoad(dead));
		HoverUnit fourth = place(new HoverUnit(false), 0, 100, 100);
		// While the unload order is on, loading is refused until the order is stopped again.
		dropship.onCommand(Dropship.unloadAction, false);
		assertFalse("not while unloading", dropship.canLoad(fourth));
		dropship.onCommand(Dropship.stopUnloadAction, false);
		assertTrue(dropship.loadUnit(fourth));
		// The scenario's two units plus third and fourth make 4, which fills the hold, so a fifth
		// is refused.
		assertEquals(4, dropship.getCargoUsed());
		assertFalse("full", dropship.canLoad(place(new HoverUnit(false), 0, 120, 100)));
	}

	@Test
	public void carriedUnitsAreHiddenUntilDroppedBehindTheShip() {
		GameActivity activity = start();
		Game game = Game.getInstance();
		game.damageDisabled = true;
		Dropship dropship = find(Dropship.class, 0);
		// Index 2 is the second unit the scenario loaded, which is the first to leave.
		HoverUnit last = (HoverUnit) GameUnit.allUnits.get(2);
		float x = last.posX;
		// Tapping on a carried unit still selects the dropship, since carried units cannot be
		// selected.
		UnitsTest.tap(activity, last.posX, last.posY);
		assertSame("not selectable", dropship, game.selectedUnit);
		run(40);
		// Forty ticks leave the carried unit's x unchanged, so cargo is not updated while aboard.
		assertEquals("not updated", x, last.posX, 0);
		dropship.onCommand(Dropship.unloadAction, false);
		// Each unit needs 30 ticks to leave: after 29 it is still carried, and the 30th drops it.
		run(29);
		assertSame(dropship, last.transport);
		run(1);
		// the last loaded leaves first, 9 behind and 7 to the side
		assertNull(last.transport);
		assertEquals(dropship.posX - 9, last.posX, 0.01f);
		assertEquals(dropship.posY - 7, last.posY, 0.01f);
		assertEquals(dropship.angle + 180, last.angle, 0.01f);
		assertSame(dropship, last.host);
		// Thirty more ticks drop the first unit on the opposite side, 7 the other way, and the
		// empty hold ends the unload order.
		run(30);
		HoverUnit first = (HoverUnit) GameUnit.allUnits.get(1);
		assertEquals(dropship.posY + 7, first.posY, 0.01f);
		assertFalse("off after the last one", dropship.isUnloading());
		UnitsTest.tap(activity, first.posX, first.posY);
		assertSame(first, game.selectedUnit);
	}

	// A unit that blocks one drop point only.
	static void block(float x, float y) {
		// A radius of 2 lets the blocker cover one drop point without reaching the next, 10 away.
		place(new HoverUnit(false), 0, x, y).radius = 2;
	}

	@Test
	public void blockedDropPointsAreTriedInTurnThenTheUnitStays() {
		start();
		Game game = Game.getInstance();
		game.damageDisabled = true;
		Dropship dropship = find(Dropship.class, 0);
		HoverUnit last = (HoverUnit) GameUnit.allUnits.get(2);
		float x = dropship.posX - 9;
		float y = dropship.posY - 7;
		// Blocking the first two points for the last unit makes it land on the third, 10 to the
		// left of the first.
		block(x, y);
		block(x + 10, y);
		dropship.onCommand(Dropship.unloadAction, false);
		run(30);
		assertEquals(x - 10, last.posX, 0.01f);
		assertEquals(y, last.posY, 0.01f);
		// the next one goes to the other side, where all five points are taken
		float[][] points = {{0, 0}, {10, 0}, {-10, 0}, {-20, 10}, {-20, -10}};
		for (float[] p : points) {
			block(x + p[0], y + 14 + p[1]);
		}
		run(30);
		assertEquals("all five blocked: back aboard", 1, dropship.getCargoCount());
		assertTrue(dropship.isUnloading());
		// Moving the ship means no drop happens during these 60 ticks, so the count stays at 1.
		dropship.moveTo(200, 60);
		run(60);
		assertEquals("only while landed and stopped", 1, dropship.getCargoCount());
	}

	@Test
	public void cargoDoesNotSurviveTheCarrier() {
		start();
		Dropship dropship = find(Dropship.class, 0);
		HoverUnit hover = (HoverUnit) GameUnit.allUnits.get(1);
		// Killing the carrier releases its cargo at once at the drop point, and the released unit
		// dies on the next update.
		dropship.applyDamage(null, 1000, null);
		assertNull(hover.transport);
		assertEquals(dropship.posX - 9, hover.posX, 0.01f);
		run(1);
		assertTrue(hover.dead);
		Dropship other = place(new Dropship(false), 0, 200, 60);
		HoverUnit carried = place(new HoverUnit(false), 0, 200, 60);
		other.loadUnit(carried);
		// Removing the carrier without killing it has the same effect on its cargo.
		other.onRemove();
		assertTrue(other.isDiscarded());
		assertNull(carried.transport);
		run(1);
		assertTrue(carried.dead);
	}
}
