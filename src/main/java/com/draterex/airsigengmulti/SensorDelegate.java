package com.draterex.airsigengmulti;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

// Records the phone's gyroscope and accelerometer for ASEngine.
public class SensorDelegate implements SensorEventListener
{
	private static final float MOTION_START_ROTATION = 0.5f; // rad/s
	private static final float MOTION_START_ACCELERATION = 1f; // m/s^2

	private final SensorManager sensorManager;

	private boolean started = false;
	private boolean recording = false;
	private boolean accuracyCheckEnabled = true;
	private boolean inaccurate = false;
	private boolean writing = false;
	private ASEngine.OnSensorEventListener listener;

	private ArrayList<float[]> processed = new ArrayList<float[]>();
	private ArrayList<float[]> raw = new ArrayList<float[]>();
	private long firstTimestamp;
	private float[] gyroscope = new float[3];
	private float[] linearAcceleration = new float[3];
	private float[] gravity;

	public SensorDelegate(Context context, Logger logger)
	{
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public boolean isGyroAvailable()
	{
		return sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
	}

	public boolean isAccelAvailable()
	{
		return sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	public boolean isSensorAvailable()
	{
		return isGyroAvailable() || isAccelAvailable();
	}

	public void setAccuracyCheckEnabled(boolean enabled)
	{
		accuracyCheckEnabled = enabled;
	}

	public void startSensors()
	{
		startSensors(false);
	}

	public synchronized void startSensors(Boolean lowEnergyMode)
	{
		int delay = Boolean.TRUE.equals(lowEnergyMode) ? SensorManager.SENSOR_DELAY_UI : SensorManager.SENSOR_DELAY_GAME;
		for (int type : new int[] { Sensor.TYPE_GYROSCOPE, Sensor.TYPE_ACCELEROMETER })
		{
			Sensor sensor = sensorManager.getDefaultSensor(type);
			if (sensor != null)
			{
				sensorManager.registerListener(this, sensor, delay);
			}
		}
		started = true;
	}

	public synchronized void stopSensors()
	{
		sensorManager.unregisterListener(this);
		started = false;
	}

	public synchronized void startRecordingSensor(ASEngine.OnSensorEventListener listener)
	{
		this.listener = listener;
		processed = new ArrayList<float[]>();
		raw = new ArrayList<float[]>();
		gyroscope = new float[3];
		linearAcceleration = new float[3];
		gravity = null;
		inaccurate = false;
		writing = false;
		recording = true;
	}

	public synchronized ASEngine.SensorData stopRecordingSensor() throws Exception
	{
		boolean wasRecording = recording;
		recording = false;
		if (isSensorAvailable() == false)
		{
			throw new SensorExceptions.ASDefaultException();
		}
		if (started == false || wasRecording == false)
		{
			throw new SensorExceptions.ASSimpleException();
		}
		if (accuracyCheckEnabled && inaccurate)
		{
			throw new SensorExceptions.ASInaccurateException();
		}
		return new ASEngine.SensorData(processed, raw);
	}

	@Override
	public synchronized void onSensorChanged(SensorEvent event)
	{
		if (recording == false)
		{
			return;
		}
		if (raw.isEmpty())
		{
			firstTimestamp = event.timestamp;
		}
		float t = (event.timestamp - firstTimestamp) / 1000000f;
		float[] v = event.values;
		int type = event.sensor.getType();
		if (type == Sensor.TYPE_GYROSCOPE)
		{
			gyroscope = new float[] { v[0], v[1], v[2] };
		}
		else if (type == Sensor.TYPE_ACCELEROMETER)
		{
			if (gravity == null)
			{
				gravity = new float[] { v[0], v[1], v[2] };
			}
			for (int i = 0; i < 3; ++i)
			{
				gravity[i] = 0.8f * gravity[i] + 0.2f * v[i];
				linearAcceleration[i] = v[i] - gravity[i];
			}
		}
		else
		{
			return;
		}
		raw.add(new float[] { type, t, v[0], v[1], v[2] });
		float[] g = gravity == null ? new float[3] : gravity;
		processed.add(new float[] { t, gyroscope[0], gyroscope[1], gyroscope[2], linearAcceleration[0], linearAcceleration[1], linearAcceleration[2], g[0], g[1], g[2] });

		if (writing == false && (length(gyroscope) > MOTION_START_ROTATION || length(linearAcceleration) > MOTION_START_ACCELERATION))
		{
			writing = true;
			if (listener != null)
			{
				listener.startWriting();
			}
		}
	}

	@Override
	public synchronized void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		if (recording && accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE)
		{
			inaccurate = true;
		}
	}

	private static float length(float[] v)
	{
		return (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
	}
}
