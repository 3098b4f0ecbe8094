/*
 * Float maths helpers that work in degrees, plus random number helpers built on java.util.Random.
 * distance builds on distanceSq, clampAbs on clamp, and rotationStep on clampAbs. The seeded
 * helpers make a new Random on each call, so the same seed always gives the same number.
 */
package com.prideto.rts.gameFramework;

import java.util.Random;

/** Static float helpers. Angles are in degrees. */
public final class MathUtil {
	private static final Random RANDOM = new Random();

	private MathUtil() {
	}

	public static float abs(float v) {
		return v < 0 ? -v : v;
	}

	/** Heading from the first point to the second. */
	public static float angleTo(float x1, float y1, float x2, float y2) {
		// The result lies in -180..180; from (0,0) to (10,10) it is 45.
		return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
	}

	/** Steps value toward target by at most step, never past it. */
	public static float approach(float value, float target, float step) {
		if (value < target) {
			// Example: value 3, target 5 and step 4 give 5, not 7.
			return Math.min(value + step, target);
		}
		return Math.max(value - step, target);
	}

	public static float clamp(float v, float min, float max) {
		if (v < min) {
			return min;
		}
		return v > max ? max : v;
	}

	/** Keeps v within -maxAbs..maxAbs. */
	public static float clampAbs(float v, float maxAbs) {
		return clamp(v, -maxAbs, maxAbs);
	}

	public static float cos(float degrees) {
		return (float) Math.cos(Math.toRadians(degrees));
	}

	public static float sin(float degrees) {
		return (float) Math.sin(Math.toRadians(degrees));
	}

	public static float sqrt(float v) {
		return (float) Math.sqrt(v);
	}

	/** Counts a timer down by delta, stopping at 0. */
	public static float decreaseToZero(float timer, float delta) {
		// Example: timer 0.3 with delta 0.5 gives 0, not -0.2.
		return timer - delta > 0 ? timer - delta : 0;
	}

	public static float distance(float x1, float y1, float x2, float y2) {
		return sqrt(distanceSq(x1, y1, x2, y2));
	}

	public static float distanceSq(float x1, float y1, float x2, float y2) {
		float dx = x2 - x1;
		float dy = y2 - y1;
		return dx * dx + dy * dy;
	}

	public static int nonNegative(int v) {
		return v < 0 ? 0 : v;
	}

	public static float random(float min, float max) {
		// nextFloat lies in 0..1 with 1 excluded, so the result can equal min but never max.
		return min + RANDOM.nextFloat() * (max - min);
	}

	/** min..max inclusive; the same seed object always gives the same value. */
	public static int randomInt(Object seed, int min, int max) {
		// An empty or reversed range returns min.
		if (max <= min) {
			return min;
		}
		// Seeded by hashCode, so seeds with equal hash codes give equal results; min 2 and max 4
		// ask nextInt for 0..2, giving 2..4.
		return min + new Random(seed.hashCode()).nextInt(max - min + 1);
	}

	/** min..max inclusive; the same seed always gives the same value. */
	public static int seededRandom(int min, int max, int seed) {
		if (max <= min) {
			return min;
		}
		return min + new Random(seed).nextInt(max - min + 1);
	}

	/** The signed step, at most maxStep in size, that turns current toward target the short way. */
	public static float rotationStep(float current, float target, float maxStep) {
		// Java's % keeps the sign of the left side, so diff lies in -359..359 before folding.
		float diff = (target - current) % 360;
		// Example: current 350 and target 10 give diff -340, which folds to 20 and is capped to 5
		// when maxStep is 5; current 10 and target 350 fold 340 to -20.
		if (diff > 180) {
			diff -= 360;
		} else if (diff < -180) {
			diff += 360;
		}
		return clampAbs(diff, maxStep);
	}
}
