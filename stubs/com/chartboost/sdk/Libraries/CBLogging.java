package com.chartboost.sdk.Libraries;

/** Stand-in (see Chartboost): the SDK's log levels. */
public class CBLogging {
	public enum Level {
		ALL
	}
}
