package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Stand-in for Google Play's in-app billing service, which is not rebuilt here. Its purchase
 * screen answers unpaid (the user cancelled) unless a test has called setPaying(true).
 */
public class InAppBillingStandIn extends IInAppBillingService.Stub {
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static boolean paying = false;
	private final Context context;

	public InAppBillingStandIn(Context context) {
		this.context = context;
	}

	/** For tests only: whether the purchase screen pays. */
	public static void setPaying(boolean pays) {
		paying = pays;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent screen = new Intent(context, PurchaseScreen.class).putExtra("productId", sku);
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	/** The purchase screen: it pays or cancels and finishes. */
	public static class PurchaseScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			Intent result = new Intent();
			if (paying) {
				try {
					JSONObject purchase = new JSONObject().put("productId", getIntent().getStringExtra("productId"))
							.put("purchaseToken", UUID.randomUUID().toString());
					result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK).putExtra("INAPP_PURCHASE_DATA", purchase.toString());
					setResult(RESULT_OK, result);
				} catch (JSONException e) {
					throw new IllegalStateException(e);
				}
			} else {
				result.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
				setResult(RESULT_CANCELED, result);
			}
			finish();
		}
	}
}
