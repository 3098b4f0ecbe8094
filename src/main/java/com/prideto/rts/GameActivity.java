/*
 * Builds a tile map whose lower rows are water, creates the Game and loads every unit image. It
 * then either restores a game from bytes kept in the instance state or places the starting units
 * for both teams. The screen is the GameView above a row of command buttons and a status line. The
 * view calls back after each frame so the buttons and status line follow the selected unit and the
 * player's stats. The game loop runs only between onResume and onPause, and onSaveInstanceState
 * writes the whole game as bytes that the next onCreate reads back.
 */
package com.prideto.rts;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.a.TriggerListener;
import com.prideto.rts.game.units.a.UnitCommand;
import com.prideto.rts.game.units.air.AirShip;
import com.prideto.rts.game.units.air.AirUnit;
import com.prideto.rts.game.units.air.AmphibiousJet;
import com.prideto.rts.game.units.air.Dropship;
import com.prideto.rts.game.units.air.Gunship;
import com.prideto.rts.game.units.air.Helicopter;
import com.prideto.rts.game.units.effects.FlameEffects;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.game.units.naval.AttackSubmarine;
import com.prideto.rts.game.units.naval.ScoutShip;
import com.prideto.rts.game.units.naval.WaterUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameMap;
import com.prideto.rts.gameFramework.UnitStats;
import com.prideto.rts.gameFramework.io.DataWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Starts the game: the map and both teams' units, or the game saved before a restart. */
public class GameActivity extends Activity {
	/**
	 * Bundle key under which onSaveInstanceState stores the game bytes and onCreate looks for
	 * them.
	 */
	static final String SAVED_GAME = "game";
	// 16 x 18 tiles fit the window above the buttons; rows from WATER_ROW down are water.
	static final int MAP_WIDTH = 16;
	static final int MAP_HEIGHT = 18;
	/**
	 * With MAP_HEIGHT 18, rows 9 to 17 are water: the lower nine of the eighteen rows.
	 */
	static final int WATER_ROW = 9;

	Game game;
	GameView view;
	LinearLayout actionRow;
	TextView status;
	/**
	 * The unit whose buttons the action row holds now; refreshControls compares it by identity
	 * with game.selectedUnit to know when to rebuild the row.
	 */
	GameUnit shownUnit;
	/**
	 * Kept in the same order as the shown unit's actions, so button i belongs to action i.
	 */
	final ArrayList<Button> buttons = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map is complete before the Game is made: every column is water from WATER_ROW to the
		// bottom, tile (0, 9) through tile (15, 17).
		GameMap map = new GameMap(MAP_WIDTH, MAP_HEIGHT);
		for (int x = 0; x < MAP_WIDTH; x++) {
			for (int y = WATER_ROW; y < MAP_HEIGHT; y++) {
				map.setWater(x, y, true);
			}
		}
		game = new Game(this, map);
		// Images first: a unit made earlier keeps null images.
		loadImages();
		// Only a recreated activity passes a bundle; a first start, or a bundle without the key,
		// leaves saved null and builds a fresh scenario.
		byte[] saved = savedInstanceState == null ? null : savedInstanceState.getByteArray(SAVED_GAME);
		if (saved != null) {
			try {
				// A read error ends the start with an IllegalStateException rather than going on
				// with a half-read game.
				game.readState(new DataInputStream(new ByteArrayInputStream(saved)));
			} catch (IOException e) {
				throw new IllegalStateException("saved game unreadable", e);
			}
		} else {
			buildScenario();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		view = new GameView(this);
		// Height 0 with weight 1 gives the view all the height left after the button row and the
		// status line take their wrapped height.
		root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		actionRow = new LinearLayout(this);
		root.addView(actionRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		status = new TextView(this);
		root.addView(status);
		setContentView(root);
		// From now on the loop refreshes the controls after every frame; the direct call fills
		// them before the first frame runs.
		view.setOnFrame(this::refreshControls);
		refreshControls();
	}

	/**
	 * Loads the static images of every unit type, the flame effects and the projectile sprites;
	 * onCreate calls it before any unit is built or read.
	 */
	static void loadImages() {
		AirUnit.loadIcons();
		WaterUnit.loadWaterIcons();
		AirShip.loadImages();
		AmphibiousJet.loadImages();
		Dropship.loadImages();
		Gunship.loadImages();
		Helicopter.loadImages();
		ScoutShip.loadImages();
		AttackSubmarine.loadImages();
		HoverUnit.loadImages();
		FlameEffects.loadImages();
		Projectile.loadSprites();
	}

	/** Land above, water below; the player on the left, the enemy close by on the right. */
	void buildScenario() {
		Team player = Team.get(0);
		Team enemy = Team.get(1);
		// The dropship and both hover units are placed at the same point, and each hover unit is
		// then handed to the dropship's loadUnit.
		Dropship dropship = (Dropship) place(new Dropship(false), player, 50, 60);
		dropship.loadUnit(place(new HoverUnit(false), player, 50, 60));
		dropship.loadUnit(place(new HoverUnit(false), player, 50, 60));
		place(new AirShip(false), player, 60, 130);
		place(new Gunship(false), player, 120, 90);
		place(new Helicopter(false), player, 110, 150);
		place(new AmphibiousJet(false), player, 60, 230);
		place(new ScoutShip(false), player, 80, 300);
		place(new AttackSubmarine(false), player, 40, 330);

		// The enemy's units sit at x 135 to 200 and the player's at x 40 to 120; on both sides the
		// ships and submarines have the largest y values.
		place(new Gunship(false), enemy, 200, 90);
		place(new AirShip(false), enemy, 170, 150);
		place(new Helicopter(false), enemy, 180, 40);
		place(new ScoutShip(false), enemy, 135, 290);
		place(new AttackSubmarine(false), enemy, 200, 330);
	}

	/**
	 * Sets team, position and facing, then calls reset, which must run last because it aims the
	 * weapons along the angle just set and restores full health.
	 */
	private BaseUnit place(BaseUnit unit, Team team, float x, float y) {
		unit.setTeam(team);
		unit.posX = x;
		unit.posY = y;
		// the enemy faces the player
		unit.angle = team == game.playerTeam ? 0 : 180;
		unit.reset();
		return unit;
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.start();
	}

	@Override
	protected void onPause() {
		// The loop stops before super.onPause, so no frame runs once the activity is paused.
		view.stop();
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			// The whole game goes into the bundle as one byte array; a write error throws rather
			// than storing part of a game.
			game.writeState(new DataWriter(new DataOutputStream(bytes)));
		} catch (IOException e) {
			throw new IllegalStateException("game not saved", e);
		}
		outState.putByteArray(SAVED_GAME, bytes.toByteArray());
	}

	/** The selected unit's command buttons and the status line follow the running game. */
	void refreshControls() {
		GameUnit unit = game.selectedUnit;
		// With no selection, or one that is not a BaseUnit, the action list is empty and the row
		// ends up with no buttons.
		ArrayList<TriggerListener> actions = unit instanceof BaseUnit ? ((BaseUnit) unit).getActions() : new ArrayList<>();
		// The buttons are rebuilt only when the selection changes; on every other call the
		// existing buttons are updated in place.
		if (unit != shownUnit) {
			shownUnit = unit;
			actionRow.removeAllViews();
			buttons.clear();
			for (TriggerListener action : actions) {
				Button button = new Button(this);
				// The listener reads game.selectedUnit when clicked; since the row is rebuilt on
				// every change of selection, that is the unit whose actions made the buttons.
				button.setOnClickListener(v -> ((BaseUnit) game.selectedUnit).onCommand(action, false));
				actionRow.addView(button);
				buttons.add(button);
			}
		}
		// Assumes getActions keeps returning as many actions for a unit as when its buttons were
		// built.
		for (int i = 0; i < buttons.size(); i++) {
			TriggerListener action = actions.get(i);
			Button button = buttons.get(i);
			String text = action.getLabel();
			if (action instanceof UnitCommand) {
				UnitCommand command = (UnitCommand) action;
				int value = command.getValue(unit, false);
				// A negative value shows no number; a value of 3 turns a label L into "L 3".
				if (value >= 0) {
					text += " " + value;
				}
				button.setEnabled(command.isAvailable(unit, true));
				button.setTooltipText(command.getDescription());
			}
			// a new text lays the row out again, so only a changed one is set
			if (!text.contentEquals(button.getText())) {
				button.setText(text);
			}
		}
		UnitStats stats = game.stats.getTeamStats(game.playerTeam.id);
		// The status line formats the player team's kills and losses through the status_line
		// string resource.
		String line = getString(R.string.status_line, stats.unitsKilled, stats.unitsLost);
		if (game.isUnderAttack()) {
			line += "  " + getString(R.string.under_attack);
		}
		// As with the buttons, the text is set only when it changed.
		if (!line.contentEquals(status.getText())) {
			status.setText(line);
		}
	}
}
