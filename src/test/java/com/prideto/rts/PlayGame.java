/*
 * Plays the scenario for the number of seconds in the seconds system property, ten by default,
 * idling the main looper one second at a time. After each second it prints the tick, the counts of
 * active projectiles and effects and the status line, then one line per unit from describe. At the
 * end it draws the activity's whole window into a bitmap and writes it as a PNG under target.
 */
package com.prideto.rts;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.TurretUnit;
import com.prideto.rts.gameFramework.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

/**
 * Starts the game under Robolectric and plays it: `mvn -q test -Dtest=PlayGame -Dseconds=10`.
 * Prints what each unit is doing every second and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayGame {
	@Test
	public void play() throws Exception {
		// A non-numeric seconds property makes parseInt throw and the run fail.
		int seconds = Integer.parseInt(System.getProperty("seconds", "10"));
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		for (int s = 1; s <= seconds; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The singleton is read again each second rather than once.
			Game game = Game.getInstance();
			System.out.println("-- " + s + " s, tick " + game.tick + ", projectiles " + Projectile.activeProjectiles.size()
					+ ", effects " + game.effects.size() + " | " + activity.status.getText());
			for (GameUnit unit : GameUnit.allUnits) {
				System.out.println(describe(unit));
			}
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the screenshot covers the whole
		// window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getAbsolutePath());
	}

	/**
	 * Builds one line per unit: wrecks and carried units say so, turret units show their move
	 * target and attack target, and anything else reads idle.
	 */
	static String describe(GameUnit unit) {
		String order = "idle";
		if (unit.dead) {
			order = "wreck";
		} else if (unit.transport != null) {
			order = "carried";
		} else if (unit instanceof TurretUnit) {
			TurretUnit turret = (TurretUnit) unit;
			if (turret.hasMoveTarget) {
				order = String.format(Locale.ROOT, "moving to %.0f,%.0f", turret.moveTargetX, turret.moveTargetY);
			}
			if (turret.getAttackTarget() != null) {
				// The attack part is appended even without a move target, giving "idle, attacking"
				// and the target's class.
				order += ", attacking " + turret.getAttackTarget().getClass().getSimpleName();
			}
		}
		return String.format(Locale.ROOT, "  %-16s team %d at %6.1f,%6.1f height %6.2f health %5.0f  %s",
				unit.getClass().getSimpleName(), unit.team.id, unit.posX, unit.posY, unit.posZ, unit.health, order);
	}
}
