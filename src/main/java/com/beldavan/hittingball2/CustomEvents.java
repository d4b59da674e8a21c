/*
 * Ad event handler the ad layout requires; the activity goes unused.
 */
package com.beldavan.hittingball2;

import android.app.Activity;

import com.adwhirl.AdWhirlLayout.AdWhirlInterface;

// 広告のイベント
public class CustomEvents implements AdWhirlInterface {
	public CustomEvents(Activity activity) {
	}
}
