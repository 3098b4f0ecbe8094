/*
 * Holds the ref of the custom definition a projectile came from; CustomSerializer saves and
 * restores it by this ref alone.
 */
package com.prideto.rts.game.units.custom;

import com.prideto.rts.game.units.EntityRef;

/** The custom definition a projectile was made from. */
public class CustomProjectileData {
	public EntityRef ref;
}
