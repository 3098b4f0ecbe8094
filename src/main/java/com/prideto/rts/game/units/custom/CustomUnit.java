/*
 * A unit type that keeps a list of other units it carries and saves that list along with its own
 * state. writeState puts the count and then each carried unit as an entity link ahead of the
 * inherited fields. readState takes them back in that same order before handing over to the
 * superclass, so the two methods must change together.
 */
package com.prideto.rts.game.units.custom;

import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.io.ReadWarning;
import com.prideto.rts.gameFramework.utility.EntityList;

import java.io.IOException;

/** A unit that carries units which its projectiles let off where they hit. */
public class CustomUnit extends BaseUnit {
	public EntityList transportedUnits = new EntityList();

	public CustomUnit(boolean isTemplate) {
		super(isTemplate);
	}

	@Override
	public EntityRef getUnitType() {
		return UnitTypes.customUnit;
	}

	// The carried units are saved too, or a restored unit would hold them nowhere.
	@Override
	public void writeState(DataWriter out) throws IOException {
		out.writeInt(transportedUnits.size());
		for (GameUnit unit : (Iterable<GameUnit>) transportedUnits) {
			out.writeEntity(unit);
		}
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		// Cleared first, so reading into a unit that already holds cargo does not keep the earlier
		// entries.
		transportedUnits.clear();
		// Read straight from the raw stream to match the writeInt in writeState.
		int size = in.stream.readInt();
		for (int i = 0; i < size; i++) {
			GameUnit unit = in.readUnit(ReadWarning.warn);
			// Links that come back null are dropped, so the restored list can be shorter than the
			// count that was saved.
			if (unit != null) {
				transportedUnits.add(unit);
			}
		}
		super.readState(in);
	}
}
