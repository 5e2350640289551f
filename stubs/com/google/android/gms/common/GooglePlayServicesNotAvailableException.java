package com.google.android.gms.common;

/** Stand-in (see AdvertisingIdClient): Google Play services can't answer. */
public class GooglePlayServicesNotAvailableException extends Exception {
}
