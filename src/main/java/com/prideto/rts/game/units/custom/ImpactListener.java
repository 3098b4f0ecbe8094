/*
 * Callback for a point a projectile hits or passes, with its angle and the entity involved;
 * CustomEffect implements it to spawn an effect there.
 */
package com.prideto.rts.game.units.custom;

import com.prideto.rts.gameFramework.GameEntity;

/** Told where a projectile hits or passes. */
public interface ImpactListener {
	void onImpact(float x, float y, float z, float angle, GameEntity entity);
}
