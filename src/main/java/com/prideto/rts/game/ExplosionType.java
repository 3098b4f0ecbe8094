/*
 * A single type, nuke, whose craters get radius 26 with an inner circle of 13.
 */
package com.prideto.rts.game;

/** Explosions that leave a crater, with the crater's radius. */
public enum ExplosionType {
	nuke(26);

	public final float craterRadius;

	ExplosionType(float craterRadius) {
		this.craterRadius = craterRadius;
	}
}
