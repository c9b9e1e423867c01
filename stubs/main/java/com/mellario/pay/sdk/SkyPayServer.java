// Stand-in for the billing SDK's server (a billing service is not rebuilt): it signs the order,
// logs it in place of the payment screen and always answers unpaid.
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SkyPayServer {
	public static final int PAY_RESULT_MESSAGE = 1000;
	public static final int ERROR_NO_PAYMENT_SERVICE = 1;
	public static final int ERROR_ACTIVITY_FINISHING = 2;

	private static final SkyPayServer INSTANCE = new SkyPayServer();

	private Handler mHandler;

	public static SkyPayServer getInstance() {
		return INSTANCE;
	}

	public int init(Handler handler) {
		mHandler = handler;
		return 0;
	}

	public String getSignOrderString(SkyPaySignerInfo info) {
		String pairs = "merchantId=" + info.merchantId + "&appId=" + info.appId
				+ "&appName=" + info.appName + "&appVersion=" + info.appVersion
				+ "&payType=" + info.payType + "&price=" + info.price
				+ "&orderId=" + info.orderId;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(pairs + info.merchantPasswd).getBytes(StandardCharsets.UTF_8));
			return pairs + "&sign=" + String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public int startActivityAndPay(Activity activity, String orderInfo) {
		if (activity.isFinishing()) {
			return ERROR_ACTIVITY_FINISHING;
		}
		Log.i("SkyPayServer", "payment screen for order " + orderInfo);
		mHandler.obtainMessage(PAY_RESULT_MESSAGE, "msg_code=100&pay_status=101&error_code="
				+ ERROR_NO_PAYMENT_SERVICE).sendToTarget();
		return 0;
	}
}
