/*
 * Reads saved state through a DataInput, resolving links to entities from a map that the caller
 * fills beforehand. Links are written by DataWriter as ids, with -1 for none, and references are
 * written as a flag followed by a name.
 */
package com.prideto.rts.gameFramework.io;

import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameEntity;

import java.io.DataInput;
import java.io.IOException;
import java.util.HashMap;

/**
 * Reads game state. Links are resolved from the entities made before any state is read, so a
 * link may point forward in the stream.
 */
public class DataReader {
	public final DataInput stream;
	public int version;
	/**
	 * The caller must fill this map before reading links, or every link reads as missing.
	 */
	public final HashMap<Long, GameEntity> entities = new HashMap<>();

	public DataReader(DataInput stream, int version) {
		this.stream = stream;
		this.version = version;
	}

	private GameEntity readLinked(Class<?> type, ReadWarning warning) throws IOException {
		long id = stream.readLong();
		// -1 matches DataWriter.writeEntity's encoding of null.
		if (id == -1) {
			return null;
		}
		GameEntity entity = entities.get(id);
		// An entity of the wrong type is treated the same as a missing one: null, plus a log line
		// only for warn.
		if (entity == null || !type.isInstance(entity)) {
			if (warning == ReadWarning.warn) {
				Game.log("DataReader: no " + type.getSimpleName() + " with id " + id);
			}
			return null;
		}
		return entity;
	}

	public GameUnit readUnit(ReadWarning warning) throws IOException {
		return (GameUnit) readLinked(GameUnit.class, warning);
	}

	public GameEntity readEntity(Class<?> type) throws IOException {
		// This form never logs a miss.
		return readLinked(type, ReadWarning.expected);
	}

	public EntityRef readRef() throws IOException {
		// The boolean flag comes first, as in writeRef; false means no name follows.
		if (!stream.readBoolean()) {
			return null;
		}
		return EntityRef.get(stream.readUTF());
	}
}
