/*
 * Command offered for an AmphibiousJet while its flyingUp flag is set, with its label looked up by
 * localization key and a fixed description. WingsUpListener tests the negated flag, so exactly one
 * of the pair is offered at any time.
 */
package com.prideto.rts.game.units.air;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.a.UnitCommand;
import com.prideto.rts.gameFramework.d.Localization;

/**
 * Folds the wings and lands the jet on water. Offered only while it is set to fly.
 */
final class WingsDownListener extends UnitCommand {
	WingsDownListener() {
		super(112);
	}

	@Override
	public String getLabel() {
		return Localization.get("gui.actions.wings_down");
	}

	@Override
	public String getDescription() {
		return "-Fold the wings and land on water";
	}

	@Override
	public boolean isAvailable(GameUnit unit, boolean worldSelection) {
		// The cast assumes the command is only asked about AmphibiousJet units; any other unit
		// throws ClassCastException here.
		return ((AmphibiousJet) unit).flyingUp;
	}
}
