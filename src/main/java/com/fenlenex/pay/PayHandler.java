/*
 * Receives payment results from the SDK as "key=value&key=value" text and reports the outcome to
 * native code through nativePay. The outcome is reported for the item index held in m_curPayIndex,
 * with 1 for success and 0 for failure. SkyPay sets that index before each order, and each
 * reported outcome here resets it to -1.
 */
package com.fenlenex.pay;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayHandler extends Handler {

	public static final String STRING_ERROR_CODE = "error_code";

	public static final String STRING_MSG_CODE = "msg_code";
	public static final String STRING_PAY_PRICE = "pay_price";
	public static final String STRING_PAY_STATUS = "pay_status";
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";
	/**
	 * -1 after a result has been reported.
	 */
	public static int m_curPayIndex = 1;

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);

		if (msg.what == 1000) {// 1000表示支付控件返回的支付结果
			String string = (String) msg.obj;
			Map<String, String> valueMap = new HashMap<String, String>();
			int error_code = 0;
			int pay_status = 0;

			// Splitting on both '&' and '=' gives keys and values in turn. For example,
			// "msg_code=100&pay_status=102" becomes [msg_code, 100, pay_status, 102]. The loop
			// needs an even count, so a trailing key with no value overruns the array.
			String[] datas = string.split("&|=");

			for (int i = 0; i < datas.length; i += 2) {
				valueMap.put(datas[i], datas[i + 1]);

			}

			// msg_code 100 carries a pay status to check; any other msg_code counts as a failure.
			if (Integer.parseInt(valueMap.get(STRING_MSG_CODE)) == 100) {

				if (valueMap.get(STRING_PAY_STATUS) != null) {
					pay_status = Integer.parseInt(valueMap.get(STRING_PAY_STATUS));
					if (valueMap.get(STRING_ERROR_CODE) != null) {
						error_code = Integer
								.parseInt(valueMap.get(STRING_ERROR_CODE));
					}
					switch (pay_status) {
					case 101:
						nativePay(m_curPayIndex, 0);
						Log.d("SkyPay", "付费失败！原因：" + error_code);
						m_curPayIndex = -1;
						break;
					case 102:
						nativePay(m_curPayIndex, 1);
						Log.d("SkyPay", "付费成功！");
						m_curPayIndex = -1;
						break;
					// Other statuses report nothing and leave m_curPayIndex set.
					default:
						break;
					}

				}

			} else {
				// Here error_code must be present, since Integer.parseInt(null) throws
				// NumberFormatException.
				error_code = Integer.parseInt(valueMap.get(STRING_ERROR_CODE));
				nativePay(m_curPayIndex, 0);
				Log.d("SkyPay", "付费失败！原因：" + error_code);
				m_curPayIndex = -1;
			}

		}

	}

	public static native void nativePay(int payIndex, int payResult);
}
