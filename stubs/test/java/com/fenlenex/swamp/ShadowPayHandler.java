// Stand-in for the game's native side (its engine and native library can't be had): receives
// PayHandler.nativePay and logs what the game is told.
package com.fenlenex.swamp;

import android.util.Log;

import com.fenlenex.pay.PayHandler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PayHandler.class)
public class ShadowPayHandler {
	@Implementation
	protected static void nativePay(int payIndex, int payResult) {
		Log.i("Game", "nativePay(" + payIndex + ", " + payResult + ")");
	}
}
