/*
 * Holds six plain counters for one team, which StatsTracker saves and loads.
 */
package com.prideto.rts.gameFramework;

/** Kill and loss counters of one team. */
public class UnitStats {
	public int unitsKilled;
	public int unitsLost;
	public int buildingsKilled;
	public int buildingsLost;
	public int experimentalsKilled;
	public int experimentalsLost;
}
