package com.prideto.rts.gameFramework.io;

/** What a missing linked entity means when a save is read. */
public enum ReadWarning {
	/** The link should resolve: a missing entity is logged. */
	warn,
	/** The entity may be gone already: nothing is logged. */
	expected
}
