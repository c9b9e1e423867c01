/*
 * Wraps the SkyPayServer SDK. initPay(Activity) stores the activity, creates the PayHandler that
 * receives results, and initialises the server. pay then signs and assembles an order string and
 * posts a message to m_handler, which starts the SDK payment activity. initPay(Activity) must come
 * first, because the retry in pay reuses the server and handler it created. Failure to initialise
 * or to start the payment is reported through PayHandler.nativePay with 0.
 */
package com.fenlenex.pay;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.mellario.pay.sdk.SkyPayServer;
import com.mellario.pay.sdk.SkyPaySignerInfo;

public class SkyPay {

	private static final String ORDER_INFO_PAY_METHOD = "payMethod";
	private static final String ORDER_INFO_SYSTEM_ID = "systemId";
	private static final String ORDER_INFO_CHANNEL_ID = "channelId";
	private static final String ORDER_INFO_PAY_POINT_NUM = "payPointNum";
	private static final String ORDER_INFO_GAME_TYPE = "gameType";
	private static final String ORDER_INFO_ORDER_DESC = "orderDesc";

	private static String mOrderInfo = null;

	private static PayHandler mPayHandler = null;

	private static SkyPayServer mSkyPayServer = null;

	/**
	 * True only after the server's init returned 0; while false, each pay retries the init.
	 */
	private static boolean m_bPayInit = false;
	private static Activity m_activity = null;

	public static boolean initPay(Activity context) {
		m_activity = context;

		mPayHandler = new PayHandler();
		mSkyPayServer = SkyPayServer.getInstance();

		return SkyPay.initPay();
	}

	private static boolean initPay() {
		boolean ret = true;
		int initRet = mSkyPayServer.init(mPayHandler);
		if (initRet == 0) {
			m_bPayInit = true;
		} else {
			ret = false;
		}
		return ret;
	}

	public static void pay(String payMethod, int payItemIndex,
			String merchantPwd, String merchantId, String appId,
			String appVersion, int price, String systemId,
			String channelID, String payType, String gameType,
			String appName, String itemDesc) {
		if (!m_bPayInit) {
			if (!initPay()) {
				PayHandler.nativePay(payItemIndex, 0);
				Log.d("SkyPay", "SkyPayServer init failed!");
				return;
			}
		}

		// Records the item so that PayHandler and m_handler can report this order's outcome.
		PayHandler.m_curPayIndex = payItemIndex;

		// The item index becomes the pay point number, and both numbers travel as strings; item 3
		// at price 200 gives "3" and "200".
		pay(m_activity, payMethod, merchantPwd, merchantId, appId,
				String.valueOf(payItemIndex), appVersion,
				String.valueOf(price), systemId, channelID, payType, gameType,
				appName, itemDesc);
	}

	// Starts the SDK payment UI on the main thread with the prepared order
	private static Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int payRet = mSkyPayServer.startActivityAndPay(m_activity,
					mOrderInfo);
			// A nonzero code means the SDK did not start the payment. The failure is reported, the
			// pending index is cleared and the code is shown in a toast.
			if (payRet != 0) {
				PayHandler.nativePay(PayHandler.m_curPayIndex, 0);
				PayHandler.m_curPayIndex = -1;
				Toast.makeText(m_activity, "计费失败: " + payRet, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private static void pay(Activity activity, String payMethod,
			String merchantPasswd, String merchantId, String appId,
			String payPointNum, String appVersion, String price, String systemId,
			String channelId, String payType, String gameType, String appName,
			String itemDesc) {
		// A null merchant id or password returns without reporting any result, leaving
		// m_curPayIndex set.
		if ((merchantId == null) || (merchantPasswd == null)) {
			return;
		}

		// Milliseconds since boot serve as the order id that is signed below.
		String orderId = String.valueOf(SystemClock.elapsedRealtime());
		SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
		skyPaySignerInfo.setMerchantId(merchantId);
		skyPaySignerInfo.setAppId(appId);
		skyPaySignerInfo.setAppName(appName);
		skyPaySignerInfo.setAppVersion(appVersion);
		skyPaySignerInfo.setPayType(payType);
		skyPaySignerInfo.setPrice(price);
		skyPaySignerInfo.setOrderId(orderId);
		// The signed string covers merchant, app, pay type, price and order id, and it is appended
		// as the last part of the order.
		String signOrderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);
		try {
			ApplicationInfo appInfo = activity.getPackageManager()
					.getApplicationInfo(activity.getPackageName(),
							PackageManager.GET_META_DATA);
			// The manifest's UMENG_CHANNEL meta-data replaces the passed channel id. If that key
			// is absent, getString returns null and the order carries "channelId=null".
			channelId = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// With the defaults, the order reads
		// "payMethod=sms&systemId=300021&channelId=…&payPointNum=3&gameType=0&orderDesc=…&useAppUI=true&"
		// followed by the signed string.
		StringBuilder sb = new StringBuilder();
		sb.append(ORDER_INFO_PAY_METHOD + "=" + payMethod + "&");
		sb.append(ORDER_INFO_SYSTEM_ID + "=" + systemId + "&");

		sb.append(ORDER_INFO_CHANNEL_ID + "=" + channelId + "&");
		sb.append(ORDER_INFO_PAY_POINT_NUM + "=" + payPointNum + "&");
		sb.append(ORDER_INFO_GAME_TYPE + "=" + gameType + "&");
		sb.append(ORDER_INFO_ORDER_DESC + "=" + itemDesc + "&");
		sb.append("useAppUI=true");
		sb.append("&");
		sb.append(signOrderInfo);
		mOrderInfo = sb.toString();

		// The message carries no data; its arrival makes m_handler read mOrderInfo and start the
		// payment.
		Message msg = m_handler.obtainMessage();
		msg.sendToTarget();
	}
}
