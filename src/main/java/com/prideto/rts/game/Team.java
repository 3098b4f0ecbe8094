/*
 * Keeps one Team per id, made on the first get, so an id always yields the same object and teams
 * can be compared with ==. NONE is neither allied with nor an enemy of any team, itself included.
 */
package com.prideto.rts.game;

/**
 * A side of the game. Its index picks the team colour; id -1 is no team. The player is team 0,
 * the enemy team 1, and each team is allied only with itself.
 */
public final class Team {
	public static final Team NONE = new Team(-1);
	/**
	 * Room for ids 0 to 9, indexed directly by get.
	 */
	private static final Team[] teams = new Team[10];

	public final int id;

	private Team(int id) {
		this.id = id;
	}

	public static Team get(int id) {
		if (id < 0) {
			return NONE;
		}
		if (teams[id] == null) {
			teams[id] = new Team(id);
		}
		return teams[id];
	}

	public int getIndex() {
		// NONE maps to index 0, the first colour.
		return id < 0 ? 0 : id % 10;
	}

	public boolean isAllied(Team other) {
		// Only the same id is allied, so team 1 is allied with team 1; NONE is allied with no
		// team, not even itself.
		return other != null && id != -1 && other.id == id;
	}

	public boolean isEnemy(Team other) {
		// Every other real team is an enemy; NONE on either side makes no enemy.
		return other != null && id != -1 && other.id != -1 && other.id != id;
	}
}
