/*
 * Checks that game state written with DataWriter survives a recreated activity byte for byte, and
 * that states from older format versions still read, with their missing fields left at
 * fresh-object values. write turns a Game or a GameEntity into bytes. readAs builds an older
 * stream by cutting a span out of the current bytes, then reads it at that version after
 * registering linked entities by id. Units of a running game are reached through
 * GameActivityTest.find and moved on with play.
 */
package com.prideto.rts;

import static com.prideto.rts.GameActivityTest.find;
import static com.prideto.rts.GameActivityTest.play;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;
import static org.robolectric.util.ReflectionHelpers.setField;

import android.os.Looper;

import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.air.AirShip;
import com.prideto.rts.game.units.air.AmphibiousJet;
import com.prideto.rts.game.units.air.Dropship;
import com.prideto.rts.game.units.air.Gunship;
import com.prideto.rts.game.units.air.Helicopter;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.game.units.naval.AttackSubmarine;
import com.prideto.rts.game.units.naval.ScoutShip;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	/**
	 * Serialises o to memory. Anything that is neither a Game nor a GameEntity fails with a
	 * ClassCastException in the else branch.
	 */
	static byte[] write(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataWriter out = new DataWriter(new DataOutputStream(bytes));
		if (o instanceof Game) {
			((Game) o).writeState(out);
		} else {
			((GameEntity) o).writeState(out);
		}
		return bytes.toByteArray();
	}

	// The state written now, read as an older version: the bytes from cut to resume are what it lacked.
	static <T extends GameEntity> T readAs(T written, T read, int version, int cut, int resume, GameEntity... links) throws IOException {
		// cut and resume are byte offsets into the current layout. With cut == resume nothing is
		// removed. A span that does not match what the given version lacked makes every later
		// field misaligned.
		byte[] b = write(written);
		ByteArrayOutputStream old = new ByteArrayOutputStream();
		old.write(b, 0, cut);
		old.write(b, resume, b.length - resume);
		// The version given to the reader is what lets readState expect the older layout. The same
		// bytes read at another version would be misread.
		DataReader in = new DataReader(new DataInputStream(new ByteArrayInputStream(old.toByteArray())), version);
		// Linked entities go into in.entities by id before reading, so stored ids resolve to these
		// very objects, as the assertSame checks require. An id with no entry is how the version-6
		// case gets a null source.
		for (GameEntity e : links) {
			in.entities.put(e.id, e);
		}
		read.readState(in);
		return read;
	}

	@Test
	public void recreatedActivityGoesOnWithTheSameGame() throws IOException {
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
		Dropship dropship = find(Dropship.class, 0);
		dropship.onCommand(Dropship.unloadAction, false);
		find(AmphibiousJet.class, 0).onCommand(AmphibiousJet.wingsDown, false);
		find(ScoutShip.class, 0).moveTo(150, 420);
		find(ScoutShip.class, 1).kill();
		Game.getInstance().selectedUnit = dropship;
		// one unit dropped, one still carried; the jet has landed, the submarine dived
		for (int i = 0; i < 40 && dropship.getCargoCount() > 1; i++) {
			play(0.05);
		}
		find(Gunship.class, 1).fireWeapon(dropship, 0);
		play(0.05);
		// Runs pending main-looper tasks so nothing queued is still outstanding when the snapshot
		// is written.
		shadowOf(Looper.getMainLooper()).idle();
		int shots = Projectile.activeProjectiles.size();
		assertTrue(shots > 0);
		byte[] saved = write(Game.getInstance());

		// recreate tears the activity down and builds it again. The new Dropship is a different
		// object, yet rewriting the game gives the same bytes, so everything written was restored.
		controller.recreate();
		assertNotSame(dropship, find(Dropship.class, 0));
		assertArrayEquals(saved, write(Game.getInstance()));
		assertEquals(shots, Projectile.activeProjectiles.size());
		dropship = find(Dropship.class, 0);
		assertSame(dropship, Game.getInstance().selectedUnit);
		assertTrue(dropship.isUnloading());
		int carried = 0;
		// Exactly one hover unit may still have a transport, and it must point at the rebuilt
		// dropship rather than the old one.
		for (GameUnit unit : GameUnit.allUnits) {
			if (unit instanceof HoverUnit && unit.transport != null) {
				assertSame(dropship, unit.transport);
				carried++;
			}
		}
		assertEquals(1, carried);
		BaseUnit wreck = find(ScoutShip.class, 1);
		assertSame(wreck.getImage(), wreck.sprite);
		// rebuilt from the height: landed and dived, so no splash on the next update
		assertFalse(getField(find(AmphibiousJet.class, 0), "wasFlying"));
		assertFalse(getField(find(AttackSubmarine.class, 0), "wasSubmerged"));

		// 1.5 seconds more must let the restored dropship finish: cargo empty and unloading off.
		play(1.5);
		assertEquals(0, dropship.getCargoCount());
		assertFalse(dropship.isUnloading());
	}

	@Test
	public void olderUnitStatesLackTheirNewerFields() throws IOException {
		GameActivityTest.start();
		Helicopter heli = new Helicopter(false);
		heli.posX = 77;
		setField(heli, "bobAngle", 40f);
		// before 9: neither bobAngle nor rotorSpeed, and the rotor runs at 0.5 at once
		Helicopter oldHeli = readAs(heli, new Helicopter(false), 8, 0, 8);
		assertEquals(0.5f, (float) getField(oldHeli, "rotorSpeed"), 0);
		assertEquals(0, (float) getField(oldHeli, "bobAngle"), 0);
		assertEquals(77, oldHeli.posX, 0);

		AttackSubmarine sub = new AttackSubmarine(false);
		setField(sub, "surfaceRequested", true);
		setField(sub, "depthSpeed", 0.05f);
		sub.health = 99;
		// before 21: no depthSpeed
		AttackSubmarine oldSub = readAs(sub, new AttackSubmarine(false), 20, 1, 5);
		assertTrue(getField(oldSub, "surfaceRequested"));
		assertEquals(0, (float) getField(oldSub, "depthSpeed"), 0);
		assertEquals(99, oldSub.health, 0);

		AmphibiousJet jet = new AmphibiousJet(false);
		jet.onCommand(AmphibiousJet.wingsDown, false);
		setField(jet, "liftSpeed", 0.3f);
		setField(jet, "wingFold", 0.6f);
		jet.health = 98;
		// before 21: no liftSpeed and no wingFold; 21: no wingFold
		for (int version = 20; version <= 21; version++) {
			// Version 20 drops bytes 1 to 9 (two floats), and version 21 drops only bytes 5 to 9
			// (one float). So liftSpeed comes back as 0.3 only at 21, and wingFold is 0 in both.
			AmphibiousJet old = readAs(jet, new AmphibiousJet(false), version, version == 20 ? 1 : 5, 9);
			assertFalse(getField(old, "flyingUp"));
			assertEquals(version == 20 ? 0 : 0.3f, (float) getField(old, "liftSpeed"), 0);
			assertEquals(0, (float) getField(old, "wingFold"), 0);
			assertEquals(98, old.health, 0);
		}
	}

	@Test
	public void olderProjectileStatesReadTheirBlocksOnly() throws IOException {
		GameActivityTest.start();
		GameUnit source = find(AirShip.class, 0);
		GameUnit target = find(AirShip.class, 1);
		Projectile parent = new Projectile();
		Projectile p = Projectile.createWithHeight(source, 10, 20, 5);
		p.target = target;
		p.parent = parent;
		p.hitUnits.add(target);
		p.damage = 30;
		p.zigzag = true;
		p.size = 3;
		p.splashMul = 2;
		// With cut and resume both at the end, nothing is cut, so version 68 reads the whole
		// current stream.
		int end = write(p).length;
		Projectile now = readAs(p, new Projectile(), 68, end, end, source, target, parent);
		assertSame(source, now.source);
		assertSame(parent, now.parent);
		assertSame(target, now.hitUnits.get(0));
		assertEquals(3, now.size, 0);
		assertEquals(2, now.splashMul, 0);

		// version 6 ends after 70 bytes, before the entity's own 20; a missing source is logged
		ShadowLog.clear();
		// Keeps the first 70 bytes and the last 20. source is left out of links, so its id does
		// not resolve, and one line is logged under the tag "Game". Later-block fields keep their
		// fresh values, e.g. size 99 instead of the written 3.
		Projectile v6 = readAs(p, new Projectile(), 6, 70, end - 20, target, parent);
		assertNull(v6.source);
		assertEquals(1, ShadowLog.getLogsForTag("Game").size());
		assertSame(target, v6.target);
		assertEquals(30, v6.damage, 0);
		assertEquals(99, v6.size, 0);
		assertFalse(v6.zigzag);
		assertNull(v6.parent);
		assertEquals(5, v6.posZ, 0);

		// version 34 ends with the block of 29, whose hitUnits hold one unit
		Projectile v34 = readAs(p, new Projectile(), 34, 178, end - 20, source, target, parent);
		assertTrue(v34.zigzag);
		assertSame(parent, v34.parent);
		assertSame(target, v34.hitUnits.get(0));
		assertEquals(99, v34.size, 0);
		assertEquals(0, v34.splashMul, 0);
		assertEquals(20, v34.posY, 0);
	}
}
