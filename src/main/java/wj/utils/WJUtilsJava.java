/*
 * Shared ad layer above WJUtils. start initialises AdMob and AppLovin and fills two priority
 * lists: Chartboost then AdMob for interstitials, and AdMob alone for rewarded video. Native
 * requests arrive as message codes in onHandleMessage or onHandleRetStringMessage and are routed
 * to WJAdmob, WJAdmobVideo or WJChartBoost. Interstitial requests walk their list until one
 * network shows an ad, behind a 45 s gap. The activity lifecycle hooks forward to WJChartBoost
 * before calling the base class.
 */
package wj.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.List;

public abstract class WJUtilsJava extends WJUtils implements Handler.Callback {
	/** type of the Interstitial **/
	private static final String ADMOB = "Admob";
	private static final String CHARTBOOST = "Chartboost";

	/**
	 * Minimum gap in milliseconds between interstitial requests that pass through code 31.
	 */
	private static final long INTERVAL_TIMES = 45000L;
	/**
	 * start adds only ADMOB, so the Chartboost branches in isAnyRewardVideoReady and
	 * playRewardedVideo run only if this list also gets a Chartboost entry.
	 */
	private ArrayList<String> rewardedVideoPriorityList = new ArrayList<>();

	/**
	 * Time of the last request that passed checkTimeInterval. The starting value of zero lets the
	 * first request through.
	 */
	private long lastTime = 0l;
	private List<String> mInterstitialAdPrioritys = new ArrayList<>();

	@Override
	public void start(WJUtilsInterface wuif) {
		super.start(wuif);
		// The AdMob app id is read from manifest meta-data.
		MobileAds.initialize(this.getActivity(), this.getMetaData("ADMOB_APP_ID"));


		// set the ad priority lists
		mInterstitialAdPrioritys.add(CHARTBOOST);
		// The order matters because showInterstitial tries the entries in list order.
		mInterstitialAdPrioritys.add(ADMOB);

		rewardedVideoPriorityList.add(ADMOB);

		AppLovinSdk.initializeSdk(this.getActivity().getApplicationContext());

		WJLog.LOGE("Action Type Check : 118");
	}

	@Override
	protected boolean onHandleMessage(Message msg) {
		// Returns false for unknown codes so the caller can handle them elsewhere. Code 92 is
		// accepted and does nothing.
		boolean result = true;
		
		int type = msg.what;
		Bundle data = msg.getData();
		String param = data.getString("param");
		switch (type) {
		case 12:
			// show sdk ads
			showAds(param);
			break;
		case 13:
			// hide sdk ads
			hideAds(false);
			break;
		case 35:
			// remove sdk ads
			removeAds();
			break;
		case 41:
			// start admob interstitial
			WJAdmob.prepareInterstitialAd(activityInterface, param);
			break;
		case 42:
			// show admob interstitial
			WJAdmob.showInterstitialAd();
			break;
		case 51:
			// start reward video
			playRewardedVideo(param);
			break;
		case 31:
			// The gap is recorded before the show, even if no network has an ad ready. For
			// example, after a pass at T, a request at T+30 s gives diff 30 000, which is
			// rejected; a request at T+46 s passes.
			if (checkTimeInterval(System.currentTimeMillis())) {
				showInterstitial(param);
			}
			break;
		case 92:
			break;
		default:
			result = false;
		}
		return result;
	}

	@Override
	protected String onHandleRetStringMessage(int type, String param) {
		// Codes not handled here return null.
		String result = null;
		switch(type) {
		case 32:
			result = onBackPressed();
			break;
		case 118:
			result = isInterstitialReady(param) ? "1" : "0";
			break;
		case 36:
			// is sdk ads visible
			result = WJAdmob.isAdsVisible() ? "Y" : "N";
			break;
		case 57:
			// is sdk ads really visible
			result = WJAdmob.isAdsReallyVisible() ? "Y" : "N";
			break;
		case 102:
			// get sdk ads size
			result = WJAdmob.getAdsSize(activityInterface, param);
			break;
		case 52:
			result = isAnyRewardVideoReady()? "1" : "0";
			break;
		case 93: {
			result = "0";
			break;
		}
		default:
			break;
		}
		return result;
	}

	@Override
	public void onStart() {
		// for chartboost ads 
		WJChartBoost.onStart(getActivity());
		
		super.onStart();
	}
	
	@Override
	public void onPause() {
		// for chartboost ads
		WJChartBoost.onPause(getActivity());
		
		super.onPause();
	}
	
	@Override
	public void onResume(int splashId, long splashTime, long fetchTime) {
		// for chartboost ads
		WJChartBoost.onResume(getActivity());
		
		super.onResume(splashId, splashTime, fetchTime);
	}
	
	
	@Override
	public void onStop() {
		// for chartboost ads
		WJChartBoost.onStop(getActivity());

		super.onStop();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	protected void showAds(String position) {
		WJAdmob.showAds(this.activityInterface, position);
	}

	protected void showAds() {
		WJAdmob.showAds(this.activityInterface);
	}

	protected void hideAds(boolean inBackground) {
		WJAdmob.hideAds(this.activityInterface, inBackground);
	}

	protected void removeAds() {
		WJAdmob.removeAds(this.activityInterface);
	}


	protected boolean isAdShowing() {
		return WJAdmob.isAdsVisible();
	}

	@Override
	public String onBackKeyPressed() {
		// "1" when Chartboost consumed the key; "0" otherwise, including when it is not started.
		String ret = "0";
		// "1" if chartboost handled the back key
		if (WJChartBoost.onBackPressed()) {
			ret = "1";
		}
		return ret;
	}

	public void startChartBoost() {
		WJChartBoost.start(activityObj);
	}

	public void startChartBoostVideo()
	{
		WJChartBoost.startVideo();
	}

	public void startAdmobVideo()
	{
		WJAdmobVideo.getInstance().startAdmobVideo();
	}

	public void startAdmobInterstitial() {

		String admobInterstitialId = getMetaData("ADMOB_INTERSTITIAL_ID");
		WJLog.LOGD("Admob Interstitial ID : " + admobInterstitialId);
		// A null or empty id only logs an error, and no AdMob interstitial is prepared.
		if (admobInterstitialId == null || admobInterstitialId.length() == 0) {
			WJLog.LOGE("error, no admobInterstitialId");
		} else {
			WJAdmob.prepareInterstitialAd(activityInterface, admobInterstitialId);
		}
	}

	@Override
	public void updateMoreGameData(String dataurl) {
		super.updateMoreGameData(dataurl);
		String[] params = dataurl.split(",");
		String moreGameParam = params[2];
    }

    /**
     * Walks the list in priority order and stops at the first network with a cached video.
     */
    protected boolean isAnyRewardVideoReady() {
		boolean retFlag = false;
		for (int i = 0, count = rewardedVideoPriorityList.size(); i < count; i++) {
			String adName = rewardedVideoPriorityList.get(i);
			if ((ADMOB.equals(adName) && WJAdmobVideo.hasInstance() && WJAdmobVideo.getInstance().isCached()) ||
					(CHARTBOOST.equals(adName) && WJChartBoost.isRewardVideoStarted &&  WJChartBoost.isRewardVideoCached()) ) {
				retFlag = true;

				break;
			}
		}

		return retFlag;
	}

	private boolean isInterstitialReady(String type) {
		// Ready if Chartboost is started and has the mapped location cached, or if AdMob has an
		// interstitial ready.
		return (WJChartBoost.isStarted() && WJChartBoost.isChartBoostInterstitialReady(type)) || WJAdmob.isAdmobInterstitialReady();
	}

	private void showInterstitial(String type) {

		WJLog.LOGE("AD show Interstitial ad start ");

		// Stops at the first network that shows an ad. If none does, nothing is shown and the 45 s
		// gap has already been used up.
		for(String adName : mInterstitialAdPrioritys) {
			if (CHARTBOOST.equals(adName)) {
				if (WJChartBoost.showChartBoostIntertitial(type)) {
					break;
				}
			}
			else if (ADMOB.equals(adName)) {
				if (WJAdmob.showInterstitialAd()) {
					break;
				}
			}
		}
	}

	/**
	 * The type argument is unused. Plays from the first network in list order that has a cached
	 * video.
	 */
	private void playRewardedVideo(String type) {

		WJLog.LOGE("AD playRewardedVideo start");

		for (int i = 0, count = rewardedVideoPriorityList.size(); i < count; i++) {
			String adName = rewardedVideoPriorityList.get(i);
			if (ADMOB.equals(adName) && WJAdmobVideo.hasInstance() && WJAdmobVideo.getInstance().isCached()) {
				WJAdmobVideo.getInstance().playVideo();
				break;
			}

			else if (CHARTBOOST.equals(adName) &&
					(WJChartBoost.isRewardVideoStarted && WJChartBoost.isRewardVideoCached())) {
				WJChartBoost.showRewardVideo();
				break;
			}
		}
	}

	/**
	 * The comparison is strict: a diff of exactly 45 000 ms is rejected and 45 001 passes. Only a
	 * passing call updates lastTime.
	 */
	private boolean checkTimeInterval(long currClickedTime) {
		// use interval
		long diff = currClickedTime - lastTime;

		if (diff > INTERVAL_TIMES) {
			lastTime = currClickedTime;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Blocks the calling thread. Any exception, including one from a null info object, is printed
	 * and "" is returned. WJUtilsGoogle replaces this with its cached value.
	 */
	@Override
	protected String getGAID(Context context) {
		String id = "";
		try
		{
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			id = adInfo.getId();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return id;
	}

}
