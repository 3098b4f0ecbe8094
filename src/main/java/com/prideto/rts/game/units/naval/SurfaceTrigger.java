/*
 * Command offered for an AttackSubmarine while surfaceRequested is clear, with a localized label
 * and a fixed description. It mirrors SubmergeTrigger, so the two never show together.
 */
package com.prideto.rts.game.units.naval;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.a.UnitCommand;
import com.prideto.rts.gameFramework.d.Localization;

/**
 * Brings the submarine up. Offered only while it is set to dive.
 */
final class SurfaceTrigger extends UnitCommand {
	SurfaceTrigger() {
		super(113);
	}

	@Override
	public String getLabel() {
		return Localization.get("gui.actions.surface");
	}

	@Override
	public String getDescription() {
		return "-Rise to the surface";
	}

	@Override
	public boolean isAvailable(GameUnit unit, boolean worldSelection) {
		// The negation of SubmergeTrigger's test; the cast again requires an AttackSubmarine.
		return !((AttackSubmarine) unit).surfaceRequested;
	}
}
