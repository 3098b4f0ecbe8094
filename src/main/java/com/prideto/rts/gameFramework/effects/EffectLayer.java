/*
 * Ranks effect requests: low may be dropped under load, critical never is.
 */
package com.prideto.rts.gameFramework.effects;

/** Priority of an effect request: low ones are dropped when many effects are alive. */
public enum EffectLayer {
	low,
	critical
}
