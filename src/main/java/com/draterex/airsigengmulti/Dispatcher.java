package com.draterex.airsigengmulti;

// Hands ASEngine the classes that it builds and calls by reflection; the id tells them apart.
public final class Dispatcher
{
	private Dispatcher()
	{
	}

	public static Class<?> dispatch(int kind, char key, int id)
	{
		switch (id)
		{
			case 589:
				return Logger.class;
			case 0:
				return SensorDelegate.class;
			case 284:
				return EngineDelegate.class;
			case 1356:
				return EngineDelegate.TrainingResult.class;
			case 1441:
				return EngineDelegate.ValidationResult.class;
			case 1070:
				return EngineDelegate.IdentifyResult.class;
			case 1126:
				return EngineDelegate.CustomGestureResult.class;
			case 1167:
			case 1211:
				return EngineDelegate.GestureResult.class;
			default:
				throw new IllegalArgumentException("No class for id " + id);
		}
	}
}
