/*
 * Command offered for an AttackSubmarine while its surfaceRequested flag is set, with a localized
 * label and a fixed description. SurfaceTrigger tests the negated flag, so exactly one of the pair
 * is offered.
 */
package com.prideto.rts.game.units.naval;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.a.UnitCommand;
import com.prideto.rts.gameFramework.d.Localization;

/**
 * Takes the submarine down. Offered only while it is set to surface.
 */
final class SubmergeTrigger extends UnitCommand {
	SubmergeTrigger() {
		super(114);
	}

	@Override
	public String getLabel() {
		return Localization.get("gui.actions.dive");
	}

	@Override
	public String getDescription() {
		return "-Dive below the surface";
	}

	@Override
	public boolean isAvailable(GameUnit unit, boolean worldSelection) {
		// The cast assumes the command is only asked about AttackSubmarine units; any other unit
		// throws ClassCastException.
		return ((AttackSubmarine) unit).surfaceRequested;
	}
}
