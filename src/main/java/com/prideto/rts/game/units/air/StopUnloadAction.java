/*
 * Command offered only while a dropship is unloading; Dropship.onCommand clears the unloading flag
 * when it receives this instance. Both availability checks cast to Dropship, so the unit must be
 * one.
 */
package com.prideto.rts.game.units.air;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.a.UnitCommand;
import com.prideto.rts.gameFramework.d.Localization;

final class StopUnloadAction extends UnitCommand {
	StopUnloadAction() {
		super(110);
	}

	@Override
	public String getLabel() {
		return Localization.get("gui.actions.cancel");
	}

	@Override
	public String getDescription() {
		return "-Stop unloading";
	}

	@Override
	public boolean isAvailable(GameUnit unit) {
		return ((Dropship) unit).unloading;
	}

	@Override
	public boolean isAvailable(GameUnit unit, boolean worldSelection) {
		return ((Dropship) unit).unloading;
	}
}
