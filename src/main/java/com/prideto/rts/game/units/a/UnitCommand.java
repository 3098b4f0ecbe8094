/*
 * Base for unit commands: each has a fixed numeric id, and the defaults make it always available,
 * with an empty description and no number shown.
 */
package com.prideto.rts.game.units.a;

import com.prideto.rts.game.units.GameUnit;

/** A command with its id, description, availability and the number shown beside it. */
public abstract class UnitCommand implements TriggerListener {
	public final int id;

	public UnitCommand(int id) {
		this.id = id;
	}

	public String getDescription() {
		return "";
	}

	/**
	 * Forwards with worldSelection false, so a subclass only needs to override the two-argument
	 * form.
	 */
	public boolean isAvailable(GameUnit unit) {
		return isAvailable(unit, false);
	}

	public boolean isAvailable(GameUnit unit, boolean worldSelection) {
		return true;
	}

	/** -1 shows no number. */
	public int getValue(GameUnit unit, boolean hover) {
		return -1;
	}
}
