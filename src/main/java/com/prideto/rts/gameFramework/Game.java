/*
 * Holds the single running game, reached through getInstance, with its map, view, effects,
 * particles, stats and tick counter. Each frame, update advances the tick and walks a snapshot of
 * the entity registry in three passes before updating effects and particles. draw paints the map,
 * then the entity shadow, layer and top passes, then the selection icon last. writeState and
 * readState form a matched format: a header, a table of refs and ids, each entity's state, the
 * selected unit and the stats. Carried units stay registered but are skipped by both update and
 * draw.
 */
package com.prideto.rts.gameFramework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.prideto.rts.game.Craters;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.gameFramework.effects.Effects;
import com.prideto.rts.gameFramework.graphics.GameGraphics;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.io.ReadWarning;
import com.prideto.rts.gameFramework.particles.ParticleSystem;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;

/** The one running game: its world, services and loop steps. */
public class Game {
	/** The newest save version; the last block Projectile reads is version 68. */
	public static final int VERSION = 68;
	// How long the status line shows "Under attack" after a player unit was hit.
	static final int UNDER_ATTACK_TICKS = 180;
	/**
	 * Set by the constructor, so the newest Game replaces any earlier one for every getInstance
	 * caller.
	 */
	private static Game instance;

	public final Context context;
	public GameGraphics graphics;
	public Effects effects = new Effects();
	public ParticleSystem particles = new ParticleSystem();
	public GameMap map;
	public Settings settings = new Settings();
	public StatsTracker stats = new StatsTracker();
	public Team playerTeam = Team.get(0);
	public boolean damageDisabled;
	public float viewX;
	public float viewY;
	public Rect viewRect = new Rect();
	public int tick;
	public GameUnit selectedUnit;
	/**
	 * Starting one full window in the past keeps isUnderAttack false at tick 0, since 0 - (-180)
	 * is 180, which is not below 180.
	 */
	int lastPlayerDamageTick = -UNDER_ATTACK_TICKS;
	/** When any unit last took damage, for the health bars; long ago at the start. */
	public int lastDamageTick = Integer.MIN_VALUE / 2;

	/** Makes the game that getInstance() returns, with an empty world. */
	public Game(Context context, GameMap map) {
		// Set before the other steps, so anything they call through getInstance already sees this
		// game.
		instance = this;
		this.context = context;
		this.map = map;
		graphics = new GameGraphics(context.getResources());
		// The view spans the whole map in pixels; a 40 by 30 tile map gives 800 by 600.
		viewRect.set(0, 0, map.width * GameMap.TILE_SIZE, map.height * GameMap.TILE_SIZE);
		// Empties the registry and restarts ids at 1, along with the unit, projectile and crater
		// lists, so nothing from an earlier game remains.
		GameEntity.clearAll(1);
		GameUnit.allUnits.clear();
		Projectile.activeProjectiles.clear();
		Craters.clear();
	}

	public static Game getInstance() {
		return instance;
	}

	public static void log(String msg) {
		Log.w("Game", msg);
	}

	public void onPlayerUnitDamaged(GameUnit unit, float damage) {
		// Only the tick is kept; isUnderAttack measures from it.
		lastPlayerDamageTick = tick;
	}

	public boolean isUnderAttack() {
		// After damage at tick 500, this holds through tick 679 and turns false at 680.
		return tick - lastPlayerDamageTick < UNDER_ATTACK_TICKS;
	}

	public void update(float delta) {
		// Advanced before any entity updates, so all of them see this frame's tick.
		tick++;
		// A snapshot, because updates add and discard entities.
		Object[] entities = GameEntity.getAllEntities().toArray();
		for (Object o : entities) {
			GameEntity e = (GameEntity) o;
			// Every onScreen flag is set before any update runs, so an update can read other
			// entities' flags for this same frame.
			e.onScreen = e.isInView(this);
		}
		for (Object o : entities) {
			GameEntity e = (GameEntity) o;
			// Entities discarded earlier in this frame are skipped, even though the snapshot still
			// holds them.
			if (!e.isDiscarded() && !isCarried(e)) {
				e.update(delta);
			}
		}
		// postUpdate starts only after every entity has updated, and is always told the game is
		// not paused.
		for (Object o : entities) {
			GameEntity e = (GameEntity) o;
			if (!e.isDiscarded() && !isCarried(e)) {
				e.postUpdate(delta, false);
			}
		}
		// Drops the selection once its unit dies or leaves the registry, so the icon and the save
		// stop referring to it.
		if (selectedUnit != null && (selectedUnit.dead || selectedUnit.isDiscarded())) {
			selectedUnit = null;
		}
		effects.update(delta);
		particles.update(delta);
	}

	// A carried unit is neither updated nor drawn as a free unit.
	private static boolean isCarried(GameEntity e) {
		return e instanceof GameUnit && ((GameUnit) e).transport != null;
	}

	public void draw(Canvas canvas) {
		// The canvas is held only for the length of draw and cleared at the end, so GameMap.draw
		// paints nothing when called at other times.
		graphics.setCanvas(canvas);
		map.draw(this);
		effects.drawMarkers();
		// A snapshot as in update; the shadow, layer and top passes all walk this same array.
		Object[] entities = GameEntity.getAllEntities().toArray();
		for (Object o : entities) {
			if (!isCarried((GameEntity) o)) {
				((GameEntity) o).drawShadowLayer(0);
			}
		}
		// 0 wrecks, 1 under water, 2 surface, 5 air; shots draw one layer above their source
		for (int layer = 0; layer <= 7; layer++) {
			for (Object o : entities) {
				GameEntity e = (GameEntity) o;
				// Layers above 7 are drawn with layer 7. Each layer's effects are drawn after its
				// entities, so they appear over them.
				if (Math.min(e.layer, 7) == layer && !isCarried(e)) {
					e.draw(0);
				}
			}
			effects.draw(layer);
		}
		for (Object o : entities) {
			if (!isCarried((GameEntity) o)) {
				((GameEntity) o).drawTopLayer(0);
			}
		}
		particles.draw();
		if (selectedUnit != null) {
			GameImage icon = selectedUnit.getIconFrame();
			// A negative posZ gives no lift, so the icon over a unit below the surface stays at
			// surface height.
			float lift = Math.max(selectedUnit.posZ, 0);
			// Example: posY 200, viewY 100, posZ 10 and radius 7 place the icon at 200 - 100 - 10
			// - 7 - 6 = 77 on screen.
			graphics.drawImage(icon, selectedUnit.posX - viewX, selectedUnit.posY - viewY - lift - selectedUnit.radius - 6, null);
		}
		graphics.setCanvas(null);
	}

	/** The whole game: its entities by type and id first, then their states, so links resolve. */
	public void writeState(DataWriter out) throws IOException {
		// The version goes first, so readState can hand it to its DataReader before reading
		// anything else.
		out.writeInt(VERSION);
		out.writeInt(tick);
		out.writeInt(lastPlayerDamageTick);
		ArrayList<GameEntity> saved = new ArrayList<>();
		for (GameEntity e : GameEntity.getAllEntities()) {
			// Only units and projectiles are saved; any other kind of entity is left out.
			if (e instanceof BaseUnit || e instanceof Projectile) {
				saved.add(e);
			}
		}
		out.writeInt(saved.size());
		for (GameEntity e : saved) {
			// A projectile is written with a null ref, and readState turns a null ref back into a
			// new Projectile.
			out.writeRef(e instanceof BaseUnit ? ((BaseUnit) e).getUnitType() : null);
			out.writeLong(e.id);
		}
		// States come only after every id is in the table, so one state can refer to any saved
		// entity, even one later in the list.
		for (GameEntity e : saved) {
			e.writeState(out);
		}
		// Written as an entity link after the states, matching the order readState follows.
		out.writeEntity(selectedUnit);
		stats.writeState(out);
	}

	/** Reads a game that writeState wrote into this empty game. */
	public void readState(DataInput input) throws IOException {
		// The first int is the save version, which the reader keeps for the rest of this read.
		DataReader in = new DataReader(input, input.readInt());
		tick = input.readInt();
		lastPlayerDamageTick = input.readInt();
		int count = input.readInt();
		ArrayList<GameEntity> loaded = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			EntityRef ref = in.readRef();
			// Each entity is built empty by type before any state is read; a non-null ref creates
			// a unit of that type.
			GameEntity e = ref == null ? new Projectile() : ref.create();
			// Takes back the saved id, which also moves the id counter past it.
			e.setId(input.readLong());
			// Registered by id, so links inside the states read next resolve to these objects.
			in.entities.put(e.id, e);
			loaded.add(e);
		}
		for (GameEntity e : loaded) {
			// Uses the same order as writeState, so each entity reads exactly the bytes it wrote.
			e.readState(in);
		}
		// Read once all entities exist, so the link can resolve to one of them.
		selectedUnit = in.readUnit(ReadWarning.expected);
		stats.readState(in);
	}
}
