/*
 * Holds the shared muzzle flame image, which loadImages loads once through the game's graphics.
 * flameImage stays null until that call, and Game.getInstance() must already be set when it is
 * made.
 */
package com.prideto.rts.game.units.effects;

import com.prideto.rts.R;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.graphics.GameImage;

/** Images for the muzzle flames units draw over their weapons. */
public class FlameEffects {
	public static GameImage flameImage;

	public static void loadImages() {
		flameImage = Game.getInstance().graphics.loadImage(R.drawable.flame);
	}
}
