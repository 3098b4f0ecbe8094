/*
 * Command that starts a dropship's unload: Dropship.onCommand sets the unloading flag and a 30 tpf
 * delay, and update performs the drops later. It is offered only when not already unloading,
 * stopped and carrying cargo, and its value is the cargo count.
 */
package com.prideto.rts.game.units.air;

import com.prideto.rts.game.units.TurretUnit;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.a.UnitCommand;
import com.prideto.rts.gameFramework.d.Localization;

final class UnloadAction extends UnitCommand {
	UnloadAction() {
		super(109);
	}

	@Override
	public String getLabel() {
		return Localization.get("gui.actions.unload");
	}

	@Override
	public String getDescription() {
		return "-Will unload all units when stopped";
	}

	@Override
	public boolean isAvailable(GameUnit unit, boolean worldSelection) {
		if (((Dropship) unit).unloading)
			return false;
		if (!((TurretUnit) unit).isMoving()) {
			return ((Dropship) unit).cargo.size() > 0;
		}
		return false;
	}

	@Override
	public int getValue(GameUnit unit, boolean hover) {
		return ((Dropship) unit).cargo.size();
	}
}
