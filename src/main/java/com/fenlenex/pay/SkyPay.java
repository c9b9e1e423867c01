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

/**
 * Holds the activity, result handler and last order string between building an order and starting
 * the payment.
 */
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

	private static boolean m_bPayInit = false;
	private static Activity m_activity = null;

	public static boolean initPay(Activity context) {
		m_activity = context;

		mPayHandler = new PayHandler();
		mSkyPayServer = SkyPayServer.getInstance();

		// SDK init returns 0 when ready. Any other value leaves m_bPayInit false, so pay retries
		// init.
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
			String appVersion, int price, String SystemId,
			String channelID, String payType, String gameType,
			String appName, String itemDesc) {
		// On a failed retry, native code gets result 0 for this item and no order is built.
		if (!m_bPayInit) {
			if (!initPay()) {
				PayHandler.nativePay(payItemIndex, 0);
				Log.d("SkyPay", "SkyPayServer init failed!");
				return;
			}
		}

		// Set before the order is sent so PayHandler and m_handler report the result against this
		// item.
		PayHandler.m_curPayIndex = payItemIndex;

		pay(m_activity, payMethod, merchantPwd, merchantId, appId,
				String.valueOf(payItemIndex), appVersion,
				String.valueOf(price), SystemId, channelID, payType, gameType,
				appName, itemDesc);
	}

	// Starts the SDK payment UI on the main thread with the prepared order
	private static Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Reads mOrderInfo when the message is handled, so a later pay call made before then
			// replaces the pending order.
			int payRet = mSkyPayServer.startActivityAndPay(m_activity,
					mOrderInfo);
			// A non-zero return means the payment UI did not start. Native code gets result 0 and
			// the index is cleared, as in PayHandler.
			if (payRet != 0) {
				PayHandler.nativePay(PayHandler.m_curPayIndex, 0);
				PayHandler.m_curPayIndex = -1;
				Toast.makeText(m_activity, "计费失败: " + payRet, Toast.LENGTH_LONG)
						.show();
			}
		}
	};

	private static void pay(Activity ACTIVITY, String PAYMETHOD,
			String MERCHANTPASSWD, String MERCHANTID, String APPID,
			String PAYPOINTNUM, String VERSION, String PRICE, String SYSTEMID,
			String CHANNELID, String PAYTYPE, String GAMETYPE, String APPNAME,
			String itemDesc) {
		String merchantPasswd = MERCHANTPASSWD;
		String merchantId = MERCHANTID;
		// Returns without notifying native code.
		if ((merchantId == null) || (merchantPasswd == null)) {
			return;
		}

		String appId = APPID;
		String paymethod = PAYMETHOD;
		// The order id is milliseconds since boot written as decimal digits, for example
		// "123456789".
		String orderId = (new StringBuilder()).append(
				SystemClock.elapsedRealtime()).toString();
		String appName = APPNAME;
		String appVersion = VERSION;
		String systemId = SYSTEMID;
		String price = PRICE;
		String channelId = CHANNELID;
		String payType = PAYTYPE;
		SkyPaySignerInfo skyPaySignerInfo = new SkyPaySignerInfo();
		skyPaySignerInfo.setMerchantPasswd(merchantPasswd);
		skyPaySignerInfo.setMerchantId(merchantId);
		skyPaySignerInfo.setAppId(appId);
		skyPaySignerInfo.setAppName(appName);
		skyPaySignerInfo.setAppVersion(appVersion);
		skyPaySignerInfo.setPayType(payType);
		skyPaySignerInfo.setPrice(price);
		skyPaySignerInfo.setOrderId(orderId);
		String payPointNum = PAYPOINTNUM;
		String gameType = GAMETYPE;
		String orderDesc = itemDesc;
		// The signer info holds no channel, system, pay point or game type. Those appear only in
		// the plain part of the order string.
		String signOrderInfo = mSkyPayServer.getSignOrderString(skyPaySignerInfo);
		try {
			ApplicationInfo appInfo = ACTIVITY.getPackageManager()
					.getApplicationInfo(ACTIVITY.getPackageName(),
							PackageManager.GET_META_DATA);
			// The UMENG_CHANNEL meta-data replaces the configured channel whenever the lookup
			// succeeds.
			channelId = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		StringBuilder sb = new StringBuilder();
		sb.append((new StringBuilder()).append("payMethod").append("=")
				.append(paymethod).append("&").toString());
		sb.append((new StringBuilder()).append("systemId").append("=")
				.append(systemId).append("&").toString());

		sb.append((new StringBuilder()).append("channelId").append("=")
				.append(channelId).append("&").toString());
		sb.append((new StringBuilder()).append("payPointNum").append("=")
				.append(payPointNum).append("&").toString());
		sb.append((new StringBuilder()).append("gameType").append("=")
				.append(gameType).append("&").toString());
		sb.append((new StringBuilder()).append("orderDesc").append("=")
				.append(orderDesc).append("&").toString());
		// The field order is payMethod, systemId, channelId, payPointNum, gameType, orderDesc,
		// useAppUI, then the signed string after a final &.
		sb.append("useAppUI=true");
		sb.append("&");
		sb.append(signOrderInfo);
		mOrderInfo = sb.toString();

		// Posting the message defers startActivityAndPay to m_handler's thread.
		Message msg = m_handler.obtainMessage();
		msg.sendToTarget();
	}
}
