// The start, under Robolectric (Android's host here): plays the game's part, building MainActivity
// and calling Pay.pay for each index:price pair of the system property "play".
package com.fenlenex.swamp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlenex.pay.Pay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class Play {
	@Test
	public void play() {
		ShadowLog.stream = System.out;
		Robolectric.buildActivity(MainActivity.class).setup();
		for (String pair : System.getProperty("play", "").trim().split("\\s+")) {
			if (pair.isEmpty()) {
				continue;
			}
			String[] parts = pair.split(":");
			System.out.println("Pay.pay(" + parts[0] + ", " + parts[1] + ")");
			Pay.pay(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
