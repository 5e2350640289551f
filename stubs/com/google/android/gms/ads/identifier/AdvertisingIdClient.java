package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' advertising id, which lives on a device that is not here:
 * the device gets one id and keeps it.
 */
public class AdvertisingIdClient {
	private static String deviceAdvertisingId = null;

	public static synchronized Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		// Any thread may call; Google's client throws on the main thread.
		if (deviceAdvertisingId == null) {
			deviceAdvertisingId = UUID.randomUUID().toString();
		}
		return new Info(deviceAdvertisingId);
	}

	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
