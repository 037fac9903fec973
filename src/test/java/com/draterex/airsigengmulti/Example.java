package com.draterex.airsigengmulti;

import android.hardware.Sensor;

import com.draterex.airsigengmulti.ASEngine.ASAction;
import com.draterex.airsigengmulti.ASEngine.ASEngineParameters;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The library's example, run under Robolectric in place of a phone: mvn -B -q test -Dtest=Example
// It trains action 0 from three recordings of one motion, then identifies a fourth recording.
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void trainAndIdentify() throws Throwable
	{
		// The phone's motion sensors: Robolectric's sensor manager, fed by the tests' helper.
		Motions.addSensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
		// The licence check's result is only printed, so the run goes on whether or not the key is
		// accepted.
		ASEngine engine = ASEngine.initSharedInstance(RuntimeEnvironment.getApplication(), "my-licence-key", folder.getRoot().getPath(), ASEngineParameters.Default);
		System.out.println("isValidLicense: " + engine.isValidLicense());
		engine.startSensors();

		for (int i = 0; i < 3; ++i)
		{
			engine.startRecordingSensor(() -> System.out.println("startWriting"));
			Motions.feed(Motions.A, 1500);
			Motions.Answer trained = new Motions.Answer();
			// Answer.get waits up to 10 seconds for the listener; the indexes hold the action,
			// error, similarity and security level, as the print labels them.
			engine.completeRecordSensorToTrainAction(0, trained::set);
			ASAction action = (ASAction) trained.get(0);
			System.out.println("trained action " + action.actionIndex + ": error " + trained.get(1) + ", similarity " + trained.get(2) + ", security level " + trained.get(3)
					+ ", strength " + action.strength + ", signatures still needed " + action.numberOfSignatureStillNeedBeforeVerify + ", trained " + action.isTrained());
		}

		// A null listener: nothing is told when writing starts.
		engine.startRecordingSensor(null);
		Motions.feed(Motions.A, 1500);
		Motions.Answer identified = new Motions.Answer();
		// Null targets, as in IdentifyTest, let any trained action match.
		engine.completeRecordSensorToIdentifyAction(null, identified::set);
		ASAction action = (ASAction) identified.get(0);
		// The action is null when no trained action matched.
		System.out.println("identified action " + (action == null ? null : action.actionIndex) + ", error " + identified.get(1));
		engine.stopSensors();
	}
}
