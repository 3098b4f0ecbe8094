/*
 * Command offered for an AmphibiousJet while flyingUp is clear, with a localized label and a fixed
 * description. It mirrors WingsDownListener, so the two are never shown together.
 */
package com.prideto.rts.game.units.air;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.a.UnitCommand;
import com.prideto.rts.gameFramework.d.Localization;

/**
 * Sends the jet back up. Offered only while it is set to land.
 */
final class WingsUpListener extends UnitCommand {
	WingsUpListener() {
		super(111);
	}

	@Override
	public String getLabel() {
		return Localization.get("gui.actions.wings_up");
	}

	@Override
	public String getDescription() {
		return "-Spread the wings and fly";
	}

	@Override
	public boolean isAvailable(GameUnit unit, boolean worldSelection) {
		// The negation of WingsDownListener's test; the cast again requires an AmphibiousJet.
		return !((AmphibiousJet) unit).flyingUp;
	}
}
