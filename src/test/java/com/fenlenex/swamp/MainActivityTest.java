/*
 * Drives the payment bridge through MainActivity under Robolectric and checks what reaches the
 * billing SDK and the game. Pay.pay is called directly, the orders the SDK logs are read under the
 * "SkyPayServer" tag, and the game's answers are read under the "Game" tag. SDK results can also
 * be fed straight into PayHandler, and the static PayHandler.m_curPayIndex shows whether an item
 * is still waiting for a result.
 */
package com.fenlenex.swamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import com.fenlenex.pay.Config;
import com.fenlenex.pay.Pay;
import com.fenlenex.pay.PayHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;

	@Before
	public void start() {
		// setup() runs create, start and resume, so Pay.init has already read pay.txt and
		// config.txt before each test.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	private static void pay(int index, int price) {
		Pay.pay(index, price);
		// Idling the main looper delivers the messages posted to it, such as the SDK's result
		// message, before the assertions read the logs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void payingAnItemSendsItsOrderAndTellsTheGameUnpaid() {
		pay(1, 600);
		List<String> orders = logs("SkyPayServer");
		assertEquals(1, orders.size());
		assertTrue(orders.get(0).contains("channelId=swamp_store&payPointNum=1&gameType=0"
				+ "&orderDesc=200 gold coins&useAppUI=true&merchantId=10045&"));
		assertTrue(orders.get(0).contains("&appVersion=3&"));
		assertEquals(Arrays.asList("nativePay(1, 0)"), logs("Game"));
		assertEquals(-1, PayHandler.m_curPayIndex);
	}

	@Test
	public void payingAnItemChargesItsOwnConfiguredPrice() {
		pay(2, 1);
		// The order carries the price configured for item 2, which is 400, not the price of 1 that
		// the caller passed.
		assertTrue(logs("SkyPayServer").get(0).contains("&price=400&"));
	}

	@Test
	public void anInvalidIndexTellsTheGameZeroWithoutAnOrder() {
		// Index 0 is the title line of the pay file. The test expects both 0 and 4 to be turned
		// away with a result of 0 and no order logged.
		pay(0, 0);
		pay(4, 0);
		assertTrue(logs("SkyPayServer").isEmpty());
		assertEquals(Arrays.asList("nativePay(0, 0)", "nativePay(4, 0)"), logs("Game"));
	}

	/**
	 * This sends a result message straight to a new PayHandler, using the what of 1000 that the
	 * SDK uses for pay results. It starts with item 2 as current and returns what the handler
	 * leaves as the current item.
	 */
	private static int result(String obj) {
		PayHandler.m_curPayIndex = 2;
		new PayHandler().handleMessage(Message.obtain(null, 1000, obj));
		return PayHandler.m_curPayIndex;
	}

	@Test
	public void sdkResultsTellTheGameAndClearTheCurrentItem() {
		// The game is told 1 for pay_status 102. It is told 0 for status 101 with an error code,
		// and 0 for msg_code 104. In each of these cases the item is cleared to -1. Status 103
		// tells the game nothing and leaves item 2 current, which is why only three calls are
		// logged.
		assertEquals(-1, result("msg_code=100&pay_status=102"));
		assertEquals(-1, result("msg_code=100&pay_status=101&error_code=5"));
		assertEquals(-1, result("msg_code=104&error_code=7"));
		assertEquals(2, result("msg_code=100&pay_status=103"));
		assertEquals(Arrays.asList("nativePay(2, 1)", "nativePay(2, 0)", "nativePay(2, 0)"),
				logs("Game"));
	}

	@Test
	public void aRefusedPaymentScreenTellsTheGameZeroAndShowsTheCode() {
		// While the activity is finishing, the SDK returns ERROR_ACTIVITY_FINISHING (2) instead of
		// logging an order. That code appears at the end of the toast text.
		controller.get().finish();
		pay(1, 600);
		assertTrue(logs("SkyPayServer").isEmpty());
		assertEquals(Arrays.asList("nativePay(1, 0)"), logs("Game"));
		assertEquals(-1, PayHandler.m_curPayIndex);
		assertEquals("计费失败: 2", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anUnreadableFileLeavesTheListsAndMapAsTheyWere() {
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("kept"));
		HashMap<String, String> map = new HashMap<String, String>();
		// Opening missing.txt throws before the lists are cleared, so "kept" survives and the map
		// stays empty.
		Config.readPayConfig(controller.get().getAssets(), "missing.txt", names,
				new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
		Config.readConfig(controller.get().getAssets(), map, "missing.txt");
		assertEquals(Arrays.asList("kept"), names);
		assertTrue(map.isEmpty());
	}
}
