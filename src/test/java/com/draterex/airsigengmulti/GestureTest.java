/*
 * Checks ASEngine's gesture recognizers against synthetic gyroscope rows from Motions.drawing: one
 * named gesture, the best of all gestures, and the predefined gestures of a named flavor. Each
 * recognizer answers through a listener on ASEngine's executor thread, so its arguments are
 * collected in a Motions.Answer, whose get waits up to ten seconds.
 */
package com.draterex.airsigengmulti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draterex.airsigengmulti.ASEngine.ASEngineParameters;
import com.draterex.airsigengmulti.ASEngine.ASError;
import com.draterex.airsigengmulti.ASEngine.ASGesture;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GestureTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * drawing adds a zero row, then one row per step between neighbouring points, so UP's three
	 * points give three rows and LEFT's two give two. LEFT's second row holds -10 in its third
	 * value, for the x step of -1.
	 */
	static final ArrayList<float[]> UP = Motions.drawing(0, 0, 0, 0.5f, 0, 1), LEFT = Motions.drawing(0, 0, -1, 0);
	static final ArrayList<float[]> HEART = Motions.drawing(0, 0.5f, -0.5f, 1, -1, 0.5f, 0, -1, 1, 0.5f, 0.5f, 1, 0, 0.5f);
	static final ArrayList<float[]> NOTHING = Motions.drawing(0, 0, 0, 0, 0, 0);

	// A 'c' drawn as an arc from 60 to 300 degrees.
	static ArrayList<float[]> c()
	{
		// Thirteen points 20 degrees apart: i = 0 is 60 degrees and i = 12 is 60 + 240 = 300,
		// which leaves the arc open on the right.
		float[] xy = new float[26];
		for (int i = 0; i < 13; ++i)
		{
			double angle = Math.toRadians(60 + 20 * i);
			xy[2 * i] = (float) Math.cos(angle);
			xy[2 * i + 1] = (float) Math.sin(angle);
		}
		return Motions.drawing(xy);
	}

	private ASEngine engine;

	@Before
	public void createEngine() throws Throwable
	{
		engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
	}

	private Motions.Answer general(ASGesture gesture, ArrayList<float[]> rows)
	{
		Motions.Answer answer = new Motions.Answer();
		engine.recognizeGeneralGesture(gesture, rows, answer::set);
		return answer;
	}

	@Test
	public void recognizesOneGeneralGesture() throws Throwable
	{
		Motions.Answer up = general(ASGesture.UP, UP);
		assertEquals(true, up.get(0));
		assertTrue((float) up.get(1) >= 1);
		// A different path and a null gesture are both expected to answer false rather than throw.
		assertEquals(false, general(ASGesture.UP, LEFT).get(0));
		assertEquals(false, general(null, UP).get(0));
	}

	/**
	 * Offers every ASGesture value at once and keeps only the best gesture (argument 0) and the
	 * error (argument 2).
	 */
	private Object[] multiple(ArrayList<float[]> rows) throws Throwable
	{
		Motions.Answer answer = new Motions.Answer();
		engine.multipleRecognizeGesture(new ArrayList<ASGesture>(Arrays.asList(ASGesture.values())), rows, answer::set);
		return new Object[] { answer.get(0), answer.get(2) };
	}

	@Test
	public void recognizesTheBestOfSeveralGestures() throws Throwable
	{
		assertEquals(ASGesture.c, multiple(c())[0]);
		assertEquals(ASGesture.HEART, multiple(HEART)[0]);
		assertEquals(ASError.NOT_FOUND, multiple(NOTHING)[1]);
	}

	@Test
	public void recognizesPredefinedGesturesOfAFlavor() throws Throwable
	{
		Motions.Answer answer = new Motions.Answer();
		// On success the answer gives the gesture's name as a string, a float of at least 1 and a
		// null error. An unknown flavor comes back as NOT_FOUND in the error slot.
		engine.recognizePredefineGesture("draterex_default", LEFT, answer::set);
		assertEquals("left", answer.get(0));
		assertTrue((Float) answer.get(1) >= 1);
		assertNull(answer.get(2));

		Motions.Answer unknown = new Motions.Answer();
		engine.recognizePredefineGesture("unknown", LEFT, unknown::set);
		assertEquals(ASError.NOT_FOUND, unknown.get(2));
	}
}
