/*
 * Saves and restores a projectile's CustomProjectileData as nothing but its ref, with write and
 * read forming a matched pair on the same stream. A null data object and a data object holding a
 * null ref both write a null ref, so both come back from read as null.
 */
package com.prideto.rts.game.units.custom;

import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;

import java.io.IOException;

/** Writes a projectile's custom data by its ref; no data is written as a null ref. */
public final class CustomSerializer {
	private CustomSerializer() {
	}

	public static void write(CustomProjectileData data, DataWriter out) throws IOException {
		out.writeRef(data == null ? null : data.ref);
	}

	public static CustomProjectileData read(DataReader in) throws IOException {
		EntityRef ref = in.readRef();
		if (ref == null) {
			return null;
		}
		CustomProjectileData data = new CustomProjectileData();
		data.ref = ref;
		return data;
	}
}
