/*
 * Starts the real GameActivity under Robolectric and supplies the helpers the other tests share.
 * start builds and sets up the activity, which creates the scenario and the game loop; play runs
 * the main looper for a span of time so the loop ticks as it would on a device; find picks a unit
 * of a type and team from GameUnit.allUnits. Its own test checks that both teams are placed and
 * that the loop runs.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.air.AirShip;
import com.prideto.rts.gameFramework.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	static GameActivity start() {
		return Robolectric.buildActivity(GameActivity.class).setup().get();
	}

	static void play(double seconds) {
		// Idling the main looper runs the loop's posted callbacks as time passes, so the number of
		// ticks follows from the duration given.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/**
	 * Returns the first match in allUnits order, or fails the test if there is none.
	 */
	static <T extends GameUnit> T find(Class<T> type, int team) {
		for (GameUnit unit : GameUnit.allUnits) {
			if (type.isInstance(unit) && unit.team.id == team) {
				return type.cast(unit);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " of team " + team);
	}

	@Test
	public void startPlacesBothTeamsAndRunsTheLoop() {
		start();
		AirShip ship = find(AirShip.class, 0);
		find(AirShip.class, 1);
		assertEquals(0, ship.posZ, 0);
		play(1);
		// about 60 updates a second, and the ship climbs 0.3 an update toward 20
		int tick = Game.getInstance().tick;
		assertTrue("ticks " + tick, tick >= 55 && tick <= 65);
		assertEquals(tick * 0.3f, ship.posZ, 0.01);
		play(1);
		// After two seconds the ship would have passed 20 at 0.3 a tick, and it is held there.
		assertEquals(20, ship.posZ, 0.01);
	}
}
