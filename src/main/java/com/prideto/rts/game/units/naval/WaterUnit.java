/*
 * Provides the base for naval units: it sinks dead hulls and leaves a bubble trail behind moving
 * live ones. update runs the base unit step. It then either lowers a dead unit toward depth -10
 * or, for a spawned afloat unit, spawns a bubble each time the movement timer passes 10. Sink
 * state is saved ahead of the base unit data, and the team water icons are static, filled by
 * loadWaterIcons.
 */
package com.prideto.rts.game.units.naval;

import com.prideto.rts.R;
import com.prideto.rts.game.IconLoader;
import com.prideto.rts.game.units.BaseUnit;
import com.prideto.rts.game.units.MoveLayer;
import com.prideto.rts.gameFramework.io.DataReader;
import com.prideto.rts.gameFramework.io.DataWriter;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;
import com.prideto.rts.gameFramework.graphics.GameImage;

import java.io.IOException;

public strictfp abstract class WaterUnit extends BaseUnit {

	public strictfp static void loadWaterIcons() {
		waterIcon = Game.getInstance().graphics.loadImage(R.drawable.unit_icon_water);

		waterIcons = IconLoader.split(waterIcon);
	}

	public WaterUnit(boolean isTemplate) {
		super(isTemplate);
	}

	boolean sunk = false;

	float sinkSpeed;

	float bubbleTimer;

	@Override
	public void update(float frac) {
		super.update(frac);

		if (dead) {
			// Sinking accelerates. With frac 1, sinkSpeed gains 0.002 per call, so from depth 0
			// the drop after n calls is 0.001*n*(n+1), and -10 is reached after about 100 calls.
			if (posZ > -10) {
				sinkSpeed += 0.002f * frac;
				posZ -= sinkSpeed * frac;
			} else {
				posZ = -10;
				if (!sunk) {
					sunk = true;
				}
			}
			return;
		}
		if (!isSpawned()) {
			return;
		}

		if (dead) {
			return;
		}
		// Subclasses that report not afloat, such as a submerged AttackSubmarine, get no bubbles.
		if (!isAfloat()) {
			return;
		}

		if (moveSpeed != 0) {
			bubbleTimer += 1 * frac;
		}
		if (bubbleTimer > 10) {
			bubbleTimer = 0;

			// bubbles trail behind the hull, or ahead when reversing
			if (isVisible()) {
				Game game = Game.getInstance();

				float bubbleAngle = angle;
				bubbleAngle += 180;
				if (moveSpeed < 0) {
					bubbleAngle += 180;
				}


				// Bubbles spawn radius minus 6 from the centre, never less than 4; a radius of 15
				// gives 9.
				float maxDistance = radius - 6;
				if (maxDistance < 4) {
					maxDistance = 4;
				}
				float bubbleX = posX + maxDistance * MathUtil.cos(bubbleAngle);
				float bubbleY = posY + maxDistance * MathUtil.sin(bubbleAngle);

				game.effects.spawnBubble(bubbleX, bubbleY, 0, bubbleAngle);
			}
		}
	}

	@Override
	public strictfp void writeState(DataWriter out) throws IOException {
		// Written before the superclass data; readState reads them in this same order.
		out.writeFloat(sinkSpeed);
		out.writeBoolean(sunk);
		super.writeState(out);
	}

	@Override
	public strictfp void readState(DataReader in) throws IOException {
		sinkSpeed = in.stream.readFloat();
		sunk = in.stream.readBoolean();
		super.readState(in);
	}

	public strictfp boolean isAfloat() {
		return true;
	}

	public static GameImage waterIcon = null;

	public static GameImage[] waterIcons = new GameImage[10];

	@Override
	public strictfp GameImage getIconFrame() {
		if (team.id == -1) {
			return null;
		}
		int i = team.getIndex();

		return waterIcons[i];
	}

	@Override
	public final strictfp boolean isNaval() {
		return true;
	}
	@Override
	public strictfp MoveLayer getMoveType() {
		return MoveLayer.WATER;
	}
}
