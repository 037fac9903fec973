/*
 * Tests how ASEngine identifies a signature among trained actions, how it counts failed trials and
 * blocks identification, and how adaptive learning and custom gestures behave. The tests train
 * engines directly from synthetic SensorData: action 0 from three copies of Motions.A and action 1
 * from three of Motions.B. A and B should then be identified, while Motions.C, rotating about the
 * third axis, should not. Identification has a synchronous form returning a Result and a listener
 * form answering on the executor thread.
 */
package com.draterex.airsigengmulti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;

import com.draterex.airsigengmulti.ASEngine.ASAction;
import com.draterex.airsigengmulti.ASEngine.ASEngineParameters;
import com.draterex.airsigengmulti.ASEngine.ASError;
import com.draterex.airsigengmulti.ASEngine.FailedTrialInfo;
import com.draterex.airsigengmulti.ASEngine.SensorData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentifyTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Same axis and frequency as Motions.A at two thirds of its amplitude. It is close enough to
	 * be identified as action 0, yet different enough to lower the similarity once it is learned.
	 */
	static final float[] WEAKER_A = { 2, 0, 0, 2 };

	/**
	 * 0 to 1500 ms in 20 ms steps gives 76 rows, with gravity 9.81 on y for an upright phone.
	 */
	static SensorData data(float[] motion)
	{
		return Motions.data(motion, 1500, 9.81f);
	}

	private ASEngine trained(ASEngineParameters parameters) throws Throwable
	{
		// A new folder per engine keeps actions saved by an earlier engine in the same test from
		// being loaded again.
		ASEngine engine = Motions.engine(folder.newFolder(), parameters);
		engine.addSignatures(TrainingTest.signatures(Motions.A, Motions.A, Motions.A), 0);
		engine.addSignatures(TrainingTest.signatures(Motions.B, Motions.B, Motions.B), 1);
		return engine;
	}

	/**
	 * An empty targets array becomes null, which searches every action; otherwise only the listed
	 * indexes count. Returns the matched index, or null when nothing matched.
	 */
	private static Integer identified(ASEngine engine, float[] motion, int... targets)
	{
		ASAction action = engine.identifySignature(targets.length == 0 ? null : targets, data(motion)).action;
		return action == null ? null : action.actionIndex;
	}

	@Test
	public void identifiesTheRecordedAction() throws Throwable
	{
		// Motions.feed looks these sensors up with getDefaultSensor, so they must be registered
		// first.
		Motions.addSensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
		ASEngine engine = trained(ASEngineParameters.Default);
		engine.startSensors();
		engine.startRecordingSensor(null);
		Motions.feed(Motions.B, 1500);
		Motions.Answer answer = new Motions.Answer();
		engine.completeRecordSensorToIdentifyAction(null, answer::set);
		assertEquals(1, ((ASAction) answer.get(0)).actionIndex);

		assertEquals(Integer.valueOf(0), identified(engine, Motions.A));
		Motions.Answer other = new Motions.Answer();
		engine.identifySignature(null, data(Motions.C), other::set);
		assertEquals(ASError.NOT_FOUND, other.get(1));
		// Limiting the search to action 1 leaves A unmatched, although action 0 would match it.
		assertNull(identified(engine, Motions.A, 1));
		// Null data is expected to give NOT_FOUND rather than an exception.
		assertEquals(ASError.NOT_FOUND, engine.identifySignature(null, null).error);
	}

	@Test
	public void blocksAfterTooManyFailedTrials() throws Throwable
	{
		ASEngine engine = trained(ASEngineParameters.Default);
		for (int i = 1; i <= 5; ++i)
		{
			// Each miss on C lowers the trials left by one, from 4 down to 0. The count is read
			// from the userData of the ASError.NOT_FOUND object itself, so it reflects the latest
			// failure.
			assertEquals(ASError.NOT_FOUND, engine.identifySignature(null, data(Motions.C)).error);
			assertEquals(5 - i, ASError.NOT_FOUND.userData.get(ASError.KEY_VERIFICATION_TIMES_LEFT));
		}
		// After five misses, even the trained motion A is refused, with a remaining block of 1 to
		// 300 seconds.
		assertEquals(ASError.VERIFY_TOO_MANY_FAILED_TRIALS, engine.identifySignature(null, data(Motions.A)).error);
		int seconds = (Integer) ASError.VERIFY_TOO_MANY_FAILED_TRIALS.userData.get(ASError.KEY_VERIFY_BLOCKED_SECONDS);
		assertTrue(seconds > 0 && seconds <= 300);
		FailedTrialInfo info = engine.getFailedTrialInfo(new int[] { 0 });
		assertEquals(seconds, info.secondsForBlockingFailedTrial);
		assertEquals(0, info.countsOfTrialsAvailableBeforeBlocked);

		// Resetting action 0 restores 5 trials and lets A through for target 0. A search limited
		// to action 1 stays blocked, so the history is kept per action.
		engine.resetFailedTrialHistory(0);
		assertEquals(5, engine.getFailedTrialInfo(new int[] { 0 }).countsOfTrialsAvailableBeforeBlocked);
		assertEquals(Integer.valueOf(0), identified(engine, Motions.A, 0));
		assertEquals(ASError.VERIFY_TOO_MANY_FAILED_TRIALS, engine.identifySignature(new int[] { 1 }, data(Motions.B)).error);
	}

	@Test
	public void highSecurityBlocksUntilResetAndUnlockNeverBlocks() throws Throwable
	{
		ASEngine engine = trained(ASEngineParameters.High_Security);
		for (int i = 0; i < 5; ++i)
		{
			engine.identifySignature(null, data(Motions.C));
		}
		// High_Security reports -1 seconds after five misses, a block without a timeout, under
		// which even A is refused.
		assertEquals(-1, engine.getFailedTrialInfo(null).secondsForBlockingFailedTrial);
		assertNull(identified(engine, Motions.A));

		// Unlock never blocks: after ten misses it reports 0 seconds and -1 trials, and still
		// identifies A.
		engine = trained(ASEngineParameters.Unlock);
		for (int i = 0; i < 10; ++i)
		{
			engine.identifySignature(null, data(Motions.C));
		}
		FailedTrialInfo info = engine.getFailedTrialInfo(null);
		assertEquals(0, info.secondsForBlockingFailedTrial);
		assertEquals(-1, info.countsOfTrialsAvailableBeforeBlocked);
		assertEquals(Integer.valueOf(0), identified(engine, Motions.A));
	}

	/**
	 * Adds one more A signature to action 0 and returns the similarity from the answer's third
	 * value. This probes how closely the stored templates still match a pure A.
	 */
	private static float trainingSimilarity(ASEngine engine) throws Throwable
	{
		Motions.Answer answer = new Motions.Answer();
		engine.addSignatures(TrainingTest.signatures(Motions.A), 0, answer::set);
		return (float) answer.get(2);
	}

	@Test
	public void learnsFromIdentifiedSignaturesUnlessDisabled() throws Throwable
	{
		ASEngine engine = trained(ASEngineParameters.Default);
		// With learning disabled, identifying WEAKER_A leaves the templates as pure A, so the
		// probe stays at 1 within 1e-4.
		engine.setDisableAdaptLearning(true);
		assertEquals(Integer.valueOf(0), identified(engine, WEAKER_A));
		assertEquals(1f, trainingSimilarity(engine), 1e-4f);

		// With learning enabled, the identified WEAKER_A is folded in, and the probe drops below
		// 0.99.
		engine.setDisableAdaptLearning(false);
		assertEquals(Integer.valueOf(0), identified(engine, WEAKER_A));
		assertTrue(trainingSimilarity(engine) < 0.99f);
	}

	@Test
	public void comparesGesturesAndIdentifiesCustomGestures() throws Throwable
	{
		ASEngine engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
		// Compares two recordings directly, with no training needed.
		assertTrue(engine.isTwoGestureSimilar(data(Motions.A), data(WEAKER_A)));
		assertFalse(engine.isTwoGestureSimilar(data(Motions.A), data(Motions.B)));

		// Custom gestures are keyed by the given integer, not by action index. Targets limit the
		// search to those keys, and a non-match gives null.
		engine.setCustomGesture(TrainingTest.signatures(Motions.A), 7);
		engine.setCustomGesture(TrainingTest.signatures(Motions.B), 9);
		assertEquals(Integer.valueOf(9), engine.identifyCustomGesture(null, data(Motions.B)));
		assertEquals(Integer.valueOf(7), engine.identifyCustomGesture(new int[] { 7, 9 }, data(WEAKER_A)));
		assertNull(engine.identifyCustomGesture(new int[] { 9 }, data(Motions.A)));
		assertNull(engine.identifyCustomGesture(null, data(Motions.C)));
	}
}
