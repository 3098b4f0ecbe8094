/*
 * A one-tick effect. On its first update it shows a ring and pushes every free, living enemy
 * within size outward. The push falls linearly to nothing at the edge and shrinks with the
 * target's mass. The shockwave then removes itself.
 */
package com.prideto.rts.game.units;

import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;

/** A ring of the given size that pushes the enemy units in it outward once, then leaves. */
public class Shockwave extends GameUnit {
	// Speed given to a unit at the centre; it falls off toward the edge of the ring.
	static final float PUSH = 3;

	public float size;

	public Shockwave(boolean isTemplate) {
		super(isTemplate);
		selectable = false;
		sightRange = 0;
		// No living unit: the splash of the shot that made it, damage and kill stats pass over it.
		dead = true;
	}

	@Override
	public boolean isTargetable() {
		return false;
	}

	@Override
	public void update(float delta) {
		Game.getInstance().effects.createRing(posX, posY, posZ, 0xFFEEEEEE);
		Object[] units = allUnits.toArray();
		for (Object o : units) {
			GameUnit unit = (GameUnit) o;
			if (unit == this || unit.dead || unit.transport != null || !team.isEnemy(unit.team)) {
				continue;
			}
			float distance = MathUtil.distance(posX, posY, unit.posX, unit.posY);
			if (distance > size) {
				continue;
			}
			float a = MathUtil.angleTo(posX, posY, unit.posX, unit.posY);
			// With size 50, a unit 25 away with mass 10 gets 3 * 0.5 / 10 * 10 = 1.5 of speed
			// along the line from the centre.
			float force = PUSH * (1 - distance / size) / unit.getMass() * 10;
			unit.velocityX += MathUtil.cos(a) * force;
			unit.velocityY += MathUtil.sin(a) * force;
		}
		onRemove();
	}
}
