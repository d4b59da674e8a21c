/*
 * Static fields shared by the activities and the game: the screen-flow code in scene, the stage
 * numbers, the counters that DBAdapter saves and loads, and the database, tracker and activity
 * handles set as each is created.
 */
package com.beldavan.hittingball2;

import com.beldavan.stage.StageSelectActivity;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

// 画面をまたいで共有するデータ
public class Global {
	// 0: 起動, 1: ステージ選択で戻る, 2: ステージ決定, 4: ゲームで戻る
	public static int scene;
	public static int nowstage = 1; // 選んだステージ
	public static int stage; // 到達ステージ
	public static int score;
	public static int maxstage; // 選べる最高ステージ

	// 記録
	public static int record_game;
	public static int record_miss;
	public static int record_block;
	public static int record_clear;
	public static int record_maxscore;
	public static int record_minscore;
	public static int record_stballblock;
	public static int record_cleartimeave;
	public static int record_hitwall;
	public static int record_maxcombo;
	public static int record_stballitem;
	public static int record_wballitem;
	public static int record_bigpaddleitem;
	public static int record_smallpaddleitem;
	public static int record_barrieritem;
	public static int record_flashballitem;
	public static int record_speedupitem;
	public static int record_speeddownitem;

	/**
	 * Set in MainActivity.onCreate; GameActivity saves records and stage through it.
	 */
	public static DBAdapter dbAdapter;
	public static GoogleAnalyticsTracker tracker;
	/**
	 * Set in GameActivity.onCreate, before its GameView is built.
	 */
	public static GameActivity gameActivity;
	public static StageSelectActivity stageSelectActivity;
}
