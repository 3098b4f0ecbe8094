/*
 * Holds the state all units share and the world list of units. A real unit joins allUnits when
 * built and leaves it on discard, while templates never join. Damage lowers health and kills at 0
 * or below. kill runs only once and asks die() whether a wreck stays, removing the unit otherwise.
 * The time of the last damage is kept game-wide by tick, and the state is saved and read in one
 * fixed field order, followed by the parent's.
 */
package com.prideto.rts.game.units;

import com.prideto.rts.game.Projectile;
import com.prideto.rts.game.Team;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.GameEntity;
import com.prideto.rts.gameFramework.graphics.GameImage;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.io.ReadWarning;
import com.prideto.rts.gameFramework.utility.EntityList;

import java.io.IOException;

/** A unit of a team: health, damage and death, and the links to the unit carrying it. */
public abstract class GameUnit extends GameEntity {
	/** Every unit in the world, carried units included. */
	public static final EntityList<GameUnit> allUnits = new EntityList<>(GameUnit.class);
	// Health bars show for this many ticks after damage was dealt.
	static final int HEALTH_BAR_TICKS = 180;

	public Team team = Team.NONE;
	public float health = 100;
	public float maxHealth = 100;
	public boolean dead;
	public float armor;
	public float radius = 10;
	public float selectRadius = 10;
	public float angle;
	public float sightRange = 120;
	public float baseSightRange = 120;
	/** The unit carrying this one, or null. */
	public GameUnit transport;
	/** The unit that last dropped this one. */
	public GameUnit host;
	public float dropAngle;
	public float velocityX;
	public float velocityY;
	public float damageDealt;
	public int kills;
	public boolean selectable = true;

	protected GameUnit(boolean isTemplate) {
		super(isTemplate);
		// Templates stay out of allUnits, so the update, targeting and tap loops never see them.
		if (!isTemplate) {
			allUnits.add(this);
		}
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	/** Takes the damage; at 0 health the unit dies at once. Returns the damage taken. */
	public float applyDamage(GameUnit source, float damage, Projectile projectile) {
		if (dead) {
			// Damage to a dead unit counts as 0 taken.
			return 0;
		}
		// Damage comes off in full: health 30 and damage 45 leave -15, which kills.
		health -= damage;
		if (health <= 0) {
			kill();
		}
		return damage;
	}

	public void heal(float amount, Projectile projectile) {
		// Capped at maxHealth: 95 + 10 with a maximum of 100 gives 100.
		health = Math.min(maxHealth, health + amount);
	}

	/** Marks the unit dead; a unit whose die() leaves no wreck leaves the game. */
	public void kill() {
		if (dead) {
			return;
		}
		// dead is set before die() runs, so a kill reached from inside die() returns at once and
		// die() runs only once.
		dead = true;
		if (!die()) {
			onRemove();
		}
	}

	public boolean die() {
		return false;
	}

	/** Takes the unit out of the game. */
	public void onRemove() {
		discard();
	}

	@Override
	public void discard() {
		// The unit leaves the world list before the parent's discard runs.
		allUnits.remove(this);
		super.discard();
	}

	public static void onDamageDealt() {
		Game game = Game.getInstance();
		// Records the tick; isRecentlyDamaged compares the current tick with it.
		game.lastDamageTick = game.tick;
	}

	/** Health bars show for a while after any damage. */
	public static boolean isRecentlyDamaged() {
		Game game = Game.getInstance();
		// Damage at tick 1000 shows bars through tick 1179.
		return game.tick - game.lastDamageTick < HEALTH_BAR_TICKS;
	}

	public float getMass() {
		// At least 1, so dividing by mass never divides by zero; a radius of 0.5 counts as mass 1.
		return Math.max(radius, 1);
	}

	public MoveLayer getMoveType() {
		return MoveLayer.LAND;
	}

	public boolean isFlying() {
		return getMoveType() == MoveLayer.AIR;
	}

	public boolean isBuilding() {
		return false;
	}

	public boolean isExperimental() {
		return false;
	}

	public boolean isSubmerged() {
		return false;
	}

	public boolean isNaval() {
		return false;
	}

	public boolean isTransport() {
		return false;
	}

	public boolean isTargetable() {
		return true;
	}

	/** In the world: made as a real unit and not discarded. */
	public boolean isSpawned() {
		return !isDiscarded();
	}

	public float getVisualRange() {
		return sightRange;
	}

	public GameImage getIconFrame() {
		return null;
	}

	@Override
	public void writeState(DataWriter out) throws IOException {
		// The order must match readState field for field.
		out.writeInt(team.id);
		out.writeFloat(health);
		out.writeFloat(maxHealth);
		out.writeBoolean(dead);
		out.writeFloat(armor);
		out.writeFloat(radius);
		out.writeFloat(selectRadius);
		out.writeFloat(angle);
		out.writeFloat(sightRange);
		out.writeEntity(transport);
		out.writeEntity(host);
		out.writeFloat(dropAngle);
		out.writeFloat(velocityX);
		out.writeFloat(velocityY);
		out.writeFloat(damageDealt);
		out.writeInt(kills);
		out.writeBoolean(selectable);
		super.writeState(out);
	}

	@Override
	public void readState(DataReader in) throws IOException {
		// Team.get turns -1 back into NONE and returns the cached team for any other id.
		team = Team.get(in.stream.readInt());
		health = in.stream.readFloat();
		maxHealth = in.stream.readFloat();
		dead = in.stream.readBoolean();
		armor = in.stream.readFloat();
		radius = in.stream.readFloat();
		selectRadius = in.stream.readFloat();
		angle = in.stream.readFloat();
		sightRange = in.stream.readFloat();
		transport = in.readUnit(ReadWarning.warn);
		host = in.readUnit(ReadWarning.expected);
		dropAngle = in.stream.readFloat();
		velocityX = in.stream.readFloat();
		velocityY = in.stream.readFloat();
		damageDealt = in.stream.readFloat();
		kills = in.stream.readInt();
		selectable = in.stream.readBoolean();
		super.readState(in);
	}
}
