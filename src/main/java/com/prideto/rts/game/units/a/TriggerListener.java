/*
 * Supplies the text label shown for a unit command; UnitCommand implements it and adds the rest.
 */
package com.prideto.rts.game.units.a;

/** A command a unit offers. */
public interface TriggerListener {
	String getLabel();
}
