package wj.utils;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Tells the app's server, at the GCM_SERVER_URL meta-data, which GCM registration id reaches this
 * device.
 */
public final class ServerUtilities {

	/** Registers the id with the server; true when the server took it. */
	static boolean register(Context context, String regId) {
		// Only a 200 answer marks the device as registered on the server.
		boolean registered = post(context, "/register", regId);
		if (registered) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
		return registered;
	}

	/** Withdraws the id from the server. */
	static void unregister(Context context, String regId) {
		// The registered flag is cleared only when the server confirms; a failed withdrawal leaves
		// it set.
		if (post(context, "/unregister", regId)) {
			GCMRegistrar.setRegisteredOnServer(context, false);
		}
	}

	private static boolean post(Context context, String path, String regId) {
		// A missing GCM_SERVER_URL gives the URL "null/register", which throws
		// MalformedURLException, an IOException, so the call returns false.
		String serverUrl = WJUtils.getMetaData(context, "GCM_SERVER_URL");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + path).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				// The id is form-encoded, e.g. "a b" is sent as "regId=a+b".
				out.write(("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8"));
			}
			int status = conn.getResponseCode();
			conn.disconnect();
			WJLog.LOGD("gcm server " + path + ": " + status);
			// Any status but 200, other 2xx codes included, counts as refused.
			return status == HttpURLConnection.HTTP_OK;
		} catch (IOException e) {
			WJLog.LOGE("gcm server " + path + " failed: " + e);
			return false;
		}
	}
}
