/*
 * Checks rendering pixel by pixel under Robolectric's native graphics, so bitmaps hold real drawn
 * colours. Most tests build a bare Game on a 20 by 20 map, point its graphics at an offscreen
 * bitmap with canvasFor, draw a unit, effect or projectile on a chosen layer and read single
 * pixels. The first test instead draws a whole frame of the running scenario. They cover team
 * tinting and shadows, the effect budget with its low and critical layers, effect timing and
 * fading, projectile glows, health bars, and hiding what lies outside the player's sight.
 */
package com.prideto.rts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.air.AirShip;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameMap;
import com.prideto.rts.gameFramework.effects.Effect;
import com.prideto.rts.gameFramework.effects.EffectLayer;
import com.prideto.rts.gameFramework.effects.EffectType;
import com.prideto.rts.gameFramework.effects.Effects;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.graphics.ShadowPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest {
	/**
	 * Later draw calls through game.graphics land in the returned bitmap, which starts fully
	 * transparent, so any non-zero pixel was drawn.
	 */
	static Bitmap canvasFor(Game game, int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		game.graphics.setCanvas(new Canvas(bitmap));
		return bitmap;
	}

	static Game newGame() {
		// Builds a standalone game without the activity; the tests reach it through the units and
		// effects they create.
		return new Game(RuntimeEnvironment.getApplication(), new GameMap(20, 20));
	}

	/**
	 * Creates a hover unit on the given team at a position, without placing it through the
	 * scenario.
	 */
	static HoverUnit unit(int team, float x, float y) {
		HoverUnit unit = new HoverUnit(false);
		unit.setTeam(Team.get(team));
		unit.posX = x;
		unit.posY = y;
		return unit;
	}

	@Test
	public void startDrawsTeamColouredRaisedUnitsTheirShadowsAndTheSelectedIcon() {
		GameActivityTest.start();
		Game game = Game.getInstance();
		AirShip ship = GameActivityTest.find(AirShip.class, 0);
		game.selectedUnit = ship;
		// Two seconds let the ship climb to its full height of 20 before the frame is drawn.
		GameActivityTest.play(2);
		assertEquals(20, ship.posZ, 0.01);
		Bitmap frame = Bitmap.createBitmap(320, 360, Bitmap.Config.ARGB_8888);
		game.draw(new Canvas(frame));
		// Splits the ship image into its per-team tinted copies to compare the drawn pixels
		// against.
		GameImage[] tinted = IconLoader.split(game.graphics.loadImage(R.drawable.ship));
		// the body, raised by its height, in each team's colour
		assertEquals(tinted[0].bitmap.getPixel(12, 11), frame.getPixel(60, 110));
		assertEquals(tinted[1].bitmap.getPixel(12, 11), frame.getPixel(170, 130));
		// its shadow lies on the ground, 0.3 of the height off, darker than the land around it
		int shadow = frame.getPixel(66, 140);
		int land = frame.getPixel(300, 170);
		assertTrue(Color.green(shadow) < Color.green(land) && Color.red(shadow) < Color.red(land));
		// the team icon of the selected unit over it
		assertEquals(IconLoader.TEAM_COLORS[0], frame.getPixel(60, 130 - 20 - 11 - 6));
		assertTrue(game.effects.size() > 0);
	}

	@Test
	public void lowRequestsAreDroppedPastTheLimitCriticalOnesNever() {
		Effects effects = newGame().effects;
		// Fills the low budget with flashes, each of them accepted.
		for (int i = 0; i < Effects.LOW_LIMIT; i++) {
			assertNotNull(effects.createFlash(0, 0, 0, 0));
		}
		assertNull(effects.createFlash(0, 0, 0, 0));
		// An explosion past the limit is dropped too, so the size stays at the limit.
		effects.createExplosion(0, 0, 0);
		assertEquals(Effects.LOW_LIMIT, effects.size());
		// Raising the next request to critical lets the ring through despite the full budget.
		effects.setLayer(EffectLayer.critical);
		assertNotNull(effects.createRing(0, 0, 0, 0));
		// setLayer holds for one request only
		assertNull(effects.spawnSmoke(0, 0, 0, 0));
		assertNotNull(effects.createEffect(0, 0, 0, EffectType.custom, false, EffectLayer.critical));
		// a death's fireball is always made
		effects.addDeath(0, 0, 0);
		// The ring, the critical custom effect and the death's fireball add 3 over the limit.
		assertEquals(Effects.LOW_LIMIT + 3, effects.size());
	}

	@Test
	public void effectsWaitLiveMoveSpinScaleFadeAndDrawOnTheirLayer() {
		Game game = newGame();
		Bitmap bitmap = canvasFor(game, 60, 40);
		Effect e = game.effects.createEffect(10, 20, 0, EffectType.custom, false, EffectLayer.low);
		e.color = Color.WHITE;
		e.velocityX = 1;
		e.spins = true;
		e.spinSpeed = 5;
		e.endScale = 3;
		e.fade = true;
		// With a delay of 5, the first 5 ticks of update are spent waiting.
		e.delay = 5;
		// nothing moves or ages while it waits
		game.effects.update(5);
		assertEquals(10, e.x, 0);
		assertEquals(60, e.life, 0);
		// Thirty live ticks move it 30 at speed 1, from 10 to 40, and spin it 5 a tick to 150.
		game.effects.update(30);
		assertEquals(40, e.x, 0);
		assertEquals(150, e.rotation, 0);
		// Drawing layer 5 leaves the pixel empty, since a ground effect draws on layer 2.
		game.effects.draw(5);
		assertEquals(0, bitmap.getPixel(40, 20));
		game.effects.draw(2);
		// half way: half faded, at scale 2 of radius 4
		assertEquals(127, Color.alpha(bitmap.getPixel(40, 20)), 3);
		assertTrue(Color.alpha(bitmap.getPixel(46, 20)) > 0);
		assertEquals(0, bitmap.getPixel(50, 20));
		// The next 30 ticks end its life, and the effect is removed.
		game.effects.update(30);
		assertEquals(0, game.effects.size());
		// up in the air an effect draws with the air units
		assertEquals(5, game.effects.createFlash(0, 0, 20, 0).layer);
		assertEquals(2, game.effects.createFlash(0, 0, 0, 0).layer);
	}

	@Test
	public void aProjectileGlowFollowsItUntilItLeaves() {
		Game game = newGame();
		Bitmap bitmap = canvasFor(game, 60, 40);
		Projectile p = Projectile.spawn(unit(0, 0, 0), 5, 20);
		game.effects.addProjectileEffect(p, Color.RED);
		p.posX = 40;
		// The glow is drawn where the projectile is at update time, at 40, not where it was
		// spawned, at 5.
		game.effects.update(100);
		game.effects.draw(2);
		assertTrue(Color.alpha(bitmap.getPixel(40, 20)) > 0);
		assertEquals(0, bitmap.getPixel(5, 20));
		// Once the projectile is discarded, the next update removes its glow.
		p.discard();
		game.effects.update(1);
		assertEquals(0, game.effects.size());
	}

	@Test
	public void splitGivesTenTeamColoursAndShadowPaintASilhouette() {
		Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
		source.setPixel(0, 0, Color.WHITE);
		GameImage image = new GameImage(source);
		image.frameWidth = 1;
		// Splitting gives one tinted copy per team colour, all different from one another.
		GameImage[] frames = IconLoader.split(image);
		assertEquals(10, frames.length);
		HashSet<Integer> colours = new HashSet<>();
		for (int i = 0; i < 10; i++) {
			colours.add(frames[i].bitmap.getPixel(0, 0));
			assertEquals(IconLoader.TEAM_COLORS[i], frames[i].bitmap.getPixel(0, 0));
			// transparent stays transparent, frames stay frames
			assertEquals(0, frames[i].bitmap.getPixel(1, 0));
			assertEquals(1, frames[i].frameWidth);
		}
		assertEquals(10, colours.size());
		Game game = newGame();
		Bitmap bitmap = canvasFor(game, 2, 1);
		// The shadow paint turns each opaque pixel into black of alpha 90 and leaves transparent
		// ones untouched.
		game.graphics.drawImage(image, 1, 0.5f, new ShadowPaint());
		assertEquals(Color.argb(90, 0, 0, 0), bitmap.getPixel(0, 0));
		assertEquals(0, bitmap.getPixel(1, 0));
	}

	@Test
	public void healthBarsShowForAWhileAfterDamage() {
		Game game = newGame();
		Bitmap bitmap = canvasFor(game, 40, 40);
		HoverUnit hurt = unit(0, 20, 20);
		hurt.health = 50;
		// Marks that damage was dealt, which makes bars show on damaged units.
		GameUnit.onDamageDealt();
		assertTrue(hurt.draw(0));
		// the bar sits over the unit, green for the health left
		assertEquals(Color.rgb(60, 220, 60), bitmap.getPixel(14, 10));
		bitmap.eraseColor(0);
		// By tick 180 the bar is no longer drawn.
		game.tick = 180;
		hurt.draw(0);
		assertEquals(0, bitmap.getPixel(14, 10));
	}

	@Test
	public void unitsAndShotsOutsideThePlayersSightAreNotDrawn() {
		Game game = newGame();
		// The scout is the player's only unit, so it alone decides what the player sees.
		HoverUnit scout = unit(0, 10, 10);
		HoverUnit near = unit(1, 100, 10);
		HoverUnit far = unit(1, 300, 10);
		assertTrue(near.draw(0));
		// the enemy's own sight shows nothing to the player
		assertFalse(far.draw(0));
		// A projectile is seen by where it is, not by who fired it: one at 300 is hidden, one at
		// 100 is drawn.
		assertFalse(Projectile.spawn(near, 300, 10).draw(0));
		assertTrue(Projectile.spawn(far, 100, 10).draw(0));
		// a beam from the fog shows only when its target is seen
		for (HoverUnit target : new HoverUnit[]{near, far}) {
			Projectile beam = Projectile.spawn(far, 300, 10);
			// An attached beam is judged by its target instead of by its own position.
			beam.attached = true;
			beam.target = target;
			assertEquals(target == near, beam.draw(0));
		}
		// nor does a dead or carried unit's
		scout.dead = true;
		assertFalse(near.draw(0));
		scout.dead = false;
		// A carried unit gives no sight either, which is checked on the map directly.
		scout.transport = near;
		assertFalse(game.map.isVisibleTo(100, 10, game.playerTeam));
	}
}
