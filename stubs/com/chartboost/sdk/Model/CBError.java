package com.chartboost.sdk.Model;

/** Stand-in (see Chartboost): why a load or a click failed. */
public class CBError {
	public enum CBImpressionError {
		SESSION_NOT_STARTED, INTERNET_UNAVAILABLE
	}

	public enum CBClickError {
	}
}
