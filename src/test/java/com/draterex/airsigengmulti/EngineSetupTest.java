package com.draterex.airsigengmulti;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.draterex.airsigengmulti.ASEngine.ASEngineParameters;
import com.draterex.airsigengmulti.ASEngine.ASEnginePreference;
import com.draterex.airsigengmulti.ASEngine.ASError;
import com.draterex.airsigengmulti.ASEngine.SensorData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class EngineSetupTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ASEngine engine(ASEngineParameters parameters) throws Throwable
	{
		return Motions.engine(new File(folder.getRoot(), "db"), parameters);
	}

	@Test
	public void createsTheEngineForEachParameterSet() throws Throwable
	{
		ASEnginePreference[] preferences = { ASEnginePreference.Normal, ASEnginePreference.High_Security, ASEnginePreference.Unlock };
		for (ASEngineParameters parameters : ASEngineParameters.values())
		{
			ASEngine engine = engine(parameters);
			assertSame(engine, ASEngine.getSharedInstance());
			assertEquals(preferences[parameters.ordinal()], engine.getEnginePreference());
		}
		assertTrue(new File(folder.getRoot(), "db").isDirectory());
	}

	@Test
	public void theLicenceServerStandInRefusesTheKey() throws Throwable
	{
		assertFalse(engine(ASEngineParameters.Default).isValidLicense());
	}

	@Test
	public void sensorAvailabilityFollowsTheSensorManager() throws Throwable
	{
		ASEngine engine = engine(ASEngineParameters.Default);
		assertFalse(engine.isSensorAvailable());
		Motions.addSensors(Sensor.TYPE_ACCELEROMETER);
		assertTrue(engine.isSensorAvailable());
		assertTrue(engine.isAccelAvailable());
		assertFalse(engine.isGyroAvailable());
		Motions.addSensors(Sensor.TYPE_GYROSCOPE);
		assertTrue(engine.isGyroAvailable());
	}

	@Test
	public void recordsTheMotionSensors() throws Throwable
	{
		Motions.addSensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
		ASEngine engine = engine(ASEngineParameters.Default);
		engine.startSensors(true);
		engine.stopSensors();
		engine.startSensors();
		AtomicInteger startWriting = new AtomicInteger();
		engine.startRecordingSensor(startWriting::incrementAndGet);
		Motions.feed(Motions.A, 1000);
		SensorData data = engine.stopRecordingSensor();
		assertEquals(1, startWriting.get());
		assertTrue(data.hasGyroscope);
		assertEquals(102, data.processedData.size());
		assertEquals(10, data.processedData.get(0).length);
		assertEquals(9.81f, data.processedData.get(101)[8], 1e-4f);
		engine.stopSensors();
		assertTrue(shadowOf(Motions.sensorManager()).getListeners().isEmpty());
	}

	private ASError sensorError(ASEngine engine) throws Throwable
	{
		Motions.Answer answer = new Motions.Answer();
		engine.completeRecordSensorToTrainAction(0, answer::set);
		return (ASError) answer.get(1);
	}

	@Test
	public void answersTheSensorErrors() throws Throwable
	{
		ASEngine engine = engine(ASEngineParameters.Default);
		engine.startSensors();
		engine.startRecordingSensor(null);
		assertEquals(ASError.SENSOR_UNAVAILABLE, sensorError(engine));

		Motions.addSensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
		engine.stopSensors();
		engine.startRecordingSensor(null);
		assertEquals(ASError.SENSOR_NOT_STARTED, sensorError(engine));

		engine.startSensors();
		engine.startRecordingSensor(null);
		for (SensorEventListener listener : shadowOf(Motions.sensorManager()).getListeners())
		{
			listener.onAccuracyChanged(null, SensorManager.SENSOR_STATUS_UNRELIABLE);
		}
		assertEquals(ASError.SENSOR_NOT_ACCURATE, sensorError(engine));
	}

	@Test
	public void unlockIgnoresUnreliableAccuracy() throws Throwable
	{
		Motions.addSensors(Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER);
		ASEngine engine = engine(ASEngineParameters.Unlock);
		engine.startSensors();
		engine.startRecordingSensor(null);
		shadowOf(Motions.sensorManager()).getListeners().get(0).onAccuracyChanged(null, SensorManager.SENSOR_STATUS_UNRELIABLE);
		Motions.feed(Motions.A, 1000);
		assertNull(sensorError(engine));
	}
}
