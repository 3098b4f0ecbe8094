/*
 * Drives unit orders through the real action buttons of GameActivity, where tapping a unit fills
 * actionRow with its command buttons. The tests advance the main looper with play rather than
 * calling update, so timings are in seconds of the game loop. They read button labels, tooltips
 * and enabled states to check that each order's state is shown. They cover the dropship's unload,
 * the amphibious jet's landing and flight, the submarine's surfacing and diving, and the kills,
 * losses and attack warning in the status line.
 */
package com.prideto.rts;

import static com.prideto.rts.GameActivityTest.find;
import static com.prideto.rts.GameActivityTest.play;
import static com.prideto.rts.GameActivityTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.Button;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.air.AmphibiousJet;
import com.prideto.rts.game.units.air.Dropship;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.game.units.naval.AttackSubmarine;
import com.prideto.rts.gameFramework.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommandsTest {
	/**
	 * Taps where the unit is drawn, raised by its height when above ground, then runs the looper
	 * 0.1 s so the action row is rebuilt before the button is read.
	 */
	static Button select(GameActivity activity, GameUnit unit, int button) {
		// A unit under water, with a negative posZ, is tapped at its ground position.
		UnitsTest.tap(activity, unit.posX, unit.posY - Math.max(unit.posZ, 0));
		play(0.1);
		return (Button) activity.actionRow.getChildAt(button);
	}

	@Test
	public void dropshipUnloadsItsHoverUnitsOneByOne() {
		GameActivity activity = start();
		Game.getInstance().damageDisabled = true;
		Dropship dropship = find(Dropship.class, 0);
		play(0.5);
		Button unload = select(activity, dropship, 0);
		Button cancel = (Button) activity.actionRow.getChildAt(1);
		// The label counts the units aboard, starting from the scenario's two.
		assertEquals("Unload 2", unload.getText().toString());
		assertEquals("-Will unload all units when stopped", unload.getTooltipText());
		assertTrue(unload.isEnabled());
		assertFalse(cancel.isEnabled());
		unload.performClick();
		// The short pause lets the buttons refresh after the click.
		play(0.1);
		assertTrue(cancel.isEnabled());
		assertFalse(unload.isEnabled());
		// Each half second drops one more unit, and the label counts down to 0.
		play(0.5);
		assertEquals("Unload 1", unload.getText().toString());
		HoverUnit first = find(HoverUnit.class, 0);
		play(0.5);
		assertEquals("Unload 0", unload.getText().toString());
		// With the hold empty, cancel is disabled again since the unload order has ended.
		assertFalse(cancel.isEnabled());
		for (GameUnit unit : GameUnit.allUnits) {
			if (unit instanceof HoverUnit) {
				assertEquals(null, unit.transport);
				assertEquals(180, unit.angle, 0.01f);
			}
		}
		assertEquals(dropship.posX - 9, first.posX, 0.01f);
	}

	@Test
	public void jetLandsOnWaterAndFliesAgain() {
		GameActivity activity = start();
		Game.getInstance().damageDisabled = true;
		AmphibiousJet jet = find(AmphibiousJet.class, 0);
		play(1);
		Button fly = select(activity, jet, 0);
		Button land = (Button) activity.actionRow.getChildAt(1);
		assertEquals("Fly", fly.getText().toString());
		assertFalse(fly.isEnabled());
		land.performClick();
		// Once landed the jet sits at height -8 on layer 1, and only then is flying enabled.
		play(6);
		assertEquals(-8, jet.posZ, 0.01f);
		assertEquals(1, jet.layer);
		assertTrue(fly.isEnabled());
		fly.performClick();
		play(4);
		// Four seconds of climbing put it above 15 and back on the air layer 5.
		assertTrue(jet.posZ > 15);
		assertEquals(5, jet.layer);
	}

	@Test
	public void submarineSurfacesAndDives() {
		GameActivity activity = start();
		Game.getInstance().damageDisabled = true;
		AttackSubmarine sub = find(AttackSubmarine.class, 0);
		play(3);
		assertTrue(sub.isSubmerged());
		Button surface = select(activity, sub, 0);
		Button dive = (Button) activity.actionRow.getChildAt(1);
		assertEquals("Surface", surface.getText().toString());
		// The submarine starts submerged, so diving is disabled and surfacing is the order on
		// offer.
		assertFalse(dive.isEnabled());
		surface.performClick();
		play(4);
		// Surfaced at height 1 it moves to layer 2; diving returns it to -8 and layer 1.
		assertEquals(1, sub.posZ, 0.01f);
		assertEquals(2, sub.layer);
		dive.performClick();
		play(4);
		assertEquals(-8, sub.posZ, 0.01f);
		assertEquals(1, sub.layer);
	}

	@Test
	public void statusLineCountsKillsAndWarnsOfAttack() {
		GameActivity activity = start();
		assertEquals("Kills 0  Losses 0", activity.status.getText().toString());
		play(10);
		String status = activity.status.getText().toString();
		// The pattern requires at least one kill after ten seconds of fighting.
		assertTrue(status, status.matches("Kills [1-9]\\d*  Losses \\d+.*"));
		Game game = Game.getInstance();
		// Reporting damage to a player unit adds the attack warning, which is gone again within
		// 3.5 seconds.
		game.onPlayerUnitDamaged(find(Dropship.class, 0), 1);
		play(0.1);
		assertTrue(activity.status.getText().toString().endsWith("Under attack"));
		play(3.5);
		assertFalse(activity.status.getText().toString().endsWith("Under attack"));
	}
}
