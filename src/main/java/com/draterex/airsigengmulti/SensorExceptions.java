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

	// Broken sensors: which of the two is broken.
	public static class ASTripleFlagException extends Exception
	{
		public boolean gyroscopeBroken, accelerometerBroken;
	}

	public static class ASDoubleFlagException extends Exception
	{
		public boolean gyroscopeBroken, accelerometerBroken;
	}
}
