package com.draterex.airsigengmulti;

import android.content.Context;
import android.hardware.Sensor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ASEngine
{
	public static class ASAction
	{
		public class InvalidActionIndexException extends Exception
		{
			private static final long serialVersionUID = -4826034591814033286L;

			private ASAction owner;

			public InvalidActionIndexException()
			{
				super();
				this.owner = ASAction.this;
			}
		}

		public final int actionIndex;
		public String action = null;
		public float thumbPositionX = 0, thumbPositionY = 0;
		public ASStrength strength = ASStrength.ASStrengthNoData;
		public int numberOfSignatureStillNeedBeforeVerify = -1;

		public ASAction(int actionIndex) throws InvalidActionIndexException
		{
			if ((actionIndex >= 0) == false)
			{
				throw new InvalidActionIndexException();
			}
			this.actionIndex = actionIndex;
		}

		public static boolean isValidIndex(int index)
		{
			return (index >= 0);
		}

		public boolean isTrained()
		{
			return (this.strength == ASStrength.ASStrengthNoData) == false && this.numberOfSignatureStillNeedBeforeVerify == 0;
		}
	}

	public enum ASError
	{
		NOT_FOUND(-1, "Signature is not found or signature is not matched."),

		INVALID_LICENSE(-2, "Invalid license."),
		INVALID_ACTION_INDEX(-3, "Invalid actionIndex.Action index must be greater than 0"),
		INVALID_USER_ID(-4, "Invalid userId."),
		INVALID_SIGNATURE_DATA(-5, "Invalid signature data format. Data format of a signature must be ArrayList<float [] >, and the elements of double[] are [timestamp, gyroscope_x, gyroscope_y, gyroscope_x, la_x, la_y, la_z, g-sensor_x, g-sensor_y, g-sensor_z]."),

		SENSOR_UNAVAILABLE(-100, "Motion sensors are unavailable."),
		SENSOR_NOT_STARTED(-101, "Must call startSensors() before call startRecordingSensors(), and call stopSensors() when you are going to leave DrateRex UIs. Recommendation: put startSensors() in ACTIVITY onResume(), and put stopSensors() in ACTIVITY onPause()"),
		INTERNET_UNAVAILABLE(-102, "No internet connection"),
		SENSOR_BROKEN(-103, "One or several motion sensors are broken."),
		SENSOR_NOT_ACCURATE(-104, "One or several motion sensors are not accurate."),

		TRAINING_INVALID_SHORT_SIGNATURE(-201, "Signature is too short that considered as empty."),
		TRAINING_INVALID_LONG_SIGNATURE(-202, "Signature is too long"),
		TRAINING_INVALID_HOLDING_POSTURE(-203, "The holding posture of the phone is wrong."),
		TRAINING_INVALID_FEW_WORDS(-204, "Sign too few words."),
		TRAINING_INVALID_FEW_WRIST(-205, "Use too few wrist."),
		TRAINING_DIFFERENT_SIGNATURE(-207, "Signature is too diverse or signature is not matched."),
		TRAINING_THE_SECOND_SIGNATURE_IS_TOO_DIFFERNT(-209, "The second input signature is too different than the first one."),
		TRAINING_FAILED(-208, "Training failed. Please reset."),

		VERIFY_TOO_MANY_FAILED_TRIALS(-301, "Too many continuous failed verifications.");

		public static final String KEY_TRAINING_SECURITY_LEVEL = "The security level of the choosen signature";
		public static final String KEY_VERIFY_BLOCKED_SECONDS = "Number of seconds block for verification";
		public static final String KEY_VERIFICATION_TIMES_LEFT = "Number of times you can still try before block verify";

		public static final String KEY_SENSOR_ANGULAR_ACCELERATION = "angular accelerameter sensor";
		public static final String KEY_SENSOR_MOVEMENT_ACCELERATION = "movement accelerameter sensor";

		public final int code;
		public final String message;
		public Map<String, Object> userData;

		ASError(int code, String message)
		{
			this.code = code;
			this.message = message;
			this.userData = new HashMap<String, Object>();
		}
	}

	public enum ASStrength
	{
		ASStrengthNoData(-1),
		ASStrengthStrongest(0),
		ASStrengthStrong(1),
		ASStrengthNormal(2),
		ASStrengthWeak(3),
		ASStrengthWeakest(4);

		private int strengthLevel;

		private ASStrength(int level)
		{
			this.strengthLevel = level;
		}

		final public int getInt()
		{
			return this.strengthLevel;
		}

		public static ASStrength ValueOf(int level)
		{
			if (level < 0 || level > (values().length - 1 - 1))
			{
				return ASStrengthNoData;
			}
			else
			{
				return values()[level + 1];
			}
		}

		public static ASStrength Strongest(ASStrength level1, ASStrength level2)
		{
			return (level1.isStrongerOrEqualTo(level2) ? level1 : level2);
		}

		public static ASStrength Weakest(ASStrength level1, ASStrength level2)
		{
			return (level1.isStrongerOrEqualTo(level2) == false ? level1 : level2);
		}

		final public ASStrength getWeakerLevel(int numberOfLevel)
		{
			if (this == ASStrengthNoData)
			{
				return ASStrengthNoData;
			}
			else
			{
				int n;
				if (this.getInt() + numberOfLevel >= 0)
				{
					n = Math.min(this.getInt() + numberOfLevel, values().length - 1 - 1);
				}
				else
				{
					n = 0;
				}
				return ValueOf(n);
			}
		}

		final public ASStrength getStrongerLevel(int numberOfLevel)
		{
			if (this == ASStrengthNoData)
			{
				return ASStrengthNoData;
			}
			else
			{
				int n;
				if (this.getInt() - numberOfLevel >= 0)
				{
					n = Math.min(this.getInt() - numberOfLevel, values().length - 1 - 1);
				}
				else
				{
					n = 0;
				}
				return ValueOf(n);
			}
		}

		final public boolean isStrongerThan(ASStrength level)
		{
			return this.getInt() > ASStrengthNoData.getInt() && this.getInt() < level.getInt();
		}

		final public boolean isStrongerOrEqualTo(ASStrength level)
		{
			return this.getInt() > ASStrengthNoData.getInt() && this.getInt() <= level.getInt();
		}
	}

	public enum ASSignatureComplexityRequirement
	{
		Complex,
		Medium,
		Simple,
	}

	public enum ASEnginePreference
	{
		Normal, High_Security, Unlock
	}

	public enum ASEngineParameters
	{
		Default(ASEnginePreference.Normal, ASStrength.ASStrengthWeak, 5, 300),
		High_Security(ASEnginePreference.High_Security, ASStrength.ASStrengthNormal, 5, -1),
		Unlock(ASEnginePreference.Unlock, ASStrength.ASStrengthWeakest, 0, 0);

		ASEngineParameters(ASEnginePreference enginePreference, ASStrength trainingPassThreshold,
				int maxFailedTimes, int restoreTimeInSeconds)
		{
			this.enginePreference = enginePreference;
			this.trainingPassStrengthThreshold = trainingPassThreshold;
			this.maxFailedTrialsInARow = maxFailedTimes;
			this.secondsToResetFailedTrialRecord = restoreTimeInSeconds;
		}

		final ASEnginePreference enginePreference;
		public ASStrength trainingPassStrengthThreshold;
		public int maxFailedTrialsInARow;
		public int secondsToResetFailedTrialRecord;
		public ASSignatureComplexityRequirement signatureComplexityRequirement = ASSignatureComplexityRequirement.Medium;
	}

	public enum ASSignatureSecurityLevel
	{
		None(0), Very_Poor(1), Poor(2), Normal(3), High(4), Very_High(5);

		public final int level;

		private ASSignatureSecurityLevel(int level)
		{
			this.level = level;
		}

		public static ASSignatureSecurityLevel fromLevel(int level)
		{
			return ASSignatureSecurityLevel.values()[level];
		}
	}

	public static class FailedTrialInfo
	{
		public final int secondsForBlockingFailedTrial;
		public final int countsOfTrialsAvailableBeforeBlocked;

		public FailedTrialInfo(int secondsForBlockingFailedTrial, int countsOfTrialsAvailableBeforeBlocked)
		{
			this.secondsForBlockingFailedTrial = secondsForBlockingFailedTrial;
			this.countsOfTrialsAvailableBeforeBlocked = countsOfTrialsAvailableBeforeBlocked;
		}
	}

	public interface OnSensorEventListener
	{
		public void startWriting();
	}

	public static class Result
	{
		public final ASAction action;
		public final ASError error;

		Result(ASAction action, ASError error)
		{
			this.action = action;
			this.error = error;
		}
	}

	public static class SensorData implements Serializable
	{
		private static final long serialVersionUID = -4374032453549858640L;
		public final ArrayList<float[]> originSensorData;
		public final ArrayList<float[]> processedData;
		public final boolean hasGyroscope;

		public SensorData(ArrayList<float[]> processedData, ArrayList<float[]> originSensorData)
		{
			this.originSensorData = originSensorData;
			this.processedData = processedData;

			boolean hasGyroscope = false;
			if (this.originSensorData != null && this.originSensorData.size() > 0)
			{
				for (float[] value : originSensorData)
				{
					int sensorType = (int) (value[0]);
					if (sensorType == Sensor.TYPE_GYROSCOPE)
					{
						hasGyroscope = true;
						break;
					}
				}
			}
			this.hasGyroscope = hasGyroscope;
		}

		public SensorData(ArrayList<float[]> processedData, boolean hasGyro)
		{
			this.originSensorData = null;
			this.processedData = processedData;
			this.hasGyroscope = hasGyro;
		}
	}

	public enum ASGesture
	{
		HEART("Heart symbol '\u2661'", "heart"),
		c("Lower case 'c'", "c"),
		s("Lower case 's'", "s"),
		UP("swip up", "up"),
		DOWN("swip down", "down"),
		RIGHT("swip right", "right"),
		LEFT("swip left", "left");

		public final String description;
		public final String gestureName;

		private ASGesture(String description, String gestureName)
		{
			this.description = description;
			this.gestureName = gestureName;
		}
	}

	private static ASEngine sharedInstance = null;

	public static synchronized ASEngine initSharedInstance(Context context, String licenseKey, String dbDirectory, ASEngineParameters parameters) throws Throwable
	{
		sharedInstance = new ASEngine(context, licenseKey, dbDirectory, parameters);
		return sharedInstance;
	}

	public static synchronized ASEngine getSharedInstance()
	{
		return sharedInstance;
	}

	private Context appContext = null;
	private String licenseKey = null;
	private String dbDirectory = null;
	private Object engineDelegate;
	private Object sensorDelegate;
	private Object logger;

	private ASEngineParameters engineParameters;

	// Reflective calls below unwrap the invocation wrapper and rethrow the original cause.
	private ASEngine(Context appContext, String licenseKey, String dbDirectory, ASEngineParameters engineParameters) throws Throwable
	{
		this.appContext = appContext;
		this.licenseKey = licenseKey;
		if (dbDirectory != null && dbDirectory.equals("") == false)
		{
			String lastCharString = dbDirectory.substring(dbDirectory.length()-1);
			if ( lastCharString.equals(File.separator) == false )
			{
				dbDirectory = dbDirectory + File.separator;
			}

			File dir = new File(dbDirectory);
			if ( dir.isDirectory() != true )
			{
				dir.mkdir();
			}
		}
		else
		{
			dbDirectory = "";
		}
		this.dbDirectory = dbDirectory;
		this.engineParameters = engineParameters;

		try
		{
			logger = Dispatcher.dispatch(27, '\u6430', 589).getDeclaredConstructor().newInstance();
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
		try
		{
			sensorDelegate = Dispatcher.dispatch(27, '\0', 0).getDeclaredConstructor(Context.class, Dispatcher.dispatch(27, '\u6430', 589)).newInstance(this.appContext, logger);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
		if (this.engineParameters.enginePreference == ASEnginePreference.Unlock)
		{
			try
			{
				Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("setAccuracyCheckEnabled", boolean.class).invoke(sensorDelegate, false);
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
		}
		try
		{
			engineDelegate = Dispatcher.dispatch(27, '\0', 284).getDeclaredConstructor(Context.class, String.class, String.class, ASEnginePreference.class, Dispatcher.dispatch(27, '\u6430', 589)).newInstance(this.appContext, this.licenseKey, this.dbDirectory, this.engineParameters.enginePreference, logger);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}

		try
		{
			Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("setSignatureComplexityRequirement", ASEngine.ASSignatureComplexityRequirement.class).invoke(engineDelegate, this.engineParameters.signatureComplexityRequirement);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
		try
		{
			Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("setTrainingPassStrengthThreshold", ASEngine.ASStrength.class).invoke(engineDelegate, this.engineParameters.trainingPassStrengthThreshold);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
		try
		{
			Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("setFailedTrialPolicy", int.class, int.class).invoke(engineDelegate, this.engineParameters.maxFailedTrialsInARow, this.engineParameters.secondsToResetFailedTrialRecord);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public boolean isValidLicense() throws Throwable
	{
		try
		{
			return (boolean) Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("isValidLicense").invoke(engineDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public static String apiVersion()
	{
		return decodeString(5, 0, '\u0000').intern();
	}

	public ASEnginePreference getEnginePreference()
	{
		return this.engineParameters.enginePreference;
	}

	public boolean isSensorAvailable() throws Throwable
	{
		try
		{
			return (boolean) Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("isSensorAvailable").invoke(sensorDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public boolean isGyroAvailable() throws Throwable
	{
		try
		{
			return (boolean) Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("isGyroAvailable").invoke(sensorDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public boolean isAccelAvailable() throws Throwable
	{
		try
		{
			return (boolean) Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("isAccelAvailable").invoke(sensorDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public interface OnGetActionResultListener
	{
		public void onResult(ASAction action, ASError error);
	}

	private ExecutorService executor = Executors.newSingleThreadExecutor();

	public void getAction(final int actionIndex, final OnGetActionResultListener listener)
	{
		if (listener == null)
		{
			throw new AssertionError(decodeString(59, 5, '\u26c2').intern());
		}

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Result result = getAction(actionIndex);
				listener.onResult(result.action, result.error);
			}
		});
	}

	public Result getAction(int actionIndex)
	{
		try
		{
			ASAction action = null;
			ASError error = null;
			if (ASAction.isValidIndex(actionIndex) == false)
			{
				error = ASError.INVALID_ACTION_INDEX;
			}
			else
			{
				try
				{
					action = (ASAction) Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("getAction", int.class).invoke(engineDelegate, actionIndex);
				}
				catch (Throwable e)
				{
					throw e.getCause();
				}
				if (action == null)
				{
					error = ASError.NOT_FOUND;
				}
			}
			return new Result(action, error);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	public interface OnGetAllActionsResultListener
	{
		public void onResult(ArrayList<ASAction> allActions, ASError error);
	}

	public void getAllActions(final OnGetAllActionsResultListener listener)
	{
		if (listener == null)
		{
			counterB = (counterA + 61) % 128;
			throw new AssertionError(decodeString(59, 5, '\u26c2').intern());
		}

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ArrayList<ASAction> allActions;
					try
					{
						allActions = (ArrayList<ASAction>) Dispatcher.dispatch(27, '\0', 284).getMethod("getAllActions").invoke(getEngineDelegate(ASEngine.this));
					}
					catch (Throwable e)
					{
						throw e.getCause();
					}
					ASError error = null;
					if (allActions.size() == 0)
					{
						error = ASError.NOT_FOUND;
					}
					listener.onResult(allActions, error);
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public ArrayList<ASAction> getAllActions() throws Throwable
	{
		try
		{
			return (ArrayList<ASAction>) Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("getAllActions").invoke(engineDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public interface OnSetActionsResultListener
	{
		public void onResult(ArrayList<ASAction> actions, ASError error);
	}

	public void setActions(final ArrayList<ASAction> actions, final OnSetActionsResultListener listener)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ASError error = null;
					for (int i = 0; i < actions.size(); ++i)
					{
						ASAction action = actions.get(i);
						if (ASAction.isValidIndex(action.actionIndex) == false)
						{
							error = ASError.INVALID_ACTION_INDEX;
							continue;
						}

						if (action.thumbPositionX != 0 || action.thumbPositionY != 0)
						{
							try
							{
								Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("setAction", int.class, String.class, ASStrength.class, Float.class, Float.class).invoke(getEngineDelegate(ASEngine.this), action.actionIndex, action.action, action.strength, action.thumbPositionX, action.thumbPositionY);
							}
							catch (Throwable e)
							{
								throw e.getCause();
							}
						}
						else
						{
							try
							{
								Dispatcher.dispatch(27, '\0', 284).getMethod("setAction", int.class, String.class, ASStrength.class, Float.class, Float.class).invoke(getEngineDelegate(ASEngine.this), action.actionIndex, action.action, action.strength, null, null);
							}
							catch (Throwable e)
							{
								throw e.getCause();
							}
						}
						Object savedAction;
						try
						{
							savedAction = Dispatcher.dispatch(27, '\0', 284).getMethod("getAction", int.class).invoke(getEngineDelegate(ASEngine.this), action.actionIndex);
						}
						catch (Throwable e)
						{
							throw e.getCause();
						}
						actions.set(i, (ASAction) savedAction);
					}

					if (listener != null)
					{
						listener.onResult(actions, error);
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public interface OnResetSignatureResultListener
	{
		public void onResult(ASAction action, ASError error);
	}

	public void resetSignature(final int actionIndex, final OnResetSignatureResultListener listener)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ASAction action = null;
					ASError error = null;

					if (ASAction.isValidIndex(actionIndex) == false)
					{
						error = ASError.INVALID_ACTION_INDEX;
					}
					else
					{
						try
						{
							Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("resetSignature", int.class).invoke(getEngineDelegate(ASEngine.this), actionIndex);
						}
						catch (Throwable e)
						{
							throw e.getCause();
						}
						try
						{
							action = (ASAction) Dispatcher.dispatch(27, '\0', 284).getMethod("getAction", int.class).invoke(getEngineDelegate(ASEngine.this), actionIndex);
						}
						catch (Throwable e)
						{
							throw e.getCause();
						}
					}

					if (listener != null)
					{
						listener.onResult(action, error);
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public void virtualResetSignature(final int actionIndex, final OnResetSignatureResultListener listener)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ASAction action = null;
					ASError error = null;

					if (ASAction.isValidIndex(actionIndex) == false)
					{
						error = ASError.INVALID_ACTION_INDEX;
					}
					else
					{
						try
						{
							action = (ASAction) Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("virtualResetSignature", int.class).invoke(getEngineDelegate(ASEngine.this), actionIndex);
						}
						catch (Throwable e)
						{
							throw e.getCause();
						}
					}

					if (listener != null)
					{
						listener.onResult(action, error);
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public interface OnDeleteActionResultListener
	{
		public void onResult(boolean isSuccessed, ASError error);
	}

	public void deleteAction(final int actionIndex, final OnDeleteActionResultListener listener)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					boolean success = false;
					ASError error = null;

					if (ASAction.isValidIndex(actionIndex) == false)
					{
						error = ASError.INVALID_ACTION_INDEX;
					}
					else
					{
						try
						{
							Dispatcher.dispatch(27, '\0', 284).getMethod("deleteAction", int.class).invoke(getEngineDelegate(ASEngine.this), actionIndex);
							success = true;
						}
						catch (Throwable e)
						{
							throw e.getCause();
						}
					}

					if (listener != null)
					{
						listener.onResult(success, error);
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public boolean deleteAction(int actionIndex) throws Throwable
	{
		boolean answer = false;
		if (ASAction.isValidIndex(actionIndex))
		{
			try
			{
				Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("deleteAction", int.class).invoke(engineDelegate, actionIndex);
				answer = true;
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
		}
		return answer;
	}

	public interface OnDeleteAllActionsResultListener
	{
		public void onResult(boolean isSuccessed, ASError error);
	}

	public void deleteAllActions(final OnDeleteAllActionsResultListener listener)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					try
					{
						Dispatcher.dispatch(27, '\0', 284).getMethod("deleteAllActions").invoke(getEngineDelegate(ASEngine.this));
					}
					catch (Throwable e)
					{
						throw e.getCause();
					}

					if (listener != null)
					{
						listener.onResult(true, null);
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public boolean deleteAllActions() throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("deleteAllActions").invoke(engineDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
		return true;
	}

	public interface OnAddSignaturesResultListener
	{
		public void onResult(ASAction action, ASError error, float similarity, ASSignatureSecurityLevel level);
	}

	public void completeRecordSensorToTrainAction(int trainActionIndex, OnAddSignaturesResultListener listener) throws Throwable
	{
		Object recordData = null;
		ASError error = null;
		try
		{
			try
			{
				recordData = Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("stopRecordingSensor").invoke(sensorDelegate);
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
		}
		catch (SensorExceptions.ASDefaultException e)
		{
			error = ASError.SENSOR_UNAVAILABLE;
		}
		catch (SensorExceptions.ASSimpleException e)
		{
			error = ASError.SENSOR_NOT_STARTED;
		}
		catch (SensorExceptions.ASInaccurateException e)
		{
			error = ASError.SENSOR_NOT_ACCURATE;
		}
		catch (SensorExceptions.ASTripleFlagException e)
		{
			error = ASError.SENSOR_BROKEN;
			error.userData.clear();
			if (e.gyroscopeBroken)
			{
				error.userData.put(decodeString(28, 64, '\u979a').intern(), true);
			}
			if (e.accelerometerBroken)
			{
				counterA = (counterB + 31) % 128;
				error.userData.put(decodeString(29, 92, '\u98d9').intern(), true);
			}
		}
		catch (SensorExceptions.ASDoubleFlagException e)
		{
			error = ASError.SENSOR_BROKEN;
			error.userData.clear();
			if (e.gyroscopeBroken)
			{
				error.userData.put(decodeString(28, 64, '\u979a').intern(), true);
			}
			if (e.accelerometerBroken)
			{
				error.userData.put(decodeString(29, 92, '\u98d9').intern(), true);
			}
		}

		if (error == null)
		{
			ArrayList<SensorData> recordSensorArray = new ArrayList<SensorData>();
			recordSensorArray.add((SensorData) recordData);
			addSignatures(recordSensorArray, trainActionIndex, listener);
		}
		else
		{
			counterB = (counterA + 87) % 128;
			if (listener != null)
			{
				listener.onResult(null, error, -1, null);
			}
		}
	}

	public void addSignatures(final ArrayList<SensorData> sensorDataArray, final int trainActionIndex, final OnAddSignaturesResultListener listener)
	{
		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					ASAction action = null;
					ASError error = null;
					float similarity = -1;
					ASSignatureSecurityLevel optimalSignatureLevel = null;

					if (ASAction.isValidIndex(trainActionIndex) == false)
					{
						error = ASError.INVALID_ACTION_INDEX;
					}
					else
					{
						if (sensorDataArray != null && sensorDataArray.size() != 0)
						{
							for (int i = 0; i < sensorDataArray.size(); ++i)
							{
								SensorData sensorData = sensorDataArray.get(i);
								Object result;
								try
								{
									result = Dispatcher.dispatch(27, '\0', 284).getMethod("addSignature", int.class, SensorData.class).invoke(getEngineDelegate(ASEngine.this), trainActionIndex, sensorData);
								}
								catch (Throwable e)
								{
									throw e.getCause();
								}
								action = (ASAction) Dispatcher.dispatch(29, '\ud1e9', 1356).getField("action").get(result);
								if (Dispatcher.dispatch(29, '\ud1e9', 1356).getField("error").get(result) != null)
								{
									error = (ASError) Dispatcher.dispatch(29, '\ud1e9', 1356).getField("error").get(result);
								}
								similarity = Dispatcher.dispatch(29, '\ud1e9', 1356).getDeclaredField("similarity").getFloat(result);
								optimalSignatureLevel = (ASSignatureSecurityLevel) Dispatcher.dispatch(29, '\ud1e9', 1356).getDeclaredField("securityLevel").get(result);
							}
						}
						else
						{
							error = ASError.INVALID_SIGNATURE_DATA;
						}
					}

					if (listener != null)
					{
						listener.onResult(action, error, similarity, optimalSignatureLevel);
					}
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public Result addSignatures(ArrayList<SensorData> sensorDataArray, int trainActionIndex) throws Throwable
	{
		ASAction action = null;
		ASError error = null;

		if (ASAction.isValidIndex(trainActionIndex) == false)
		{
			error = ASError.INVALID_ACTION_INDEX;
		}
		else
		{
			if (sensorDataArray != null && sensorDataArray.size() != 0)
			{
				for (int i = 0; i < sensorDataArray.size(); ++i)
				{
					SensorData sensorData = sensorDataArray.get(i);
					Object result;
					try
					{
						result = Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("addSignature", int.class, SensorData.class).invoke(engineDelegate, trainActionIndex, sensorData);
					}
					catch (Throwable e)
					{
						throw e.getCause();
					}
					action = (ASAction) Dispatcher.dispatch(29, '\ud1e9', 1356).getDeclaredField("action").get(result);
					if (Dispatcher.dispatch(29, '\ud1e9', 1356).getDeclaredField("error").get(result) != null)
					{
						error = (ASError) Dispatcher.dispatch(29, '\ud1e9', 1356).getField("error").get(result);
					}
				}
			}
			else
			{
				error = ASError.INVALID_SIGNATURE_DATA;
			}
		}
		return new Result(action, error);
	}

	public interface OnValidateSignatureResultListener
	{
		public void onResult(ASError error, Map<String, Object> userData);
	}

	public void validateSignature(final SensorData sensorData, final ArrayList<ASError> errorArray, final OnValidateSignatureResultListener listener)
	{
		if (listener == null)
		{
			counterA = (counterB + 31) % 128;
			throw new AssertionError(decodeString(59, 5, '\u26c2').intern());
		}

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Object resultObj;
					try
					{
						resultObj = Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("validateSignature", SensorData.class, ArrayList.class).invoke(getEngineDelegate(ASEngine.this), sensorData, errorArray);
					}
					catch (Throwable e)
					{
						throw e.getCause();
					}
					listener.onResult((ASError) Dispatcher.dispatch(29, '\u1606', 1441).getDeclaredField("error").get(resultObj), (Map<String, Object>) Dispatcher.dispatch(29, '\u1606', 1441).getDeclaredField("userData").get(resultObj));
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public interface OnIdentifySignatureResultListener
	{
		public void onResult(ASAction action, ASError error);
	}

	public void completeRecordSensorToIdentifyAction(final int[] targetActionIndexes, final OnIdentifySignatureResultListener listener) throws Throwable
	{
		if (listener == null)
		{
			try
			{
				try
				{
					Dispatcher.dispatch(27, '\0', 0).getMethod("stopRecordingSensor").invoke(sensorDelegate);
				}
				catch (Throwable e)
				{
					throw e.getCause();
				}
			}
			catch (Exception e)
			{
				try
				{
					Dispatcher.dispatch(27, '\u6430', 589).getDeclaredMethod("log", Exception.class).invoke(logger, e);
				}
				catch (Throwable e2)
				{
					throw e2.getCause();
				}
			}

			throw new AssertionError(decodeString(59, 5, '\u26c2').intern());
		}

		SensorData recordData = null;
		ASError error = null;
		try
		{
			try
			{
				recordData = (SensorData) Dispatcher.dispatch(27, '\0', 0).getMethod("stopRecordingSensor").invoke(sensorDelegate);
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
		}
		catch (SensorExceptions.ASDefaultException e)
		{
			error = ASError.SENSOR_UNAVAILABLE;
		}
		catch (SensorExceptions.ASSimpleException e)
		{
			error = ASError.SENSOR_NOT_STARTED;
		}
		catch (SensorExceptions.ASInaccurateException e)
		{
			error = ASError.SENSOR_NOT_ACCURATE;
		}
		catch (SensorExceptions.ASTripleFlagException e)
		{
			error = ASError.SENSOR_BROKEN;
			error.userData.clear();
			if (e.gyroscopeBroken)
			{
				error.userData.put(decodeString(28, 64, '\u979a').intern(), true);
			}
			if (e.accelerometerBroken)
			{
				counterA = (counterB + 17) % 128;
				error.userData.put(decodeString(29, 92, '\u98d9').intern(), true);
			}
		}
		catch (SensorExceptions.ASDoubleFlagException e)
		{
			error = ASError.SENSOR_BROKEN;
			error.userData.clear();
			if (e.gyroscopeBroken)
			{
				error.userData.put(decodeString(28, 64, '\u979a').intern(), true);
			}
			if (e.accelerometerBroken)
			{
				error.userData.put(decodeString(29, 92, '\u98d9').intern(), true);
			}
		}

		if (error == null)
		{
			identifySignature(targetActionIndexes, recordData, listener);
		}
		else
		{
			counterA = (counterB + 13) % 128;
			if (listener != null)
			{
				listener.onResult(null, error);
			}
		}
	}

	public void identifySignature(final int[] targetActionIndexes, final SensorData signature, final OnIdentifySignatureResultListener listener)
	{
		if (listener == null)
		{
			throw new AssertionError(decodeString(59, 5, '\u26c2').intern());
		}

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				Result result = identifySignature(targetActionIndexes, signature);
				listener.onResult(result.action, result.error);
			}
		});
	}

	public Result identifySignature(int[] targetActionIndexes, SensorData signature)
	{
		try
		{
			ASAction action = null;
			ASError error = null;
			if (signature != null)
			{
				Object resultObj;
				try
				{
					resultObj = Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("identifySignature", int[].class, SensorData.class).invoke(engineDelegate, targetActionIndexes, signature);
				}
				catch (Throwable e)
				{
					throw e.getCause();
				}
				if (Dispatcher.dispatch(29, '\0', 1070).getDeclaredField("actionIndex").get(resultObj) != null)
				{
					int actionIndex = (Integer) Dispatcher.dispatch(29, '\0', 1070).getField("actionIndex").get(resultObj);
					try
					{
						action = (ASAction) Dispatcher.dispatch(27, '\0', 284).getMethod("getAction", int.class).invoke(engineDelegate, actionIndex);
					}
					catch (Throwable e)
					{
						throw e.getCause();
					}
				}
				else
				{
					error = ASError.NOT_FOUND;
				}

				if(Dispatcher.dispatch(29, '\0', 1070).getDeclaredField("error").get(resultObj) != null)
				{
					error = (ASError) Dispatcher.dispatch(29, '\0', 1070).getField("error").get(resultObj);
				}
			}
			else
			{
				error = ASError.NOT_FOUND;
			}
			return new Result(action, error);
		}
		catch (Throwable thrown)
		{
			throw rethrow(thrown);
		}
	}

	public boolean isTwoGestureSimilar(SensorData sensorData1, SensorData sensorData2) throws Throwable
	{
		try
		{
			return (boolean) Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("isTwoGestureSimilar", SensorData.class, SensorData.class).invoke(engineDelegate, sensorData1, sensorData2);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	// for setting a customized gesture
	public void setCustomGesture(ArrayList<SensorData> sensorDataArray, int gestureIndex) throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("setCustomGesture", ArrayList.class, int.class).invoke(engineDelegate, sensorDataArray, gestureIndex);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	// return null if no result
	public Integer identifyCustomGesture(int[] targetGestureIndexes, SensorData signature) throws Throwable
	{
		Integer answer = null;
		if (signature != null)
		{
			Object resultObj;
			try
			{
				resultObj = Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("identifyCustomGesture", int[].class, SensorData.class).invoke(engineDelegate, targetGestureIndexes, signature);
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
			if (resultObj != null)
			{
				answer = Dispatcher.dispatch(29, '\ub458', 1126).getDeclaredField("gestureIndex").getInt(resultObj);
			}
		}
		return answer;
	}

	public interface OnGeneralRecognizingResultListener
	{
		public void onResult(boolean recognized, float score, ASError error);
	}

	public void recognizeGeneralGesture(final ASGesture gestureName, final ArrayList<float[]> sensorData, final OnGeneralRecognizingResultListener listener)
	{
		assert (listener != null) : decodeString(56, 121, '\0').intern();
		if (listener == null)
		{
			return;
		}

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					float score = 0;
					if (gestureName != null)
					{
						try
						{
							score = (float) Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("recognizeGesture", String.class, String.class, ArrayList.class).invoke(getEngineDelegate(ASEngine.this), "draterex_default", gestureName.gestureName, sensorData);
						}
						catch (Throwable e)
						{
							throw e.getCause();
						}
					}

					listener.onResult(score >= 1, score, null);
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public interface OnMultipleGestureRecognizingResultListener
	{
		public void onResult(ASGesture gestureName, float score, ASError error);
	}

	public void multipleRecognizeGesture(final ArrayList<ASGesture> gestureNames, final ArrayList<float[]> sensorData, final OnMultipleGestureRecognizingResultListener listener)
	{
		assert (listener != null) : decodeString(56, 121, '\0').intern();
		if (listener == null)
		{
			return;
		}

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String drawingStringKey = null;
					ArrayList<String> gestureNamesString = null;

					if (gestureNames != null && gestureNames.size() > 0)
					{
						gestureNamesString = new ArrayList<String>();
						for (ASGesture gestureName : gestureNames)
						{
							gestureNamesString.add(gestureName.gestureName);
						}
						drawingStringKey = "heart_c_s_up_down_left_right";
					}

					Object resultObj;
					try
					{
						resultObj = Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("recognizeGestures", String.class, String.class, ArrayList.class, ArrayList.class).invoke(getEngineDelegate(ASEngine.this), "draterex_default", drawingStringKey, gestureNamesString, sensorData);
					}
					catch (Throwable e)
					{
						throw e.getCause();
					}
					if(resultObj == null)
					{
						listener.onResult(null, 0, ASError.NOT_FOUND);
						return;
					}

					ASGesture asGesture = null;
					for (ASGesture gesture : ASGesture.values())
					{
						if (gesture.gestureName.equals(Dispatcher.dispatch(29, '\uf928', 1211).getDeclaredField("name").get(resultObj)))
						{
							asGesture = gesture;
							break;
						}
					}
					listener.onResult(asGesture, Dispatcher.dispatch(29, '\uf928', 1211).getDeclaredField("score").getFloat(resultObj), null);
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public interface OnPredefineRecognizingResultListener
	{
		public void onResult(String flavor, Float score, ASError error);
	}

	public void recognizePredefineGesture(final String flavor, final ArrayList<float[]> sensorData, final OnPredefineRecognizingResultListener listener)
	{
		assert (listener != null) : decodeString(56, 121, '\0').intern();
		if (listener == null)
		{
			return;
		}

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String gestureString = null;
					ArrayList<String> gestureNamesString = null;

					Object resultObj;
					try
					{
						resultObj = Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("recognizeGestures", String.class, String.class, ArrayList.class, ArrayList.class).invoke(getEngineDelegate(ASEngine.this), flavor, gestureString, gestureNamesString, sensorData);
					}
					catch (Throwable e)
					{
						throw e.getCause();
					}
					if (resultObj == null)
					{
						listener.onResult(null, null, ASError.NOT_FOUND);
						return;
					}
					listener.onResult((String) Dispatcher.dispatch(29, '\uefdc', 1167).getDeclaredField("name").get(resultObj), Dispatcher.dispatch(29, '\uefdc', 1167).getDeclaredField("score").getFloat(resultObj), null);
				}
				catch (Throwable thrown)
				{
					throw rethrow(thrown);
				}
			}
		});
	}

	public FailedTrialInfo getFailedTrialInfo(int[] targetActionIndexes) throws Throwable
	{
		try
		{
			return (FailedTrialInfo) Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("getFailedTrialInfo", int[].class).invoke(engineDelegate, new Object[]
			{ targetActionIndexes });
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public void resetFailedTrialHistory(int actionIndex) throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("resetFailedTrialHistory", int.class).invoke(engineDelegate, actionIndex);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public void startSensors() throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("startSensors").invoke(sensorDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public void startSensors(Boolean lowEnergyMode) throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("startSensors", Boolean.class).invoke(sensorDelegate, lowEnergyMode);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public void stopSensors() throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("stopSensors").invoke(sensorDelegate);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public void startRecordingSensor(OnSensorEventListener listener) throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 0).getDeclaredMethod("startRecordingSensor", OnSensorEventListener.class).invoke(sensorDelegate, listener);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	public SensorData stopRecordingSensor() throws Throwable
	{
		SensorData data = null;
		try
		{
			try
			{
				data = (SensorData) Dispatcher.dispatch(27, '\0', 0).getMethod("stopRecordingSensor").invoke(sensorDelegate);
			}
			catch (Throwable e)
			{
				throw e.getCause();
			}
		}
		catch (Exception e)
		{
			try
			{
				Dispatcher.dispatch(27, '\u6430', 589).getMethod("log", Exception.class).invoke(logger, e);
			}
			catch (Throwable e2)
			{
				throw e2.getCause();
			}
		}
		return data;
	}

	public void setDisableAdaptLearning(boolean isDisable) throws Throwable
	{
		try
		{
			Dispatcher.dispatch(27, '\0', 284).getDeclaredMethod("setDisableAdaptLearning", boolean.class).invoke(engineDelegate, isDisable);
		}
		catch (Throwable e)
		{
			throw e.getCause();
		}
	}

	final static Object getEngineDelegate(ASEngine engine)
	{
		return engine.engineDelegate;
	}

	private static String decodeString(int length, int offset, char key)
	{
		char[] array = new char[length];
		int i = 0;
		for (; i < length; ++i)
		{
			counterB = (counterA + 105) % 128;
			array[i] = (char) (ASEngine.encodedChars[offset + i] ^ i * ASEngine.decodeKey ^ key);
		}

		return new String(array);
	}

	// Throws a checked throwable from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	private static char[] encodedChars = {  };
	private static long decodeKey = -6640535353934824715L;
	private static int counterA = 0;
	private static int counterB = 1;
}
