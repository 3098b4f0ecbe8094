/*
 * Base class for every world object, with a shared static registry and id counter. Constructing a
 * non-template entity gives it the next id and adds it to the registry; discard marks it and
 * removes it, and Game.update skips such entities. clearAll and setId let a restored game keep its
 * saved ids while new entities count on above the highest one loaded. writeState and readState
 * cover position, layer and drawType in one fixed order.
 */
package com.prideto.rts.gameFramework;

import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.utility.EntityList;

import java.io.IOException;

/**
 * Anything that lives in the game world. Every entity that is not a template is listed in the
 * registry from construction until discard().
 */
public abstract class GameEntity {
	private static final EntityList<GameEntity> allEntities = new EntityList<>(GameEntity.class);
	private static long nextId = 1;

	public long id;
	public float posX;
	public float posY;
	public float posZ;
	public int layer;
	public int drawType;
	public boolean onScreen;
	private boolean discarded;

	public GameEntity() {
		this(false);
	}

	protected GameEntity(boolean isTemplate) {
		// Templates take an id too, so every construction advances the counter.
		id = nextId++;
		if (!isTemplate) {
			allEntities.add(this);
		} else {
			// A template is marked discarded and kept out of the registry, so the game loop never
			// reaches it.
			discarded = true;
		}
	}

	public static EntityList<GameEntity> getAllEntities() {
		return allEntities;
	}

	/** Empties the registry for a new game; a restored game keeps its saved ids. */
	public static void clearAll(long firstId) {
		allEntities.clear();
		nextId = firstId;
	}

	/** A loaded entity takes its saved id; later ids count on above it. */
	public void setId(long savedId) {
		id = savedId;
		// Example: with nextId at 5, saved id 9 moves it to 10, while saved id 3 leaves it at 5.
		if (nextId <= savedId) {
			nextId = savedId + 1;
		}
	}

	public void update(float delta) {
	}

	public void postUpdate(float delta, boolean paused) {
	}

	public boolean draw(float delta) {
		return false;
	}

	public void drawShadowLayer(float delta) {
	}

	public void drawTopLayer(float delta) {
	}

	public boolean drawIcon(float delta) {
		return false;
	}

	public boolean isInView(Game game) {
		// The int cast truncates toward zero, so -0.5 counts as 0; Android's Rect.contains treats
		// the right and bottom edges as outside.
		return game.viewRect.contains((int) posX, (int) posY);
	}

	public void discard() {
		discarded = true;
		allEntities.remove(this);
	}

	public boolean isDiscarded() {
		return discarded;
	}

	// Written after the subclass fields, so readState reads in the same order.
	public void writeState(DataWriter out) throws IOException {
		out.writeFloat(posX);
		out.writeFloat(posY);
		out.writeFloat(posZ);
		out.writeInt(layer);
		out.writeInt(drawType);
	}

	public void readState(DataReader in) throws IOException {
		// Reads the five fields in writeState's order, straight from the raw stream.
		posX = in.stream.readFloat();
		posY = in.stream.readFloat();
		posZ = in.stream.readFloat();
		layer = in.stream.readInt();
		drawType = in.stream.readInt();
	}
}
