/*
 * Caches one CustomEffect per EntityRef and builds it on the first request, so repeated lookups of
 * the same ref share one instance.
 */
package com.prideto.rts.game.units.custom;

import com.prideto.rts.game.units.EntityRef;

import java.util.HashMap;

/** The one CustomEffect of each ref. */
public final class CustomResolver {
	private static final HashMap<EntityRef, CustomEffect> effects = new HashMap<>();

	private CustomResolver() {
	}

	public static CustomEffect resolve(EntityRef ref) {
		// Lookup relies on EntityRef's equals and hashCode; a plain HashMap needs calls from one
		// thread at a time.
		return effects.computeIfAbsent(ref, CustomEffect::new);
	}
}
