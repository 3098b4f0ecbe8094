/*
 * Holds one EntityRef per unit type, each pairing a string key with a factory that builds a fresh
 * unit with false as its isTemplate argument. A unit reports its own ref through getUnitType, and
 * Game.readState asks the ref it reads back for each saved unit to create that unit. Each key and
 * factory here must therefore stay in step with what the unit classes return. Nothing else is held
 * here, and the private constructor means the class is never instantiated.
 */
package com.prideto.rts.game.units;

import com.prideto.rts.game.units.air.AirShip;
import com.prideto.rts.game.units.air.AmphibiousJet;
import com.prideto.rts.game.units.air.Dropship;
import com.prideto.rts.game.units.air.Gunship;
import com.prideto.rts.game.units.air.Helicopter;
import com.prideto.rts.game.units.custom.CustomUnit;
import com.prideto.rts.game.units.hover.HoverUnit;
import com.prideto.rts.game.units.naval.AttackSubmarine;
import com.prideto.rts.game.units.naval.ScoutShip;

/** The unit types; each ref makes a new unit of its type, as a restored game needs. */
public final class UnitTypes {
	public static final EntityRef missileShip = new EntityRef("missileShip", () -> new ScoutShip(false));
	public static final EntityRef attackSubmarine = new EntityRef("attackSubmarine", () -> new AttackSubmarine(false));
	public static final EntityRef airShip = new EntityRef("airShip", () -> new AirShip(false));
	public static final EntityRef amphibiousJet = new EntityRef("amphibiousJet", () -> new AmphibiousJet(false));
	public static final EntityRef dropship = new EntityRef("dropship", () -> new Dropship(false));
	public static final EntityRef gunShip = new EntityRef("gunShip", () -> new Gunship(false));
	public static final EntityRef helicopter = new EntityRef("helicopter", () -> new Helicopter(false));
	public static final EntityRef hoverUnit = new EntityRef("hoverUnit", () -> new HoverUnit(false));
	public static final EntityRef customUnit = new EntityRef("customUnit", () -> new CustomUnit(false));

	private UnitTypes() {
	}
}
