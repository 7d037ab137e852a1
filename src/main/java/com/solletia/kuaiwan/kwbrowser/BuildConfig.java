package com.solletia.kuaiwan.kwbrowser;

public final class BuildConfig
{
	public final static boolean DEBUG = true;
}
