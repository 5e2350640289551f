package wj.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * What the bridge needs of the activity that starts it.
 */
public interface WJUtilsInterface {
	/**
	 * Read once in WJUtils.start and kept as activityObj.
	 */
	Activity getActivity();

	/** The content view; the AdMob banner is added to it. */
	RelativeLayout getLayout();
}
