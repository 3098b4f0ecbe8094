/*
 * Keeps one UnitStats per team id in a TreeMap and saves or loads the whole table. Lookups made by
 * unit or by team id share one lazily filled map. writeState and readState must agree on field
 * order. Because the map is sorted, teams are saved in ascending id order.
 */
package com.prideto.rts.gameFramework;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;

import java.io.IOException;
import java.util.TreeMap;

/** Counters per team; a unit's stats are its team's. */
public class StatsTracker {
	private final TreeMap<Integer, UnitStats> teams = new TreeMap<>();

	public UnitStats getStats(GameUnit unit) {
		return getTeamStats(unit.team.id);
	}

	public UnitStats getTeamStats(int teamId) {
		// A team with no counters yet gets a zeroed UnitStats, which stays in the map, so a lookup
		// alone adds that team to saves.
		UnitStats stats = teams.get(teamId);
		if (stats == null) {
			stats = new UnitStats();
			teams.put(teamId, stats);
		}
		return stats;
	}

	public void writeState(DataWriter out) throws IOException {
		out.writeInt(teams.size());
		for (int teamId : teams.keySet()) {
			UnitStats s = teams.get(teamId);
			out.writeInt(teamId);
			// These six counters are written in the same order that readState reads them back;
			// changing one side alone misaligns every later team.
			for (int v : new int[]{s.unitsKilled, s.unitsLost, s.buildingsKilled, s.buildingsLost, s.experimentalsKilled, s.experimentalsLost}) {
				out.writeInt(v);
			}
		}
	}

	public void readState(DataReader in) throws IOException {
		// Clearing first ensures that teams missing from the save start from zero rather than
		// keeping earlier counts.
		teams.clear();
		int count = in.stream.readInt();
		for (int i = 0; i < count; i++) {
			// getTeamStats creates the entry, so a team id that appears twice in a save ends up
			// with its last values.
			UnitStats s = getTeamStats(in.stream.readInt());
			s.unitsKilled = in.stream.readInt();
			s.unitsLost = in.stream.readInt();
			s.buildingsKilled = in.stream.readInt();
			s.buildingsLost = in.stream.readInt();
			s.experimentalsKilled = in.stream.readInt();
			s.experimentalsLost = in.stream.readInt();
		}
	}
}
