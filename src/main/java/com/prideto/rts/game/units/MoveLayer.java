/*
 * Which tiles a unit may step on: the map's canMove is asked with it, and isFlying compares it
 * with AIR.
 */
package com.prideto.rts.game.units;

/** The tiles a unit may move on. */
public enum MoveLayer {
	LAND, WATER, AIR, HOVER
}
