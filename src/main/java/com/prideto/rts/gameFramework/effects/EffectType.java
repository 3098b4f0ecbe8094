/*
 * Lists the effect kinds; custom is the only kind.
 */
package com.prideto.rts.gameFramework.effects;

/** What createEffect makes; custom is a plain effect the caller sets up. */
public enum EffectType {
	custom
}
