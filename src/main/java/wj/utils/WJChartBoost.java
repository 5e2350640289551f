/*
 * Wraps the Chartboost SDK in static state shared by the whole process. start reads the app id and
 * signature from manifest meta-data, registers one shared delegate and marks the wrapper as
 * started; until then the cache, show and lifecycle methods make no SDK calls. Interstitials are
 * cached and shown at four named locations, chosen from a type code of "1", "2" or "3", with
 * "Default" used for anything else. Rewarded video is opt-in: startVideo sets a flag that
 * cacheRewardVideo and onStart check. The delegate reports display, completion and close back to
 * native code through WJUtils.call_cpp_back, and it caches again after a close or after one failed
 * load.
 */
package wj.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public abstract class WJChartBoost {

    /**
     * The delegate sets this when an interstitial is clicked, and showInterstitial measures its
     * gap from it; zero means there has been no click yet.
     */
    private static long chartboostClickedLastTime = 0L;
    /**
     * Minimum gap in milliseconds between an interstitial click and the next show through
     * showInterstitial.
     */
    private static final long CHARTBOOST_INTERVAL_TIME = 0L;
    /**
     * Set only when start succeeds, and checked before SDK calls so that none of them reaches the
     * SDK before startWithAppId.
     */
    private static boolean isInited = false;
    /**
     * Public so WJUtilsJava can read it. startVideo sets it and nothing in this class clears it,
     * so rewarded caching stays on for the rest of the process.
     */
    public static boolean isRewardVideoStarted = false;
    private static final String TAG = "WJUtils_J";

    /**
     * Type codes sent by callers; the three type-based methods below map them to location names.
     */
    private static final String TYPE_STARTUP = "1";
    private static final String TYPE_HOME_SCREEN = "2";
    private static final String TYPE_LEVEL_COMPLETE = "3";

    /**
     * The single delegate registered in start. It mostly logs SDK callbacks, records interstitial
     * clicks and forwards rewarded-video events to native code.
     */
    private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
        // The Handler is created when the class is initialised, so it posts to the looper of the
        // thread that first touches WJChartBoost; the delayed retry runs on that thread.
        private Handler handler = new Handler();
        // Counts rewarded-video load failures since the last successful cache.
        private int tryCount = 0;

        // Returning true lets the SDK request interstitials at every location.
        public boolean shouldRequestInterstitial(String location)
        {
            return true;
        }

        /**
         * Called when an interstitial will be displayed on the screen, return false to prevent the interstitial from displaying.
         */
        public boolean shouldDisplayInterstitial(String location)
        {
            return true;
        }

        public void didCacheInterstitial(String location)
        {
            Log.d(TAG, "chartboost DID CACHE INTERSTITIAL '" + ((location == null) ? "null" : location));
        }

        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            Log.d(TAG, "chartboost DID FAIL TO LOAD INTERSTITIAL '" + ((location == null) ? "null" : location) + " Error: " + error.name());
        }

        public void didDismissInterstitial(String location)
        {
        }

        public void didCloseInterstitial(String location)
        {
        }

        public void didClickInterstitial(String location)
        {
            // Records the click time for the gap check in showInterstitial.
            chartboostClickedLastTime = System.currentTimeMillis();
        }

        public void didDisplayInterstitial(String location)
        {
        }

        public void didFailToRecordClick(String uri, CBError.CBClickError error)
        {

        }

        @Override
        public boolean shouldDisplayRewardedVideo(String s) {

            return true;
        }

        @Override
        public void didCacheRewardedVideo(String s) {
            Log.d(TAG, String.format("chartboost DID CACHE REWARDED VIDEO: '%s'", ((s == null) ? "null" : s)));
            // Resetting the count here gives the next load failure its one retry again.
            tryCount = 0;
        }

        @Override
        public void didFailToLoadRewardedVideo(final String s, CBError.CBImpressionError cbImpressionError) {

            Log.d(TAG, String.format("chartboost DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", ((s == null) ? "null" : s),
                        cbImpressionError.name()));

            // try load again if load failure... limit once
            tryCount++;
            // Only the first failure since the last successful cache schedules a retry. At
            // tryCount 1, cacheRewardVideo is posted to run 10 000 ms later; at tryCount 2 or more
            // nothing is posted. The retry itself does nothing unless startVideo has set the flag.
            if(tryCount <= 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        cacheRewardVideo();
                    }
                }, 10 * 1000);
            }
        }

        @Override
        public void didDismissRewardedVideo(String s) {

            Log.d(TAG, String.format("chartboost DID DISMISS REWARDED VIDEO '%s'", ((s == null) ? "null" : s)));
        }

        @Override
        public void didCloseRewardedVideo(String s) {

            Log.d(TAG, String.format("chartboost DID CLOSE REWARDED VIDEO '%s'", ((s == null) ? "null" : s)));

            // Sends code 55 with value 0 to native code, then requests the next video so that one
            // can be ready for the following request.
            WJUtils.call_cpp_back(0, "", 55);

            cacheRewardVideo();
        }

        @Override
        public void didClickRewardedVideo(String s) {

            Log.d(TAG, String.format("chartboost DID CLICK REWARDED VIDEO '%s'", ((s == null) ? "null" : s)));
        }

        @Override
        public void didCompleteRewardedVideo(String s, int i) {

            Log.d(TAG, String.format("chartboost DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (s == null) ? "null" : s, i));

            // Passes the reward amount i as the first argument, with code 53.
            WJUtils.call_cpp_back(i, "", 53);
        }

        @Override
        public void didDisplayRewardedVideo(String s) {

            Log.d(TAG, String.format("chartboost DID DISPLAY REWARDED VIDEO: '%s'", ((s == null) ? "null" : s)));

            // Code 54 with value 0 goes to native code when the video appears.
            WJUtils.call_cpp_back(0, "", 54);
        }
    };

    /**
     * Checks only the "Default" location, which is the one cacheRewardVideo and showRewardVideo
     * use. It does not test isInited.
     */
    public static boolean isRewardVideoCached() {

        return Chartboost.hasRewardedVideo("Default");
    }

    public static boolean isStarted() {
        return isInited;
    }

    /**
     * A call after a successful start returns at once. If the package lookup fails, or either
     * meta-data value is missing or empty, an alert is shown and isInited stays false, so a later
     * call can try again.
     */
    public static void start(Activity activity) {
        if (isInited)
            return;

        ApplicationInfo appInfo = null;
        String appId = null;
        String appSig = null;
        try {
            // NameNotFoundException is swallowed. appInfo then stays null and the alert path runs.
            appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
        }
        if (appInfo != null && appInfo.metaData != null) {
            appId = appInfo.metaData.getString("CHART_BOOST_APPID");
            appSig = appInfo.metaData.getString("CHART_BOOST_SIGNATURE");
        }
        if (appId != null && !appId.equals("")&& appSig != null && !appSig.equals("")) {
            WJLog.LOGD("chartBoost startSession.");
            // The credentials are passed first, and the logging level and delegate are set before
            // onCreate, so the delegate is in place when the session begins.
            Chartboost.startWithAppId(activity, appId, appSig);
            Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate(chartBoostDelegate);
            Chartboost.onCreate(activity);
            // Set last, so the flag is true only if every SDK call above returned normally.
            isInited = true;
        } else {
            AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Please put chartboost settings in meta-data.").setPositiveButton("OK", null).create();
            dialog.show();
        }
    }

    /**
     * Only turns rewarded video on and does not cache anything. Caching follows at the next
     * onStart, or after a close or a failed load. If the wrapper is not started, the flag stays
     * false.
     */
    public static void startVideo()
    {
        if(isInited) {
            isRewardVideoStarted = true;
            WJLog.LOGD("chartBoost start video.");
        }
    }

    /**
     * Caches all four locations that a type code can map to, so a show request for any type can
     * find an ad.
     */
    public static void cacheInterstitial() {
        if(isInited) {
            WJLog.LOGD("chartBoost cacheInterstitial.");
            Chartboost.cacheInterstitial("Default");
            Chartboost.cacheInterstitial("Startup");
            Chartboost.cacheInterstitial("Home Screen");
            Chartboost.cacheInterstitial("Level Complete");
        }
    }


    /**
     * Does nothing until startVideo has set the flag. It skips the request when a "Default" video
     * is already cached, which avoids duplicate loads when both onStart and the close callback
     * call it.
     */
    public static void cacheRewardVideo()
    {
        if(isRewardVideoStarted) {
            if(!Chartboost.hasRewardedVideo("Default")) {
                WJLog.LOGD("chartBoost cache Reward video.");
                Chartboost.cacheRewardedVideo("Default");
            }
        }
    }


    /**
     * Checks only the cache. Callers in WJUtilsJava test isRewardVideoStarted before calling this.
     */
    public static void showRewardVideo()
    {
        if(!isRewardVideoCached())
        {
            WJLog.LOGD("chartBoost reward video is not ready.");
        }
        else {
            WJLog.LOGD("chartBoost show reward video.");

            Chartboost.showRewardedVideo("Default");
        }
    }

    /**
     * Mapping: "1" gives "Startup", "2" gives "Home Screen" and "3" gives "Level Complete". A null
     * or empty type, or any other code such as "7", keeps "Default". Returns false when the
     * wrapper is not started.
     */
    public static boolean isChartBoostInterstitialReady(String type) {
        boolean ret = false;

        if (isInited) {
            String cbLocation = "Default";
            if( type != null && 0 < type.length() ) {

                switch (type) {
                    case TYPE_STARTUP:
                        cbLocation = "Startup";
                        break;
                    case TYPE_HOME_SCREEN:
                        cbLocation = "Home Screen";
                        break;
                    case TYPE_LEVEL_COMPLETE:
                        cbLocation = "Level Complete";
                        break;
                }
            }

            ret =  Chartboost.hasInterstitial(cbLocation);
        }
        return ret;
    }

    /**
     * Uses the same type mapping. Returns true only when a cached interstitial was passed to
     * showInterstitial, so WJUtilsJava can go on to AdMob when this returns false.
     */
    public static boolean showChartBoostIntertitial(String type) {
        boolean isShow = false;

        if (isInited) {
            String cbLocation = "Default";
            if( type != null && 0 < type.length() ) {

                switch (type) {
                    case TYPE_STARTUP:
                        cbLocation = "Startup";
                        break;
                    case TYPE_HOME_SCREEN:
                        cbLocation = "Home Screen";
                        break;
                    case TYPE_LEVEL_COMPLETE:
                        cbLocation = "Level Complete";
                        break;
                }
            }

            if (!Chartboost.hasInterstitial(cbLocation)) {
                WJLog.LOGD("chartBoost is not ready.");
            } else {
                WJLog.LOGD("chartBoost showInterstitial:" + cbLocation);
                Chartboost.showInterstitial(cbLocation);
                isShow = true;
            }
        }
        return isShow;
    }

    /**
     * Unlike showChartBoostIntertitial, this method falls back to AdMob itself when the wrapper is
     * not started or the location has nothing cached. The early return skips that fallback after a
     * Chartboost show. When the gap check fails, neither network is shown.
     */
    public static void showInterstitial(String type) {
        long currClickedTime = System.currentTimeMillis();
        long diff = currClickedTime - chartboostClickedLastTime;

        if (diff < CHARTBOOST_INTERVAL_TIME) {
            // skip
            WJLog.LOGD("chartBoost less than " + CHARTBOOST_INTERVAL_TIME);
        } else {
            if (isInited) {
                String cbLocation = "Default";
                if (type != null && 0 < type.length()) {

                    switch (type) {
                        case TYPE_STARTUP:
                            cbLocation = "Startup";
                            break;
                        case TYPE_HOME_SCREEN:
                            cbLocation = "Home Screen";
                            break;
                        case TYPE_LEVEL_COMPLETE:
                            cbLocation = "Level Complete";
                            break;
                    }
                }

                if (!Chartboost.hasInterstitial(cbLocation)) {
                    WJLog.LOGD("chartBoost is not ready.");
                } else {
                    WJLog.LOGD("chartBoost showInterstitial:" + cbLocation);
                    Chartboost.showInterstitial(cbLocation);

                    return;
                }
            }

            // try showing admob interstitial
            WJAdmob.showInterstitialAd();
        }
    }



    /**
     * WJUtilsJava.onStart calls this at every activity start, so the interstitial caches, and the
     * rewarded video once enabled, are refilled each time.
     */
    public static void onStart(Activity activity) {
        if (isInited) {
            Chartboost.onStart(activity);

            cacheInterstitial();

            if(isRewardVideoStarted)
                cacheRewardVideo();
        }
    }

    public static void onStop(Activity activity) {
        if (isInited)
            Chartboost.onStop(activity);
    }

    public static void onPause(Activity activity) {
        if (isInited)
            Chartboost.onPause(activity);
    }

    public static void onResume(Activity activity) {
        if (isInited)
            Chartboost.onResume(activity);
    }

    /**
     * Returns false when the wrapper is not started, so the caller handles the key itself.
     * Otherwise it returns the SDK's answer, where true means the SDK consumed the key.
     */
    public static boolean onBackPressed() {
        if (!isInited)
            return false;
        return Chartboost.onBackPressed();
    }
}
