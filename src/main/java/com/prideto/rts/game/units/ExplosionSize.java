package com.prideto.rts.game.units;

/** Size of the explosion a crashing unit makes. */
public enum ExplosionSize {
	verysmall, small
}
