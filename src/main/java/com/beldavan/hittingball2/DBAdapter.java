/*
 * Saves play statistics and the highest reached stage in SQLite, in two tables that each hold a
 * single row with _id 1. onCreate builds the record table from RECORD, so that array's order fixes
 * the column order used by setRecord's values and by every cursor index read from GetRecord.
 * setRecord copies the counters from Global, and setStage only ever raises the stored stage.
 * replace overwrites the row with the same _id, so repeated saves never add rows.
 */
package com.beldavan.hittingball2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

// 記録と到達ステージの保存
public class DBAdapter extends SQLiteOpenHelper {
	// GameView reads the record columns in this order.
	private static final String[] RECORD = { "game", "miss", "block", "clear",
			"maxscore", "minscore", "stballblock", "cleartimeave", "hitwall",
			"maxcombo", "stballitem", "wballitem", "bigpaddleitem",
			"smallpaddleitem", "barrieritem", "flashballitem", "speedupitem",
			"speeddownitem" };

	public DBAdapter(Context context) {
		super(context, "hittingball2.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// join puts " INTEGER, " between the names and the last one gets " INTEGER", giving "game
		// INTEGER, miss INTEGER, ... speeddownitem INTEGER".
		db.execSQL("CREATE TABLE record (_id INTEGER PRIMARY KEY, "
				+ TextUtils.join(" INTEGER, ", RECORD) + " INTEGER)");
		db.execSQL("CREATE TABLE stage (_id INTEGER PRIMARY KEY, stage INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// 記録 (保存前は空)
	public Cursor GetRecord() {
		return getReadableDatabase().query("record", RECORD, null, null, null,
				null, null);
	}

	// 記録を1行で保存
	public void setRecord() {
		// Must stay in RECORD's order, because values[i] is stored in column RECORD[i].
		int[] values = { Global.record_game, Global.record_miss,
				Global.record_block, Global.record_clear,
				Global.record_maxscore, Global.record_minscore,
				Global.record_stballblock, Global.record_cleartimeave,
				Global.record_hitwall, Global.record_maxcombo,
				Global.record_stballitem, Global.record_wballitem,
				Global.record_bigpaddleitem, Global.record_smallpaddleitem,
				Global.record_barrieritem, Global.record_flashballitem,
				Global.record_speedupitem, Global.record_speeddownitem };
		ContentValues cv = new ContentValues();
		// The fixed key makes replace overwrite the one row instead of adding a second.
		cv.put("_id", 1);
		for (int i = 0; i < RECORD.length; i++) {
			cv.put(RECORD[i], values[i]);
		}
		getWritableDatabase().replace("record", null, cv);
	}

	// 到達ステージ (保存前は1)
	public int getStage() {
		Cursor c = getReadableDatabase().query("stage",
				new String[] { "stage" }, null, null, null, null, null);
		int stage = c.moveToFirst() ? c.getInt(0) : 1;
		c.close();
		return stage;
	}

	// 最高のステージだけ残す
	public void setStage(int stage) {
		// A lower or equal stage is ignored: setStage(5) then setStage(3) leaves 5.
		if (stage > getStage()) {
			ContentValues cv = new ContentValues();
			cv.put("_id", 1);
			cv.put("stage", stage);
			getWritableDatabase().replace("stage", null, cv);
		}
	}
}
