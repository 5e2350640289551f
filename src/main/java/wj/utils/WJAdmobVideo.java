/*
 * Wraps the AdMob rewarded video in a lazily created singleton that loads an ad, plays it on
 * request and reports start, reward, close and leave-app events to native code through
 * WJUtils.call_cpp_back. startAdmobVideo must run first: it reads ADMOB_VIDEO_ID from meta-data,
 * creates the handler and the ad object, and starts the first load. Until it succeeds, isCached
 * stays false and playVideo returns at once. Failed loads are retried after ten seconds up to a
 * limit, after which loading waits for the app to return from a long pause. After each close the
 * cache flag is cleared and a new load starts one second later.
 */
package wj.utils;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class WJAdmobVideo implements RewardedVideoAdListener
{

	/**
	 * Retries stop after the sixth consecutive failure (count 6 > 5) until onResume resets the
	 * counter.
	 */
	private static final int FAIL_RETRY_MAX_COUNT = 5;
	static private WJAdmobVideo instance = null;
	static public boolean hasInstance() { return instance != null; }
	static public WJAdmobVideo getInstance() { if (instance == null) instance = new WJAdmobVideo(); return instance; }
	
	private boolean isStarted;
	private boolean isCached;

	private String admobVideoId;
	private RewardedVideoAd mAd;
	private boolean isRewarded;
	private boolean isWaitReward;
	private boolean appPaused;
	private long appPauseTime;
	private int failRetryCount;
	
	private Handler handler;
	
	private void loadRewardedVideoAd() {
		WJLog.LOGD("admob video request cache.");
		mAd.loadAd(admobVideoId, new AdRequest.Builder().build());
	}
	
	private void delayLoadRewardedVideoAd() {
		delayLoadRewardedVideoAd(10000);
	}
	private void delayLoadRewardedVideoAd(long timer) {
		handler.postDelayed( new Runnable() {
			public void run() { loadRewardedVideoAd(); }
		}, timer);
	}
	
	public void startAdmobVideo() {
		admobVideoId = WJUtils.getMetaData("ADMOB_VIDEO_ID");
		WJLog.LOGD("Admob Rewarded Video ID : " + admobVideoId);
		if(admobVideoId == null || admobVideoId.length() == 0) {
			WJLog.LOGE("error, no admobVideoId");
			return;
		}
		WJLog.LOGD("start admob video.");
		
		isStarted = true;
		handler = new Handler();
		
		mAd = MobileAds.getRewardedVideoAdInstance(WJUtils.getInstance().getActivity());
		mAd.setRewardedVideoAdListener(this);
		loadRewardedVideoAd();
	}
	
	public boolean isCached() {
		return isStarted && isCached;
	}
	public void playVideo() {
		if(!isCached()) { WJLog.LOGD("admob video is not cached."); return; }
		// Covers the flag and the SDK disagreeing; clearing the flag makes later calls return
		// early until the next successful load.
		if(!mAd.isLoaded()) { WJLog.LOGD("admob video error: cached=true, isLoaded=false"); isCached = false; return; }
		mAd.show();
		WJLog.LOGD("admob video play Success.");
	}
	
	public void onPause(Context ctx) {
		if(mAd != null) mAd.pause(ctx);
		appPaused = true;
		appPauseTime = System.currentTimeMillis();
	}
	public void onResume(Context ctx) {
		if(mAd != null) mAd.resume(ctx);
		// Example: with six failures recorded and no cached ad, a resume after more than 30000 ms
		// of pause triggers one load and resets the count to 0; shorter pauses change nothing.
		if(appPaused) {
			// recount retry times
			if(System.currentTimeMillis() - appPauseTime > 30000) {
				if(!isCached()) {
					if(failRetryCount > FAIL_RETRY_MAX_COUNT) loadRewardedVideoAd();
				}
				failRetryCount = 0;
			}
		}
		appPaused = false;
	}

	/**{@inheritDoc}. */
	@Override public void onRewardedVideoAdLoaded() {
		WJLog.LOGD("admob video cached success.");
		failRetryCount = 0;
		isCached = true;
	}

	/**{@inheritDoc}. */
	@Override public void onRewardedVideoAdClosed() {
		WJLog.LOGD("admob video closed.");
		// The close and reward callbacks can arrive in either order. If the reward is not in yet,
		// the close report waits up to 3000 ms for onRewarded. Whichever of onRewarded or the
		// timeout runs first clears isWaitReward, so the close is reported once.
		if(isRewarded) {
			videoClosed();
		}else{
			// wait for onRewarded
			isWaitReward = true;
			handler.postDelayed( new Runnable() {
				public void run() {
					if(isWaitReward) {
						WJLog.LOGD("admob video closed, wait rewarded timeout.");
						isWaitReward = false;
						videoClosed();
					}
				}
			}, 3000);
		}
		// reset
		isCached = false;
		// After a close the next ad is requested after one second, sooner than the ten-second
		// retry used after failures.
		delayLoadRewardedVideoAd(1000);
	}
	private void videoClosed() {
		// notify native side: admob video closed.
		handler.post( new Runnable() {
			public void run() { WJUtils.call_cpp_back(0, "", 55); } 
		});
	}
		
	/**{@inheritDoc}. */
	@Override public void onRewarded(RewardItem reward) {
		WJLog.LOGD(String.format("admob video onRewarded! currency: %s amount: %d", reward.getType(), reward.getAmount()));
		isRewarded = true;
		// Copied to a final local so the posted Runnable can pass it to native code.
		final int rewardAmount = reward.getAmount();
		// notify native side: admob video rewarded.
		handler.post( new Runnable() {
			public void run() { WJUtils.call_cpp_back(rewardAmount, "", 53); } 
		});
		// check video closed, then rewarded
		if(isWaitReward) { isWaitReward = false; videoClosed(); }
	}

	/**{@inheritDoc}. */
	@Override public void onRewardedVideoAdLeftApplication() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				WJUtils.call_cpp_back(0, "3", 122);
			}
		});
	}

	/**{@inheritDoc}. */
	@Override public void onRewardedVideoAdFailedToLoad(int errorCode) {
		WJLog.LOGD("admob video failed to load:"+WJAdmob.getErrorCodeString(errorCode));
		isCached = false;
		// Each failure counts toward the limit; the counter returns to 0 on a successful load or
		// after a long pause in onResume.
		failRetryCount++;
		if(failRetryCount > FAIL_RETRY_MAX_COUNT) {
			WJLog.LOGD("admob video don't try again. wait app resume.");
		}else{
			delayLoadRewardedVideoAd();
		}
	}

	/**{@inheritDoc}. */
	@Override public void onRewardedVideoAdOpened() {
	}

	/**{@inheritDoc}. */
	@Override public void onRewardedVideoStarted() {
		WJLog.LOGD("admob video started.");
		// Cleared at the start of each playback so a reward from an earlier video does not count
		// for this one.
		isRewarded = false;
		isWaitReward = false;
		// notify native side: admob video started.
		handler.post( new Runnable() {
			public void run() { WJUtils.call_cpp_back(0, "", 54); } 
		});
	}

}
