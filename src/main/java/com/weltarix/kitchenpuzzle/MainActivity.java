/*
 * Builds an empty RelativeLayout as the whole screen, starts the WJUtilsGoogle bridge on it and
 * passes each lifecycle step and activity result on to that bridge. The activity hands the bridge
 * itself and that layout through WJUtilsInterface.
 */
package com.weltarix.kitchenpuzzle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import wj.utils.WJAdmobVideo;
import wj.utils.WJUtilsGoogle;
import wj.utils.WJUtilsInterface;

/**
 * The launcher activity: it starts the platform bridge and hands it the activity's lifecycle.
 */
public class MainActivity extends Activity implements WJUtilsInterface {

	/**
	 * Created in onCreate and set as the content view, so getLayout returns null before onCreate
	 * has run.
	 */
	private RelativeLayout layout;
	private WJUtilsGoogle utils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layout = new RelativeLayout(this);
		setContentView(layout);

		// start must come first: it stores this activity, the static instance and the UI-thread
		// handler that cpp_actionvoid, cpp_retstring and the static helpers read.
		utils = new WJUtilsGoogle();
		utils.start(this);
		utils.startChartBoost();
		utils.startChartBoostVideo();
		utils.startAdmobInterstitial();
		utils.startAdmobVideo();
		utils.registerIap();
		utils.registerNotification();
		utils.extractObbFile();
	}

	@Override
	protected void onStart() {
		super.onStart();
		utils.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		utils.onResume(0, 0, 0);
		WJAdmobVideo.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		// The bridge and the video pause before the activity itself, the reverse of the order in
		// onResume.
		utils.onPause();
		WJAdmobVideo.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		utils.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		utils.unRegisterIap();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		utils.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public RelativeLayout getLayout() {
		return layout;
	}
}
