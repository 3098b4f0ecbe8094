package com.prideto.rts.game.units.custom;

import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.UnitTypes;
import com.prideto.rts.gameFramework.utility.EntityList;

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
}
