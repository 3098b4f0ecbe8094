/*
 * Plain mutable state for one weapon, read and written by the unit that owns it, with no logic of
 * its own.
 */
package com.prideto.rts.game.units;

/** One weapon of a unit: where it aims, its reload and its recoil after a shot. */
public class Weapon {
	public float aimAngle;
	public int color = 0xFFFFEE88;
	public float recoil;
	public float reload;
	public GameUnit target;
}
