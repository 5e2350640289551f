/*
 * Manages one AdMob banner and one interstitial, all held in static fields so every call shares
 * the same views and flags. showAds(activity, data) parses a comma-separated placement string into
 * a size and a pixel rectangle, then creates or reloads the AdView. showAds(activity) attaches the
 * view to the app layout once a load has succeeded; until then the banner is only marked as
 * showing, and the load listener attaches it later. hideAds detaches the view, while removeAds
 * also discards it so the next request builds a fresh one. The interstitial is created once, shown
 * on demand and reloaded whenever it closes, and ad events reach native code through
 * WJUtils.call_cpp_back on the handler's thread.
 */
package wj.utils;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public abstract class WJAdmob {
	
	/**
	 * Sentinels for the width/height and x/y fields of the placement string; any other value is
	 * taken as a pixel amount.
	 */
	private static final int ADWH_FULLSCREEN = -1;
	private static final int ADWH_AUTO = 0;
	private static final int ADPOS_X_LEFT   = -1;
	private static final int ADPOS_X_CENTER = -2;
	private static final int ADPOS_Y_TOP    = -1;
	private static final int ADPOS_Y_BOTTOM = -2;
	
	/**
	 * Checked only when a banner or interstitial is requested, so clearing it does not hide a
	 * banner already on screen.
	 */
	private static boolean adEnabled = true;
	/**
	 * adIsShowing means a show was requested, adIsLoaded that the banner finished a load, and
	 * adIsCached that its last load succeeded so the next showAds(activity, data) need not reload.
	 */
	private static boolean adIsShowing = false;
	private static boolean adIsLoaded = false;
	private static boolean adIsCached = false;
	private static AdView adView = null;
	private static InterstitialAd interstitial = null;
	private static boolean interstitialReady = false;
	private static WJUtilsInterface activityIf = null;
	
	public static void setEnabled(boolean b) {
		adEnabled = b;
	}
	
	/**
	 * Created with the Looper of the thread that initialises this class; every native callback
	 * below is posted through it.
	 */
	private static Handler handler = new Handler();
	
	/**
	 * Listener of the single interstitial; interstitialReady mirrors the last successful load and
	 * is cleared again by showInterstitialAd.
	 */
	private static AdListener interstitialAdListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			interstitialReady = true;
			WJLog.LOGD("admob interstitialAd loaded.");
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			WJLog.LOGD("admob interstitialAd failed:"+getErrorCodeString(errorCode));
		}

		@Override
		public void onAdOpened() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WJUtils.call_cpp_back(0, "", 119);
				}
			});
		}
		
		@Override
		@SuppressLint("MissingPermission")
		public void onAdClosed() {
			WJLog.LOGD("admob interstitialAd adClosed, request cache.");
			// Starts loading the next interstitial at once, so a later showInterstitialAd can show
			// it without waiting.
			interstitial.loadAd(new AdRequest.Builder().build());
			handler.post(new Runnable() {
				@Override
				public void run() {
					WJUtils.call_cpp_back(0, "", 120);
				}
			});
		}

		@Override
		public void onAdLeftApplication() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WJUtils.call_cpp_back(0, "2", 122);
				}
			});
		}
	};
	
	public static void prepareInterstitialAd(WJUtilsInterface activityIf, String adsid) {
		WJLog.LOGD("admob fullscreen interstitialAd prepare .");
		// Runs at most once, since later calls return while interstitial is non-null; calls with
		// ads disabled or no ad unit ID also return.
		if(!adEnabled || interstitial != null || adsid == null || adsid.length() == 0) return;
		interstitial = new InterstitialAd(activityIf.getActivity());
		interstitial.setAdUnitId(adsid);
		interstitial.setAdListener(interstitialAdListener);
		AdRequest adRequest = new AdRequest.Builder().build();
        interstitial.loadAd(adRequest);
		WJLog.LOGD("admob fullscreen interstitialAd prepare  success");
	}
	
	public static boolean isAdmobInterstitialReady(){
		return interstitialReady;
	}
	
	public static boolean showInterstitialAd() {
		if(interstitial != null) {
			// Uses the SDK's isLoaded rather than interstitialReady; an unloaded ad triggers a new
			// request and this call returns false.
			if(!interstitial.isLoaded()) { 
				WJLog.LOGD("admob interstitialAd is not ready. request again.");
				interstitial.loadAd(new AdRequest.Builder().build());
			}else{
				interstitial.show();
				interstitialReady = false;
				WJLog.LOGD("show admob interstitialAd success.");
				return true;
			}
		}
		return false;
	}
	
	@SuppressLint("MissingPermission")
	public static void showAds(WJUtilsInterface activityInterface, String data) {
		WJLog.LOGE("admob banner showAds");
		if(!adEnabled){return;}
		activityIf = activityInterface;
		// data needs at least eight comma-separated fields: size code, x, y, w and h, then the x
		// and y offsets at indexes 6 and 7. Fewer fields or non-numeric ones throw.
		String[] datas = data.split(",");
		String adSizeStr = datas[0];
		AdSize adsize = parseAdSizeString(activityInterface, adSizeStr);
		int x = Integer.parseInt(datas[1]);
		int y = Integer.parseInt(datas[2]);
		int w = Integer.parseInt(datas[3]);
		int h = Integer.parseInt(datas[4]);
		// auto width/height, x/y
		Point size = WJUtils.getScreenSize();
		// Width and height are resolved first because centring and bottom alignment use them.
		// Example on a 1080x1920 screen: w = -1 becomes 1080, h = 150 stays, x = -2 gives (1080 -
		// 1080) / 2 = 0 and y = -2 gives 1920 - 150 = 1770, before the offsets are added.
		if (w == ADWH_AUTO) {
			w = WJUtils.dip2px(activityInterface.getActivity(), adsize.getWidth());
		} else if (w == ADWH_FULLSCREEN) {
			w = size.x;
		}
		if (h == ADWH_AUTO) {
			h = WJUtils.dip2px(activityInterface.getActivity(), adsize.getHeight());
		} else if (h == ADWH_FULLSCREEN) {
			h = size.y;
		}
		if (x == ADPOS_X_CENTER) {
			x = (size.x - w) / 2;
		} else if (x == ADPOS_X_LEFT) {
			x = 0;
		}
		if (y == ADPOS_Y_TOP) {
			y = 0;
		} else if (y == ADPOS_Y_BOTTOM) {
			y = size.y - h;
		}
		String adsId = WJUtils.getMetaData("ADMOB_BANNER_ID");
		WJLog.LOGD("ADMOB BANNER ID: "+adsId);
		// actual x/y offset
		x += Integer.parseInt(datas[6]);
		y += Integer.parseInt(datas[7]);

		// The AdView's size is fixed when it is first created. Later calls reload only when the
		// previous load failed; otherwise they just move the existing view.
		if (adView == null) {
			WJLog.LOGD("admob banner createAds view");
			adView = new AdView(activityInterface.getActivity());
			adView.setAdUnitId(adsId);
			adView.setAdSize(adsize);
			adView.setAdListener(adListener);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}else if(!adIsCached){
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		RelativeLayout.LayoutParams layparam = new RelativeLayout.LayoutParams(w, h);
		layparam.setMargins(x, y, 0, 0);
		adView.setLayoutParams(layparam);
		// Marks the banner as showing even before any ad has loaded; adListener then attaches it
		// when the load completes.
		showAds(activityInterface);
	}
	
	/**
	 * Reuses activityIf, saved by the last showAds(activity, data), to attach the view after a
	 * delayed load.
	 */
	private static AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			// Only the first successful load while a show is pending calls showAds; later loads
			// only refresh the flags, since the view is already attached.
			if ( !adIsLoaded && adIsShowing ) {
				adIsCached = true;
				adIsLoaded = true;
				showAds(activityIf);
			}
			adIsCached = true;
			adIsLoaded = true;
			WJLog.LOGD("admob banner loaded.");
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			adIsCached = false;
			WJLog.LOGD("admob banner failed:"+getErrorCodeString(errorCode));
		}

		@Override
		public void onAdOpened() {
		}
		
		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdLeftApplication() {
			handler.post(new Runnable() {
				@Override
				public void run() {
					WJUtils.call_cpp_back(0, "1", 122);
				}
			});
		}
	};
	
	public static boolean isAdsVisible() {
		return adIsShowing;
	}
	/**
	 * isAdsVisible is also true while the banner waits for its first load; this one additionally
	 * requires a loaded ad.
	 */
	public static boolean isAdsReallyVisible() {
		return adIsShowing && adIsLoaded;
	}
	
	/**
	 * Unknown codes give the standard banner. Code 5 picks the first of leaderboard, full banner
	 * and banner whose pixel width fits the screen; if none fits, the loop ends on the standard
	 * banner.
	 */
	private static AdSize parseAdSizeString(WJUtilsInterface activityInterface, String adsSize) {
		AdSize adSize = AdSize.BANNER;
		if ("1".equals(adsSize)) {
			adSize = AdSize.BANNER; // 320x50
		} else if ("2".equals(adsSize)) {
			adSize = AdSize.MEDIUM_RECTANGLE; // 300x250
		} else if ("3".equals(adsSize)) {
			adSize = AdSize.FULL_BANNER; // 468x60
		} else if ("4".equals(adsSize)) {
			adSize = AdSize.LEADERBOARD; // 728x90
		} else if ("5".equals(adsSize)){
			int w = WJUtils.getScreenSize().x;//get screen width
			AdSize[] allAdSize = {AdSize.LEADERBOARD,AdSize.FULL_BANNER,AdSize.BANNER};
			for(AdSize a :allAdSize){
				adSize = a;
				int width = WJUtils.dip2px(activityInterface.getActivity(), adSize.getWidth());//get new adsview width
				if(width<=w) {break;}
			}
			
		}
		return adSize;
	}
	
	public static void showAds(WJUtilsInterface activityInterface) {
		WJLog.LOGE("admob banner showAds");
		if (adView != null) {
			if ( adIsLoaded == false ) {
				WJLog.LOGD("admob banner showAds wait");
			}
			else {
				// hideAds removes the view from the layout, so it is added again here whenever it
				// has no parent.
				if ( adView.getParent() == null) {
					activityInterface.getLayout().addView(adView);
				}
				adView.setVisibility(View.VISIBLE);
			}
			adIsShowing = true;
		}
	}
	public static void hideAds(WJUtilsInterface activityInterface, boolean onPause) {
		WJLog.LOGE("admob banner hideAds");
		if (adView == null) {
			WJLog.LOGD("admob banner hideAds adView=null");
			return;
		}
		if ( onPause) {
			WJLog.LOGD("admob banner hideAds onPause");
		}
		else {
			WJLog.LOGD("admob banner hideAds");
		}
		// Detaching the view is what lets showAds add it back later; the AdView and its loaded ad
		// are kept.
		adView.setVisibility(View.INVISIBLE);
		activityInterface.getLayout().removeView(adView);
		adIsShowing = false;
		WJLog.LOGD("admob banner hideAds Success");
	}
	
	public static void removeAds(WJUtilsInterface activityInterface) {
		WJLog.LOGE("admob banner removeAds");
		if (adView != null) {
			hideAds(activityInterface, false);
			// Dropping the view and clearing adIsLoaded makes the next showAds(activity, data)
			// create and load a new AdView.
			adView = null;
			adIsLoaded = false;
		}
	}
	
	public static String getAdsSize(WJUtilsInterface activityInterface, String data) {
		AdSize adsize = parseAdSizeString(activityInterface, data);
		int w = WJUtils.dip2px(activityInterface.getActivity(), adsize.getWidth());
		int h = WJUtils.dip2px(activityInterface.getActivity(), adsize.getHeight());
		// Returns the pixel size as text, for example "{w,h}" filled with the two dip2px results.
		return "{" + w + "," + h + "}";
	}
	public static String getErrorCodeString(int errorCode) {
		// Codes outside the four listed AdRequest errors come back as "unknown" followed by the
		// number.
		String s = "unknown " + errorCode;
		switch ( errorCode ) {
		case AdRequest.ERROR_CODE_INTERNAL_ERROR:
			s = "internal_error";
			break;
		case AdRequest.ERROR_CODE_INVALID_REQUEST:
			s = "invalid_request";
			break;
		case AdRequest.ERROR_CODE_NETWORK_ERROR:
			s = "network_error";
			break;
		case AdRequest.ERROR_CODE_NO_FILL:
			s = "no_fill";
			break;
		}
		return s;
	}
}
