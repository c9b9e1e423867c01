package com.fenlenex.pay;

import android.app.Activity;

/**
 * What the game's activity calls on its payment bridge: init once it is created, then its pause,
 * resume and destroy.
 */
public interface PayInterface {
	boolean init(Activity activity, String payFileName, String configFileName);

	void onPause();

	void onResume();

	void onDestory();
}
