/*
 * Fans one splash out to every CustomEffect in its list, passing the same point, angle, team and
 * size to each one.
 */
package com.prideto.rts.game.units.custom;

import com.prideto.rts.game.Team;
import com.prideto.rts.gameFramework.utility.EntityList;

/** The effects a projectile's splash spawns. */
public class CustomEffectList {
	public EntityList effects;

	public void trigger(float x, float y, float z, float angle, Team team, boolean big) {
		// A null list means no effects at all; every element of a non-null list must be a
		// CustomEffect for the cast below.
		if (effects == null) {
			return;
		}
		for (CustomEffect effect : (Iterable<CustomEffect>) effects) {
			effect.spawn(x, y, z, angle, team, big);
		}
	}
}
