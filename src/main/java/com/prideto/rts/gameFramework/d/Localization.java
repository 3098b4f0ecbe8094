/*
 * Turns a text key into localized text through the app's string resources. The key itself is the
 * fallback.
 */
package com.prideto.rts.gameFramework.d;

import android.content.Context;

import com.prideto.rts.gameFramework.Game;

/** Text for a key, from the string resource named like the key with dots as underscores. */
public final class Localization {
	private Localization() {
	}

	public static String get(String key) {
		Context context = Game.getInstance().context;
		int id = context.getResources().getIdentifier(key.replace('.', '_'), "string", context.getPackageName());
		// Identifier 0 means no resource exists; for example, "menu.start" without a menu_start
		// string returns "menu.start" unchanged.
		return id == 0 ? key : context.getString(id);
	}
}
