/*
 * Measures cargo by list size and checks whether one more unit has room.
 */
package com.prideto.rts.game.units.e;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.gameFramework.utility.EntityList;

/** Cargo space: every unit takes one slot. */
public final class CargoUtils {
	private CargoUtils() {
	}

	public static int count(EntityList list) {
		return list.size();
	}

	public static boolean canFit(EntityList list, int capacity, GameUnit unit) {
		// A unit already aboard is refused; otherwise, with capacity 4, three aboard leaves room
		// and four does not.
		return !list.contains(unit) && count(list) + 1 <= capacity;
	}
}
