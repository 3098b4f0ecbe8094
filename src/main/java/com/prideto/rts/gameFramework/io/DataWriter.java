/*
 * Writes saved state through a DataOutput, in the layout DataReader reads back. Entities are
 * written as long ids, and references as a flag plus a name.
 */
package com.prideto.rts.gameFramework.io;

import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.gameFramework.GameEntity;

import java.io.DataOutput;
import java.io.IOException;

/** Writes game state; entities are written as their ids and refs by name. */
public class DataWriter {
	public final DataOutput stream;

	public DataWriter(DataOutput stream) {
		this.stream = stream;
	}

	public void writeFloat(float v) throws IOException {
		stream.writeFloat(v);
	}

	public void writeBoolean(boolean v) throws IOException {
		stream.writeBoolean(v);
	}

	public void writeInt(int v) throws IOException {
		stream.writeInt(v);
	}

	public void writeShort(int v) throws IOException {
		// DataOutput.writeShort keeps only the low 16 bits of v.
		stream.writeShort(v);
	}

	public void writeLong(long v) throws IOException {
		stream.writeLong(v);
	}

	// -1 stands for no entity.
	public void writeEntity(GameEntity entity) throws IOException {
		stream.writeLong(entity == null ? -1 : entity.id);
	}

	public void writeRef(EntityRef ref) throws IOException {
		// The flag is always written, and the name only when it is true.
		stream.writeBoolean(ref != null);
		if (ref != null) {
			stream.writeUTF(ref.name);
		}
	}
}
