package com.prideto.rts.game.units;

/** A unit that carries other units. */
public interface CargoCarrier {
	boolean hasCargo();

	boolean canLoad(GameUnit unit);

	boolean loadUnit(GameUnit unit);

	int getCargoCount();

	int getCargoCapacity();

	int getCargoUsed();

	boolean isUnloading();
}
