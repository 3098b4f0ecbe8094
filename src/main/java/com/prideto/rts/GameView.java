/*
 * Runs the game from a Handler on the main looper. Each posted frame runs as many fixed game
 * updates as the time since the last frame calls for, redraws the view, and then runs the
 * activity's callback. start and stop match the activity's resume and pause. A released touch
 * either selects one of the player's units or sends the selected unit to the tapped world point.
 */
package com.prideto.rts;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prideto.rts.game.units.GameUnit;
import com.prideto.rts.game.units.TurretUnit;
import com.prideto.rts.gameFramework.Game;
import com.prideto.rts.gameFramework.MathUtil;

/** Runs the game loop on the main looper, draws the game and turns taps into orders. */
public class GameView extends View {
	/**
	 * Delay between frames in ms; how many updates a frame runs depends on elapsed time, not on
	 * this value.
	 */
	static final long FRAME_MS = 16;
	static final int UPDATES_PER_SECOND = 60;

	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Reposts itself after each step, so one start keeps the loop going until stop removes it.
	 */
	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			step();
			handler.postDelayed(this, FRAME_MS);
		}
	};
	private Runnable onFrame;
	private long lastFrameTime;
	/**
	 * Fractional updates carried from frame to frame: a 20 ms gap adds 20 * 60 / 1000 = 1.2, one
	 * update runs and 0.2 waits for the next frame.
	 */
	private float updatesDue;

	public GameView(Context context) {
		super(context);
	}

	/** Called after every update, for the controls under the view. */
	public void setOnFrame(Runnable onFrame) {
		this.onFrame = onFrame;
	}

	public void start() {
		handler.removeCallbacks(frame);
		// Resetting the clock and the backlog keeps the time spent paused from turning into a
		// burst of catch-up updates.
		lastFrameTime = SystemClock.uptimeMillis();
		updatesDue = 0;
		handler.postDelayed(frame, FRAME_MS);
	}

	public void stop() {
		handler.removeCallbacks(frame);
	}

	void step() {
		long now = SystemClock.uptimeMillis();
		updatesDue += (now - lastFrameTime) * UPDATES_PER_SECOND / 1000f;
		lastFrameTime = now;
		// every update due since the last frame, so the game keeps to real time when frames are late
		for (; updatesDue >= 1; updatesDue--) {
			Game.getInstance().update(1);
		}
		invalidate();
		if (onFrame != null) {
			onFrame.run();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		Game game = Game.getInstance();
		// The view rectangle keeps the current scroll origin and takes the new width and height.
		game.viewRect.set((int) game.viewX, (int) game.viewY, (int) game.viewX + w, (int) game.viewY + h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Game.getInstance().draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Game game = Game.getInstance();
			// Converts screen to world coordinates by adding the scroll offset.
			tap(game, event.getX() + game.viewX, event.getY() + game.viewY);
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/** A tap on a unit of the player's selects it; a tap elsewhere sends the selected unit there. */
	static void tap(Game game, float x, float y) {
		GameUnit nearest = null;
		float nearestDistance = Float.MAX_VALUE;
		for (GameUnit unit : GameUnit.allUnits) {
			// Only the player's living, selectable units that are not inside a carrier can be
			// picked.
			if (unit.team != game.playerTeam || !unit.selectable || unit.dead || unit.transport != null) {
				continue;
			}
			// Distance is measured to where the unit is drawn, which for an airborne unit is
			// raised by its height.
			float distance = MathUtil.distance(x, y, unit.posX, unit.posY - Math.max(unit.posZ, 0));
			// The nearest unit wins, and only within its own selectRadius.
			if (distance <= unit.selectRadius && distance < nearestDistance) {
				nearest = unit;
				nearestDistance = distance;
			}
		}
		if (nearest != null) {
			game.selectedUnit = nearest;
		} else if (game.selectedUnit instanceof TurretUnit) {
			((TurretUnit) game.selectedUnit).moveTo(x, y);
		}
	}
}
