package com.draterex.airsigengmulti;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// Test helper: the phone's motions, fed to Robolectric's sensor manager, and ASEngine's answers.
final class Motions
{
	// Gyroscope amplitude on x, y, z (rad/s) and frequency (Hz) of a sine motion.
	static final float[] A = { 3, 0, 0, 2 }, B = { 0, 3, 0, 2 }, C = { 0, 0, 3, 2 };

	/**
	 * Called again with the same directory, it reads back the actions saved before, as
	 * TrainingTest relies on.
	 */
	static ASEngine engine(File dbDirectory, ASEngine.ASEngineParameters parameters) throws Throwable
	{
		return ASEngine.initSharedInstance(RuntimeEnvironment.getApplication(), "key", dbDirectory.getPath(), parameters);
	}

	static SensorManager sensorManager()
	{
		return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
	}

	static void addSensors(int... types)
	{
		for (int type : types)
		{
			// Sensors are added to the application's manager, which feed and ASEngine both look
			// up.
			shadowOf(sensorManager()).addSensor(ShadowSensor.newInstance(type));
		}
	}

	// Sends a gyroscope and an accelerometer event (phone upright) every 20 ms for the given time.
	static void feed(float[] motion, int millis)
	{
		SensorManager manager = sensorManager();
		Sensor gyroscope = manager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
		Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Both ends are included: 1500 ms gives 76 events per sensor.
		for (int ms = 0; ms <= millis; ms += 20)
		{
			// Motion A at 2 Hz over 1500 ms makes three full cycles.
			float s = (float) Math.sin(2 * Math.PI * motion[3] * ms / 1000.0);
			send(gyroscope, ms, motion[0] * s, motion[1] * s, motion[2] * s);
			send(accelerometer, ms, 0, 9.81f, 0);
		}
	}

	private static void send(Sensor sensor, int ms, float... values)
	{
		// Timestamps are in nanoseconds; long keeps ms * 1000000 from overflowing int beyond 2147
		// ms.
		shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(ms * 1000000L).build());
	}

	// The processed rows of a motion, every 20 ms, with the given gravity on y.
	static ASEngine.SensorData data(float[] motion, int millis, float gravityY)
	{
		ArrayList<float[]> rows = new ArrayList<float[]>();
		for (int ms = 0; ms <= millis; ms += 20)
		{
			float s = (float) Math.sin(2 * Math.PI * motion[3] * ms / 1000.0);
			// Index 0 is the time in ms, 1 to 3 the gyroscope, 8 the given gravity and the rest
			// zero.
			rows.add(new float[] { ms, motion[0] * s, motion[1] * s, motion[2] * s, 0, 0, 0, 0, gravityY, 0 });
		}
		return new ASEngine.SensorData(rows, true);
	}

	// The rows of a gyroscope that draws a path of x,y points in the air, 100 ms a stroke.
	static ArrayList<float[]> drawing(float... xy)
	{
		ArrayList<float[]> rows = new ArrayList<float[]>();
		// An all-zero first row at time 0 gives the first point its start.
		rows.add(new float[10]);
		for (int i = 2; i < xy.length; i += 2)
		{
			// Point i/2 lands at i * 50 ms, 100 ms apart; a change of 0.5 in y over the stroke
			// gives 5 on x.
			rows.add(new float[] { i * 50, (xy[i + 1] - xy[i - 1]) * 10, (xy[i] - xy[i - 2]) * 10, 0, 0, 0, 0, 0, 9.81f, 0 });
		}
		return rows;
	}

	// Collects the arguments of one listener call, made on ASEngine's executor thread.
	static final class Answer
	{
		private final CountDownLatch latch = new CountDownLatch(1);
		private Object[] values;

		void set(Object... values)
		{
			// Values are set before countDown, so get sees them after await returns.
			this.values = values;
			latch.countDown();
		}

		Object get(int i) throws InterruptedException
		{
			// A listener that is never called fails the test after 10 seconds instead of hanging
			// it.
			assertTrue("no answer", latch.await(10, TimeUnit.SECONDS));
			return values[i];
		}
	}
}
