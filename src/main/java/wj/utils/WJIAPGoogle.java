/*
 * Binds to the Play Store's billing service when an observer registers, turns a product request
 * into the store's purchase screen, and turns that screen's result into a callback to the game.
 * The static fields are shared state. registerObserver must run first, because purchaseRequest
 * needs the connected service and the observer's activity. onActivityResult needs requestedProduct
 * from the last request so it can name a failed purchase.
 */
package wj.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * In-app purchases through Google Play's in-app billing service, version 3: the purchase screen
 * that getBuyIntent gives ends in the activity's onActivityResult. The game is called back with
 * 27 and the product when it was bought, 28 and the product when it was not.
 */
public abstract class WJIAPGoogle {

	private static final int BILLING_API_VERSION = 3;
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Marks results of the purchase screen, so onActivityResult ignores every other request code.
	 */
	private static final int REQUEST_CODE_PURCHASE = 10001;
	private static final int CALLBACK_PURCHASE_BOUGHT = 27;
	private static final int CALLBACK_PURCHASE_NOT_BOUGHT = 28;

	/**
	 * Set only once the binding connects, and cleared on disconnect or unregistering; while it is
	 * null, every purchase fails at once with callback 28.
	 */
	private static IInAppBillingService billingService = null;
	private static WJUtilsInterface observer = null;
	private static String requestedProduct = null;
	/**
	 * What bindService returned, so unbindService runs only for a binding that was actually made.
	 */
	private static boolean bound = false;

	private static ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			billingService = IInAppBillingService.Stub.asInterface(service);
			WJLog.LOGD("iap: billing service connected: " + (billingService != null));
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			billingService = null;
		}
	};

	public static void registerObserver(WJUtilsInterface wjif) {
		observer = wjif;
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		intent.setPackage("com.android.vending");
		bound = wjif.getActivity().bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	public static void unRegisterObserver(WJUtilsInterface wjif) {
		if (bound) {
			wjif.getActivity().unbindService(connection);
			bound = false;
		}
		billingService = null;
	}

	/** Starts the purchase of the product that requestData names. */
	public static void purchaseRequest(String requestData) {
		// Stored before anything can fail, because a later cancelled or failed result has no other
		// way to tell which product it was for.
		requestedProduct = requestData;
		try {
			if (billingService != null) {
				// The empty string is the developer payload; "inapp" asks for a one-time product
				// rather than a subscription.
				Bundle buy = billingService.getBuyIntent(BILLING_API_VERSION, WJUtils.getPackageName(), requestData, "inapp", "");
				if (buy.getInt("RESPONSE_CODE") == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
					observer.getActivity().startIntentSenderForResult(buyIntent.getIntentSender(), REQUEST_CODE_PURCHASE, new Intent(), 0, 0, 0);
					return;
				}
			}
			WJLog.LOGE("iap: billing service can't sell " + requestData);
		} catch (RemoteException | IntentSender.SendIntentException e) {
			WJLog.LOGE("iap: purchase failed: " + e);
		}
		// Reached when the service is not connected, when the store refuses the product, or when a
		// call throws.
		WJUtils.call_cpp_back(0, requestData, CALLBACK_PURCHASE_NOT_BOUGHT);
	}

	/** Reads the purchase screen's result. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_PURCHASE) {
			return;
		}
		// A missing RESPONSE_CODE extra reads as 0, which equals the OK code, so in that case only
		// resultCode and the purchase data decide.
		if (resultCode == Activity.RESULT_OK && data != null && data.getIntExtra("RESPONSE_CODE", 0) == BILLING_RESPONSE_RESULT_OK) {
			try {
				String productId = new JSONObject(data.getStringExtra("INAPP_PURCHASE_DATA")).getString("productId");
				WJUtils.call_cpp_back(0, productId, CALLBACK_PURCHASE_BOUGHT);
				return;
			} catch (JSONException e) {
				WJLog.LOGE("iap: unreadable purchase data: " + e);
			}
		}
		// Cancelled, refused and unreadable results all land here, and the callback names the last
		// requested product, not anything read from data.
		WJUtils.call_cpp_back(0, requestedProduct, CALLBACK_PURCHASE_NOT_BOUGHT);
	}
}
