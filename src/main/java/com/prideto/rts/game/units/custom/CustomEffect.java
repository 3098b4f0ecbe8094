/*
 * Spawns a custom effect at an impact point in a team's colour, and acts as the ImpactListener for
 * projectiles; CustomResolver keeps one instance per ref. onImpact works out the team from
 * whatever entity it is given and passes the point and angle to spawn. spawn asks the game's
 * Effects for a low-layer effect and then sets its rotation and colour.
 */
package com.prideto.rts.game.units.custom;

import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.game.units.EntityRef;
import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.effects.Effect;
import com.prideto.rts.gameFramework.effects.EffectLayer;
import com.prideto.rts.gameFramework.effects.EffectType;

/** A named effect that a projectile spawns where it hits, in the colour of the team. */
public class CustomEffect implements ImpactListener {
	private final EntityRef ref;

	public CustomEffect(EntityRef ref) {
		this.ref = ref;
	}

	public EntityRef getRef() {
		return ref;
	}

	public Effect spawn(float x, float y, float z, float angle, Team team, boolean big) {
		Effect e = Game.getInstance().effects.createEffect(x, y, z, EffectType.custom, big, EffectLayer.low);
		// createEffect can give null, in which case nothing is set and null is returned to the
		// caller.
		if (e != null) {
			e.rotation = angle;
			// The team index selects from IconLoader.TEAM_COLORS, so every index getIndex returns
			// must lie within that array.
			e.color = IconLoader.TEAM_COLORS[team.getIndex()];
		}
		return e;
	}

	@Override
	public void onImpact(float x, float y, float z, float angle, GameEntity entity) {
		// a shot in flight passes itself: its colour is its shooter's
		if (entity instanceof Projectile) {
			entity = ((Projectile) entity).source;
		}
		// A non-unit, and a projectile whose source is null or not a unit, both fall back to
		// Team.NONE; onImpact always asks for the small form.
		spawn(x, y, z, angle, entity instanceof GameUnit ? ((GameUnit) entity).team : Team.NONE, false);
	}
}
