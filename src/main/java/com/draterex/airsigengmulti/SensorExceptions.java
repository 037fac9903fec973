package com.draterex.airsigengmulti;

// What SensorDelegate.stopRecordingSensor() throws; ASEngine turns each into an ASError.
public class SensorExceptions
{
	// No motion sensor exists.
	public static class ASDefaultException extends Exception
	{
	}

	// The sensors are not started, or no recording was started.
	public static class ASSimpleException extends Exception
	{
	}

	// A sensor reported unreliable accuracy during the recording.
	public static class ASInaccurateException extends Exception
	{
	}

	// Broken sensors: flag1 the gyroscope, flag2 the accelerometer.
	public static class ASTripleFlagException extends Exception
	{
		public boolean flag1, flag2;
	}

	public static class ASDoubleFlagException extends Exception
	{
		public boolean flag1, flag2;
	}
}
