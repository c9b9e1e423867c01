/*
 * Charges a purchase by item index: it fills in the price, fee type and description from per-item
 * lists and the merchant settings, then hands the order to SkyPay. An index outside the lists is
 * reported to native code as a failure at once. init must run before pay, because it fills the
 * item lists from the pay asset file and the settings from the config asset file. init also takes
 * the app's versionCode and then starts SkyPay with the activity. Settings and lists are static
 * and so shared by every instance.
 */
package com.fenlenex.pay;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class Pay implements PayInterface {
	private static String AppID = "";
	private static String MerchantPwd = "";
	private static String MerchantID = "";
	private static String SystemID = "300021";
	private static String ChannelID = "1_zhiyifu_";
	private static String GameType = "0";
	private static String PayMethod = "sms";
	private static String AppName = "TTQZ";
	private static String AppVersion = "1";

	/**
	 * These lists are read in parallel by pay with the same index, so entry i of each belongs to
	 * pay item i.
	 */
	private static ArrayList<String> itemNameList = new ArrayList<String>();
	private static ArrayList<String> itemPriceList = new ArrayList<String>();
	private static ArrayList<String> itemDescList = new ArrayList<String>();
	private static ArrayList<String> itemFeeTypeList = new ArrayList<String>();
	private static HashMap<String, String> configMap = new HashMap<String, String>();

	public static void pay(int payItemIndex, int price) {
		// Index 0 is never accepted; with four names, only indexes 1 to 3 pass.
		if (payItemIndex >= 1 && payItemIndex < itemNameList.size()) {
			// price is charged as passed only when the list holds no price for this item
			int finalPrice = price;
			// Otherwise the charge is the item's own configured price,
			// itemPriceList.get(payItemIndex) parsed as an int.
			if (payItemIndex < itemPriceList.size()) {
				finalPrice = Integer.parseInt(itemPriceList.get(payItemIndex));
			}
			// The fee type and description lists must be at least as long as the name list, or get
			// throws IndexOutOfBoundsException here.
			String payType = itemFeeTypeList.get(payItemIndex);
			SkyPay.pay(PayMethod, payItemIndex, MerchantPwd, MerchantID, AppID,
					AppVersion, finalPrice, SystemID, ChannelID, payType,
					GameType, AppName, itemDescList.get(payItemIndex));
		} else {
			Log.e("SkyPay", "Invalid pay item index");
			// A result of 0 is the failure code that PayHandler also uses, so the caller sees a
			// rejected index as a failed payment.
			PayHandler.nativePay(payItemIndex, 0);
		}
	}

	@Override
	public boolean init(Activity activity, String payFileName,
			String configFileName) {
		PackageManager manager = activity.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(
					activity.getPackageName(), 0);
			// If the package lookup fails, AppVersion keeps its default "1".
			AppVersion = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		AssetManager mng = activity.getAssets();
		Config.readPayConfig(mng, payFileName, itemNameList, itemPriceList,
				itemDescList, itemFeeTypeList);

		Config.readConfig(mng, configMap, configFileName);
		// Each key replaces its default only when the config file defines it; missing keys keep
		// the values set in the field declarations.
		String tmp = configMap.get("SKYAPPID");
		if (tmp != null) {
			AppID = tmp;
		}
		tmp = configMap.get("APPNAME");
		if (tmp != null) {
			AppName = tmp;
		}
		tmp = configMap.get("SKYCHANNELID");
		if (tmp != null) {
			ChannelID = tmp;
		}
		tmp = configMap.get("MERCHANTPWD");
		if (tmp != null) {
			MerchantPwd = tmp;
		}
		tmp = configMap.get("MERCHANTID");
		if (tmp != null) {
			MerchantID = tmp;
		}
		tmp = configMap.get("SYSTEMID");
		if (tmp != null) {
			SystemID = tmp;
		}
		tmp = configMap.get("GAMETYPE");
		if (tmp != null) {
			GameType = tmp;
		}
		tmp = configMap.get("PAYMETHOD");
		if (tmp != null) {
			PayMethod = tmp;
		}

		// The result is true only when the SDK server's init returned 0.
		return SkyPay.initPay(activity);
	}

	/**
	 * The lifecycle hooks do nothing for this payment channel.
	 */
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onDestory() {
	}
}
