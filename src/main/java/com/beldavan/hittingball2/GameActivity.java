package com.beldavan.hittingball2;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.beldavan.game.GameView;

// ゲーム画面
public class GameActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Global.gameActivity = this;
		GameView view = new GameView(this);
		setContentView(view);
		// Back reaches GameView.dispatchKeyEvent only while the view has focus.
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A normal clear never calls this activity, so progress is saved on leaving.
		save();
	}

	// ゲームオーバー
	public void gameover() {
		GameView.message = "GAME OVER";
		save();
	}

	// クリア
	public void gameclear() {
		GameView.message = "Clear!!";
		save();
	}

	private void save() {
		Global.dbAdapter.setRecord();
		Global.dbAdapter.setStage(Global.stage);
	}
}
