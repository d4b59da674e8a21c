package com.beldavan.hittingball2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldavan.stage.StageSelectActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

/**
 * Start of the app. Each time it comes back to the front it reads Global.scene: 1 (Back on the
 * stage select) ends the app, 2 (a stage was chosen) opens the game, anything else opens the
 * stage select.
 */
public class MainActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Global.scene = 0;
		Global.dbAdapter = new DBAdapter(this);
		Global.tracker = GoogleAnalyticsTracker.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		switch (Global.scene) {
		case 1:
			finish();
			break;
		case 2:
			startActivity(new Intent(this, GameActivity.class));
			break;
		default:
			startActivity(new Intent(this, StageSelectActivity.class));
			break;
		}
	}
}
