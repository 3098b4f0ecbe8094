/*
 * Holds a single drawing switch, renderExtraShadows, which is on by default.
 */
package com.prideto.rts.gameFramework;

/** Drawing options of the game. */
public class Settings {
	public boolean renderExtraShadows = true;
}
