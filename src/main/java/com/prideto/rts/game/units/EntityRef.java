package com.prideto.rts.game.units;

import java.util.HashMap;
import java.util.function.Supplier;

/** A named type, written to saves by its name. A unit type's ref also makes its unit. */
public class EntityRef {
	private static final HashMap<String, EntityRef> refs = new HashMap<>();

	public final String name;
	private final Supplier<GameUnit> factory;

	public EntityRef(String name, Supplier<GameUnit> factory) {
		this.name = name;
		this.factory = factory;
		refs.put(name, this);
	}

	/** The ref of that name; a name not known yet becomes a ref without a unit. */
	public static EntityRef get(String name) {
		// Reading a field loads UnitTypes, which registers the unit refs.
		EntityRef ref = UnitTypes.dropship != null ? refs.get(name) : null;
		return ref != null ? ref : new EntityRef(name, null);
	}

	public GameUnit create() {
		return factory == null ? null : factory.get();
	}
}
