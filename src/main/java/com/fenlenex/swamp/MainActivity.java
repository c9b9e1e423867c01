package com.fenlenex.swamp;

import android.app.Activity;
import android.os.Bundle;

import com.fenlenex.pay.Pay;
import com.fenlenex.pay.PayInterface;

/**
 * The game's activity: starts the payment bridge and hands its life cycle on to it. The game draws
 * its own screen.
 */
public class MainActivity extends Activity {
	private PayInterface mPay = new Pay();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPay.init(this, "pay.txt", "config.txt");
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPay.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPay.onResume();
	}

	@Override
	protected void onDestroy() {
		mPay.onDestory();
		super.onDestroy();
	}
}
