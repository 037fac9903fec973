package com.draterex.airsigengmulti;

// Stand-in for the maker's licence server, which cannot be reached from here.
// It refuses every key: no licence is ever valid through it.
public final class LicenseServer
{
	private LicenseServer()
	{
	}

	public static boolean verify(String licenseKey, String packageName)
	{
		return false;
	}
}
