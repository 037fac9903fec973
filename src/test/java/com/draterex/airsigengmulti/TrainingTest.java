/*
 * Tests how ASEngine keeps actions and trains them from signatures. It covers action bookkeeping
 * and its persistence in the database directory, training from three live recordings, and the
 * errors for unusable or inconsistent signatures. It also covers the strength given to a trained
 * action, resetting, and single-signature validation. Signatures are synthetic SensorData built by
 * signatures from Motions' sine motions. Most calls have a synchronous form returning a Result and
 * a listener form, whose arguments a Motions.Answer collects from the executor thread; the tests
 * use both.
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
import com.draterex.airsigengmulti.ASEngine.ASSignatureComplexityRequirement;
import com.draterex.airsigengmulti.ASEngine.ASSignatureSecurityLevel;
import com.draterex.airsigengmulti.ASEngine.ASStrength;
import com.draterex.airsigengmulti.ASEngine.SensorData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Same x amplitude as Motions.A at other frequencies. Three POOR signatures (1.5 Hz) are
	 * expected to train a Weak action, while HIGH (3 Hz) only serves to make a set inconsistent.
	 */
	static final float[] POOR = { 3, 0, 0, 1.5f }, HIGH = { 3, 0, 0, 3 };

	/**
	 * One 1500 ms signature per motion, with gravity 9.81 on y, kept in the given order, which is
	 * the order the engine receives them in.
	 */
	static ArrayList<SensorData> signatures(float[]... motions)
	{
		ArrayList<SensorData> list = new ArrayList<SensorData>();
		for (float[] motion : motions)
		{
			list.add(Motions.data(motion, 1500, 9.81f));
		}
		return list;
	}

	@Test
	public void managesActionsAndKeepsThemInTheDbDirectory() throws Throwable
	{
		ASEngine engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
		// Action indexes need not be contiguous, as 0 and 3 show.
		ASAction door = new ASAction(0), safe = new ASAction(3);
		door.action = "door";
		door.thumbPositionX = 1.5f;
		safe.strength = ASStrength.ASStrengthStrong;
		Motions.Answer set = new Motions.Answer();
		engine.setActions(new ArrayList<ASAction>(Arrays.asList(door, safe)), set::set);
		// The saved list comes back in the order given. An untrained action still needs 3
		// signatures, even with a strength set on it.
		ArrayList<?> saved = (ArrayList<?>) set.get(0);
		assertEquals(1.5f, ((ASAction) saved.get(0)).thumbPositionX, 0);
		assertEquals(ASStrength.ASStrengthStrong, ((ASAction) saved.get(1)).strength);
		assertEquals(3, ((ASAction) saved.get(1)).numberOfSignatureStillNeedBeforeVerify);
		// A missing index gives NOT_FOUND; a negative one gives INVALID_ACTION_INDEX.
		assertEquals(ASError.NOT_FOUND, engine.getAction(5).error);
		assertEquals(ASError.INVALID_ACTION_INDEX, engine.getAction(-1).error);

		// A second engine over the same folder must load both actions, which shows they were
		// written to the database directory.
		engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
		Motions.Answer one = new Motions.Answer();
		engine.getAction(0, one::set);
		assertEquals("door", ((ASAction) one.get(0)).action);
		assertEquals(2, engine.getAllActions().size());
		// After both deletes, getAllActions' listener reports NOT_FOUND, while the synchronous
		// form further down returns an empty list.
		assertTrue(engine.deleteAction(0));
		Motions.Answer deleted = new Motions.Answer();
		engine.deleteAction(3, deleted::set);
		assertEquals(true, deleted.get(0));
		Motions.Answer none = new Motions.Answer();
		engine.getAllActions(none::set);
		assertEquals(ASError.NOT_FOUND, none.get(1));

		// A null listener is accepted, and the action is still saved, as the count of 1 below
		// shows.
		engine.setActions(new ArrayList<ASAction>(Arrays.asList(door)), null);
		Motions.Answer all = new Motions.Answer();
		engine.getAllActions(all::set);
		assertEquals(1, ((ArrayList<?>) all.get(0)).size());
		Motions.Answer deletedAll = new Motions.Answer();
		engine.deleteAllActions(deletedAll::set);
		assertEquals(true, deletedAll.get(0));
		// Deleting all actions when none remain still returns true.
		assertTrue(engine.deleteAllActions());
		assertTrue(engine.getAllActions().isEmpty());
	}

	@Test
	public void threeRecordingsTrainAnAction() throws Throwable
	{
		// Motions.feed finds these sensors through getDefaultSensor, so they are registered before
		// the engine starts listening.
		Motions.addSensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
		ASEngine engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
		engine.startSensors();
		for (int i = 0; i < 3; ++i)
		{
			engine.startRecordingSensor(null);
			Motions.feed(Motions.A, 1500);
			Motions.Answer answer = new Motions.Answer();
			// After recording i, 2 - i signatures are still needed: 2, 1, then 0. The similarity
			// is -1 for the first recording, with nothing to compare yet, and 1 for the identical
			// later ones. The error slot stays null throughout.
			engine.completeRecordSensorToTrainAction(0, answer::set);
			assertNull(answer.get(1));
			assertEquals(2 - i, ((ASAction) answer.get(0)).numberOfSignatureStillNeedBeforeVerify);
			assertEquals(i == 0 ? -1f : 1f, (float) answer.get(2), 1e-3f);
			assertEquals(ASSignatureSecurityLevel.Normal, answer.get(3));
		}
		ASAction action = engine.getAction(0).action;
		assertTrue(action.isTrained());
		assertEquals(ASStrength.ASStrengthNormal, action.strength);
	}

	@Test
	public void refusesSignaturesThatFailOrDiffer() throws Throwable
	{
		ASEngine engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
		// An empty list is rejected as INVALID_SIGNATURE_DATA, and 400 ms of motion as too short.
		// Only the A signature that follows is kept.
		assertEquals(ASError.INVALID_SIGNATURE_DATA, engine.addSignatures(new ArrayList<SensorData>(), 0).error);
		ArrayList<SensorData> tooShort = new ArrayList<SensorData>(Arrays.asList(Motions.data(Motions.A, 400, 9.81f)));
		assertEquals(ASError.TRAINING_INVALID_SHORT_SIGNATURE, engine.addSignatures(tooShort, 0).error);
		assertNull(engine.addSignatures(signatures(Motions.A), 0).error);

		Motions.Answer second = new Motions.Answer();
		// A second signature that differs from the first is refused with its own error, so 2 are
		// still needed.
		engine.addSignatures(signatures(Motions.B), 0, second::set);
		assertEquals(ASError.TRAINING_THE_SECOND_SIGNATURE_IS_TOO_DIFFERNT, second.get(1));
		assertEquals(2, ((ASAction) second.get(0)).numberOfSignatureStillNeedBeforeVerify);
		// A matching second signature is kept, leaving 1. A differing third gives
		// TRAINING_DIFFERENT_SIGNATURE, and the count stays at 1.
		assertEquals(1, engine.addSignatures(signatures(Motions.A), 0).action.numberOfSignatureStillNeedBeforeVerify);
		ASEngine.Result third = engine.addSignatures(signatures(Motions.B), 0);
		assertEquals(ASError.TRAINING_DIFFERENT_SIGNATURE, third.error);
		assertEquals(1, third.action.numberOfSignatureStillNeedBeforeVerify);
	}

	@Test
	public void strengthFollowsTheWeakestSignatureAndTheirConsistency() throws Throwable
	{
		ASEngine engine = Motions.engine(folder.newFolder(), ASEngineParameters.Default);
		// Adding y motion to A's x motion is expected to give the strongest action, while three
		// POOR signatures give a weak one.
		assertEquals(ASStrength.ASStrengthStrongest, engine.addSignatures(signatures(new float[] { 3, 1, 0, 2 }, new float[] { 3, 1, 0, 2 }, new float[] { 3, 1, 0, 2 }), 0).action.strength);
		assertEquals(ASStrength.ASStrengthWeak, engine.addSignatures(signatures(POOR, POOR, POOR), 1).action.strength);

		// Inconsistent signatures make the strength one level weaker: below Default's threshold.
		ASEngine.Result failed = engine.addSignatures(signatures(Motions.A, POOR, HIGH), 2);
		// Under Default, TRAINING_FAILED leaves action 2 untrained.
		assertEquals(ASError.TRAINING_FAILED, failed.error);
		assertFalse(failed.action.isTrained());
		// A fresh folder starts this engine without the previous engine's actions. Under Unlock,
		// the same set is accepted as Weakest, so the acceptable strength comes from the
		// parameters.
		engine = Motions.engine(folder.newFolder(), ASEngineParameters.Unlock);
		assertEquals(ASStrength.ASStrengthWeakest, engine.addSignatures(signatures(Motions.A, POOR, HIGH), 2).action.strength);
	}

	@Test
	public void resetsAndVirtuallyResetsSignatures() throws Throwable
	{
		ASEngine engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
		engine.addSignatures(signatures(Motions.A, Motions.A, Motions.A), 0);
		Motions.Answer virtual = new Motions.Answer();
		// virtualResetSignature answers with a NoData action while the stored one stays trained.
		// resetSignature clears the stored action, back to 3 signatures needed.
		engine.virtualResetSignature(0, virtual::set);
		assertEquals(ASStrength.ASStrengthNoData, ((ASAction) virtual.get(0)).strength);
		assertTrue(engine.getAction(0).action.isTrained());

		Motions.Answer reset = new Motions.Answer();
		engine.resetSignature(0, reset::set);
		ASAction action = (ASAction) reset.get(0);
		assertEquals(3, action.numberOfSignatureStillNeedBeforeVerify);
		assertEquals(ASStrength.ASStrengthNoData, engine.getAction(0).action.strength);
	}

	/**
	 * Returns the error (argument 0) and the security level found under
	 * KEY_TRAINING_SECURITY_LEVEL in the map that is argument 1. The checks list is passed as
	 * given, even when empty.
	 */
	private static Object[] validate(ASEngine engine, SensorData data, ASError... checks) throws Throwable
	{
		Motions.Answer answer = new Motions.Answer();
		engine.validateSignature(data, new ArrayList<ASError>(Arrays.asList(checks)), answer::set);
		return new Object[] { answer.get(0), ((Map<?, ?>) answer.get(1)).get(ASError.KEY_TRAINING_SECURITY_LEVEL) };
	}

	@Test
	public void validatesSignatures() throws Throwable
	{
		ASEngine engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
		assertEquals(Arrays.asList(null, ASSignatureSecurityLevel.Normal), Arrays.asList(validate(engine, signatures(Motions.A).get(0))));
		// 400 ms with gravity -9.81 on y is both short and upside down. With no checks named, the
		// length error comes back; naming HOLDING_POSTURE and FEW_WORDS reports the posture
		// instead.
		SensorData shortUpsideDown = Motions.data(Motions.A, 400, -9.81f);
		assertEquals(ASError.TRAINING_INVALID_SHORT_SIGNATURE, validate(engine, shortUpsideDown)[0]);
		assertEquals(ASError.TRAINING_INVALID_HOLDING_POSTURE, validate(engine, shortUpsideDown, ASError.TRAINING_INVALID_HOLDING_POSTURE, ASError.TRAINING_INVALID_FEW_WORDS)[0]);
		// 10500 ms is too long, and an x amplitude of 0.4 gives FEW_WRIST. C rotating on z gives
		// FEW_WORDS with security level None.
		assertEquals(ASError.TRAINING_INVALID_LONG_SIGNATURE, validate(engine, Motions.data(Motions.A, 10500, 9.81f))[0]);
		assertEquals(ASError.TRAINING_INVALID_FEW_WRIST, validate(engine, signatures(new float[] { 0.4f, 0, 0, 2 }).get(0))[0]);
		assertEquals(Arrays.asList(ASError.TRAINING_INVALID_FEW_WORDS, ASSignatureSecurityLevel.None), Arrays.asList(validate(engine, signatures(Motions.C).get(0))));

		// POOR passes at the Medium requirement. Default is one shared object, so Complex is
		// undone in finally to keep other tests unaffected. The engine is re-created to pick up
		// the change, after which POOR gives FEW_WORDS.
		assertNull(validate(engine, signatures(POOR).get(0))[0]);
		ASEngineParameters.Default.signatureComplexityRequirement = ASSignatureComplexityRequirement.Complex;
		try
		{
			engine = Motions.engine(folder.getRoot(), ASEngineParameters.Default);
			assertEquals(ASError.TRAINING_INVALID_FEW_WORDS, validate(engine, signatures(POOR).get(0))[0]);
		}
		finally
		{
			ASEngineParameters.Default.signatureComplexityRequirement = ASSignatureComplexityRequirement.Medium;
		}
	}
}
