/*
 * Runs a brick-breaking game on its own thread at a fixed 480x800 buffer size. Each pass of the
 * loop applies any scene change queued in init, then advances balls, falling items and moving
 * blocks unless paused, then draws the frame and sleeps for speed milliseconds. Touch and key
 * handlers on the UI thread only write init, barX, ball[0].X, stopFlg, message or Global.scene,
 * and the loop reads these on its next pass. Ball collisions test the segment from a ball's
 * previous position to its current one against each block's sides, and every hit updates score,
 * combo, lives and item drops. Play statistics are loaded from the database into Global fields at
 * construction and counted up as events happen.
 */
package com.beldavan.game;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.beldavan.hittingball2.Global;

import java.util.Random;

/**
 * The surface callbacks start and stop the game thread, and run() is that thread's body.
 */
public class GameView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {

	/**
	 * Scene codes; init holds the next one to enter, and -1 there means no change is pending.
	 */
	public static final int S_TITLE = 0; // タイトル
	public static final int S_PLAY = 1; // プレイヤー移動中
	public static final int S_CLEAR = 2; // クリア結果表示
	public static final int S_GAMEOVER = 3; // ゲームオーバー表示

	/**
	 * Fills the first 75 grid cells with random values after a game over.
	 */
	Random rnd = new Random(); // ランダム オブジェクト

	// データ
	public static int scene = S_TITLE; // 現在のシーン
	/**
	 * Drawn centred at y 450 on every frame while non-null; a paddle hit sets it to "", which
	 * draws nothing.
	 */
	public static String message = null; // メッセージ
	/**
	 * Loaded from r0..r16. Index 0 is the background, 1, 6, 10 and 7 are block types 1 to 4, 2 is
	 * the ball and the life icon, 3 to 5 are the paddle sizes, and 8 is the strong ball.
	 */
	private Bitmap[] bmp = new Bitmap[17];// 画像データ
	/**
	 * itembmp[k] is drawn for item type k + 1.
	 */
	private Bitmap[] itembmp = new Bitmap[8];// アイテム画像データ
	/**
	 * Slots 0 to 9 hold digit images, slot 10 the combo label, and slot 11 an effect drawn on each
	 * multiple of ten.
	 */
	private Bitmap[] combobmp = new Bitmap[12];// コンボ画像データ
	/**
	 * Set once play starts. After that, surfaceCreated leaves init as it is instead of forcing the
	 * title scene.
	 */
	private boolean pasuflg = false;// ポーズフラグ
	/**
	 * Falling item slots. Itemflg 0 marks a free slot and 1 to 8 the item type.
	 */
	private Item item[] = new Item[5];// アイテムデータ

	// ゲームデータ
	private boolean stopFlg = false; // 一時停止
	/**
	 * Milliseconds slept per frame. The speed-up item lowers it by 5 only while it is above 0, and
	 * the slow-down item raises it by 5, for example 35 to 30 or 35 to 40.
	 */
	private int speed = 35; // 速度
	/**
	 * Cycles through 0 to 20, one step per drawn frame. A flashing ball is hidden while it is 5 or
	 * less, which is 6 frames of every 21.
	 */
	private int count = 0; // ループカウント
	/**
	 * Blocks hit since the last paddle hit. Each hit scores combo + 10 after the increment, so the
	 * third hit in a row is worth 13.
	 */
	private int combo = 0; // コンボ
	private int init = S_TITLE; // 次のシーン

	private int score = 0; // スコア
	/**
	 * Values above 500 mark endless mode, which is shown as H plus stage % 500.
	 */
	private int stage = Global.nowstage; // ステージ

	/**
	 * Grid cell i sits in column i % 11 and row i / 11. 0 is empty, 1 to 3 is a breakable block's
	 * remaining hits, and 4 is an unbreakable wall. The title scene replaces this array with the
	 * stage map's.
	 */
	private int[] block = new int[5 * 77];// ブロックデータ
	/**
	 * Uses the same blockType codes as the grid, but each block has its own position and movement
	 * range.
	 */
	private Block moveblock[] = new Block[19];// 動くブロック

	/**
	 * addflg marks a ball in play; strongflg makes the ball clear blocks in one hit without
	 * bouncing.
	 */
	private Ball[] ball = new Ball[4];// 最大４つまでボールデータ使用する

	// 自機
	private int barX = 0;// バー
	/**
	 * Paddle size: 0 is normal and 90 wide, 1 is long and 120 wide, 2 is short and 60 wide. barX
	 * is the paddle's centre x.
	 */
	private int longbar = 0;
	/**
	 * Remaining lives. Up to three icons are drawn.
	 */
	private int zanki = 0;// 残機
	private boolean barrierflg = false;// バリアアイテム
	private boolean flashballflg = false;// 点滅ボールアイテム
	/**
	 * When true, the next title scene loads the stage map. It starts true so the first title loads
	 * a map.
	 */
	private boolean clearflg = true;
	private boolean gameoverflg = false;
	/**
	 * Set by a miss so the title after it keeps the current blocks.
	 */
	private boolean missflg = false;
	/**
	 * How many score thresholds have already given an extra life. The thresholds are 5000, 10000,
	 * 20000 and 50000, in that order.
	 */
	private int zankiupflg = 0;
	
	/**
	 * Static source behind rand(), used for item drops and extra-ball directions.
	 */
	private static Random rand = new Random();

	/**
	 * Scales the ball images by 0.7.
	 */
	private Matrix matrix;

	private Bitmap ballbmp;
	private Bitmap stballbmp;
	private Bitmap stopbtnbmp; // ボタン画像(ポーズ)
	private Bitmap startbtnbmp; // ボタン画像

	/**
	 * The stage folded into the range 1 to 10, the map index handed to StageMap.
	 */
	private int map;
	private StageMap stagemap;

	private SurfaceHolder holder;
	/**
	 * The run loop keeps going only while this field is non-null.
	 */
	private Thread thread;

	/**
	 * Loads images and play statistics and fixes the surface size. The game thread starts later,
	 * in surfaceCreated.
	 */
	public GameView(Context context) {
		super(context);

		// Publishes the starting stage to Global before any play.
		Global.stage = Global.nowstage;

		// 画像の拡大用のマトリックス
		matrix = new Matrix();
		// A 28x28 crop scaled by 0.7 becomes about 20 pixels wide, which suits the X - 10, Y - 10
		// draw offset used for balls.
		float sx = 0.7f; // 拡大率
		float sy = 0.7f;

		matrix.postScale(sx, sy);

		// オブジェクト
		for (int i = 0; i < ball.length; i++) {
			ball[i] = new Ball();
		}
		for (int i = 0; i < item.length; i++) {
			item[i] = new Item();
		}
		// 画像
		for (int i = 0; i < bmp.length; i++) {
			// Drawables are found by name, so index i maps to the resource named r plus i.
			bmp[i] = readBitmap(context, "r" + i);
		}
		for (int i = 0; i < itembmp.length; i++) {
			itembmp[i] = readBitmap(context, "item" + (i + 1));
		}

		// Only the first ten combo slots hold digits; slots 10 and 11 are filled just below.
		for (int i = 0; i < 10; i++) {
			combobmp[i] = readBitmap(context, "numcombo" + i);
		}
		combobmp[10] = readBitmap(context, "text_combo");
		combobmp[11] = readBitmap(context, "ef_combo");
		// Takes the top-left 28x28 of images r2 and r8, scaled through matrix.
		ballbmp = Bitmap.createBitmap(bmp[2], 0, 0, 28, 28, matrix, true);
		stballbmp = Bitmap.createBitmap(bmp[8], 0, 0, 28, 28, matrix, true);
		stopbtnbmp = readBitmap(context, "bt_pause");
		startbtnbmp = readBitmap(context, "bt_play");

		// サーフェイス
		holder = this.getHolder();
		holder.addCallback(this);

		// All drawing and hit tests use 480x800 coordinates whatever the screen size, and
		// onTouchEvent scales touches to match.
		holder.setFixedSize(480, 800);

		zankiupflg = 0;
		// A new game starts with 2 spare lives and no extra life granted yet.
		zanki = 2;

		// データの読み込み
		Cursor c = Global.dbAdapter.GetRecord();
		// Moves to the first row before reading. The columns are read by position, 0 to 17.
		c.moveToFirst();
		// With no stored row, every statistic starts at 0.
		if(c.getCount() > 0){
			Global.record_game = c.getInt(0);
			Global.record_miss = c.getInt(1);
			Global.record_block= c.getInt(2);
			Global.record_clear = c.getInt(3);
			Global.record_maxscore = c.getInt(4);
			Global.record_minscore = c.getInt(5);
			Global.record_stballblock = c.getInt(6);
			Global.record_cleartimeave = c.getInt(7);
			Global.record_hitwall = c.getInt(8);
			Global.record_maxcombo = c.getInt(9);
			Global.record_stballitem = c.getInt(10);
			Global.record_wballitem = c.getInt(11);
			Global.record_bigpaddleitem = c.getInt(12);
			Global.record_smallpaddleitem = c.getInt(13);
			Global.record_barrieritem = c.getInt(14);
			Global.record_flashballitem = c.getInt(15);
			Global.record_speedupitem = c.getInt(16);
			Global.record_speeddownitem = c.getInt(17);
		}
		else{
			Global.record_game = 0;
			Global.record_miss = 0;
			Global.record_block= 0;
			Global.record_clear = 0;
			Global.record_maxscore = 0;
			Global.record_minscore = 0;
			Global.record_stballblock = 0;
			Global.record_cleartimeave = 0;
			Global.record_hitwall = 0;
			Global.record_maxcombo = 0;
			Global.record_stballitem = 0;
			Global.record_wballitem = 0;
			Global.record_bigpaddleitem = 0;
			Global.record_smallpaddleitem = 0;
			Global.record_barrieritem = 0;
			Global.record_flashballitem = 0;
			Global.record_speedupitem = 0;
			Global.record_speeddownitem = 0;
		}
		c.close();
		// Each construction of the view counts as one game played.
		Global.record_game++;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Before play has begun, a new surface returns to the title. Once play has begun, the
		// pending scene is kept.
		if (!pasuflg)
			init = S_TITLE;
		thread = new Thread(this);
		thread.start(); // 実行状態へ
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing thread ends the run loop after the current frame. Waiting for that frame keeps
		// the loop off the surface once this returns, and apart from a new surface's loop.
		Thread old = thread;
		thread = null;
		try {
			// Blocks the UI thread until the loop finishes its current frame, including that
			// frame's sleep.
			old.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Nothing to do here, because the buffer size is fixed in the constructor.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	/**
	 * Each pass applies a queued scene, steps the world unless paused, draws the frame, and
	 * sleeps.
	 */
	@Override
	public void run() {
		Canvas canvas; // キャンバス
		Paint paint = new Paint(); // ペイント（アンチエイリアス用）
		int i;

		while (thread != null) {
			// A queued scene is entered at the start of a frame, and resetting init to -1 makes
			// its setup run only once.
			if (init >= 0) {
				scene = init;
				init = -1;

				if (scene == S_TITLE) {
					message = "Touch UP Start";

					// ステージのロード
					if (!missflg && clearflg) {
						// ステージ進行
						if (stage > 500) {// エンドレスの場合
							// Stages past 10 wrap onto maps 1 to 10. Stage 13 gives (12 % 10) + 1
							// = 3, and endless stage 503 also gives 3.
							stagemap = new StageMap(((stage - 1) % 10 + 1));
							map = (stage - 1) % 10 + 1;
						} else if (stage > 10) {// 通常の場合
							stagemap = new StageMap(((stage - 1) % 10 + 1));
							map = (stage - 1) % 10 + 1;
						} else {// 10ステージまで
							stagemap = new StageMap(stage);
							map = stage;
						}

						if (map <= 20) {

							// The map's arrays are assigned by reference, not copied, so hits
							// change StageMap's arrays directly.
							block = stagemap.BLOCK;
							moveblock = stagemap.MOVEBLOCK;
						}
					}
					// After a game over, score, stage and lives reset, and the first 75 cells get
					// random values from 0 to 2, so no walls.
					if (gameoverflg == true) {
						score = 0;
						stage = Global.nowstage;
						zanki = 2;
						gameoverflg = false;

						for (i = 0; i < 75; i++) {
							block[i] = rnd.nextInt(3);
						}
					}

					// ボールセット
					ball[0].X = 240;
					// Ball 0 rests just above the paddle's top, which is at 650, and waits to be
					// launched.
					ball[0].Y = 636;
					ball[0].VX = 0;
					ball[0].VY = 0;
					ball[0].addflg = true;
					ball[0].strongflg = false;

					// Only ball 0 starts active, and no ball keeps the strong effect.
					ball[1].addflg = false;
					ball[1].strongflg = false;

					ball[2].addflg = false;
					ball[2].strongflg = false;

					ball[3].addflg = false;
					ball[3].strongflg = false;

					// アイテム管理
					flashballflg = false;
					barrierflg = false;
					// Items still falling are discarded.
					for (i = 0; i < item.length; i++) {
						item[i].Itemflg = 0;
					}

					longbar = 0;
					barX = 240;
					Global.tracker.trackPageView("Start");
					// Both flags are cleared, so the next title reloads the map only after another
					// clear.
					missflg = false;
					clearflg = false;

				} else if (scene == S_PLAY) {
					// A title leaves VY at 0, so the launch is VX 2, VY -3, up and to the right.
					ball[0].VX = 2;
					ball[0].VY -= 3;

					pasuflg = true;
					// ゲーム再開
					message = null;

				} else if (scene == S_CLEAR) {
					// An endless clear is handed to the activity. Otherwise the stage advances, is
					// published to Global, and clearflg makes the next title load the new map.
					if (stage > 500) {
						Global.stage = stage;
						Global.gameActivity.gameclear();
					} else {
						Global.record_clear++;
						message = "Clear!!";
						stage++;
						Global.score = score;
						Global.stage = stage;

						clearflg = true;
					}

				} else if (scene == S_GAMEOVER) {
					// Counted each time the last active ball is lost.
					Global.record_miss++;
					if (zanki <= 0) {
						if (stage > 500) {
							Global.gameActivity.gameover();
						} else {

							// A stored minimum of 0 is treated as no minimum yet, so the first
							// score becomes the minimum.
							if (Global.record_maxscore < score)
								Global.record_maxscore = score;
							if (Global.record_minscore > score)
								Global.record_minscore = score;
							else if (Global.record_minscore == 0)
								Global.record_minscore = score;

							Global.score = score;
							// A restart after game over resumes from this stage.
							Global.nowstage = stage;
							gameoverflg = true;
							zankiupflg = 0;
							// ゲームオーバー
							Global.gameActivity.gameover();
						}

					} else {
						// A life is spent, and missflg keeps the current blocks for the retry.
						zanki--;
						message = "Miss!!";
						missflg = true;
					}
				}
			}

			// データ
			if (!stopFlg) {

				// ボール移動
				if (scene == S_PLAY) {
					// Four ball steps per frame, with collisions checked after each step, so balls
					// cover 4 times their velocity per frame.
					for (int j = 0; j < 4; j++) {
						moveBall();
					}
				}

				// アイテム移動
				moveItem();
				// Moving blocks keep moving even outside play, as long as the game is not paused.
				moveBlock();

			}

			// 描画
			canvas = holder.lockCanvas();
			// The surface is gone, so this frame is not drawn.
			if (canvas == null)
				continue;

			// ステージ描画
			canvas.drawBitmap(bmp[0], 0, 0, null);

			// スコア表示
			paint.setColor(Color.WHITE);
			// Set on every frame because later drawing changes paint's colour and text size.
			paint.setAntiAlias(true);
			paint.setTextSize(25);
			// The score is zero-padded to 5 digits, for example 00230.
			canvas.drawText("SCORE:" + num2str(score, 5), 100, 40, paint);

			// ステージ表示
			paint.setColor(Color.WHITE);
			paint.setTextSize(25);
			// Stage 503 shows as STAGE:H03.
			if (stage > 500) {
				canvas.drawText("STAGE:H" + num2str(stage % 500, 2), 290, 40,
						paint);
			} else {
				canvas.drawText("STAGE:" + num2str(stage, 2), 290, 40, paint);
			}
			// 残機表示
			for (i = 0; i < zanki; i++) {
				// At most three life icons are drawn, however many lives remain.
				if (i < 3) {
					canvas.drawBitmap(bmp[2], 5 + i * 30, 17, null);
				}
			}

			// Counts breakable blocks (types 1 to 3) while drawing. Walls are not counted, so a
			// stage counts as cleared even while walls remain.
			int num = 0;

			// スタートのみ表示
			if (!stopFlg) {

				// ブロック
				for (i = 0; i < block.length; i++) {
					// Cell i is drawn at x (i % 11) * 43 + 5 and y (i / 11) * 16 + 62, so cell 12
					// lands at 48, 78.
					if (block[i] == 1) {
						canvas.drawBitmap(bmp[1], (i % 11) * 43 + 5,
								(i / 11) * 16 + 62, null);
						num++;
					} else if (block[i] == 2) {
						canvas.drawBitmap(bmp[6], (i % 11) * 43 + 5,
								(i / 11) * 16 + 62, null);
						num++;
					} else if (block[i] == 3) {
						canvas.drawBitmap(bmp[10], (i % 11) * 43 + 5,
								(i / 11) * 16 + 62, null);
						num++;
					} else if (block[i] == 4) {
						canvas.drawBitmap(bmp[7], (i % 11) * 43 + 5,
								(i / 11) * 16 + 62, null);
					}
				}

				// 動くブロック
				for (i = 0; i < moveblock.length; i++) {
					if (moveblock[i].blockType == 1) {
						canvas.drawBitmap(bmp[1], moveblock[i].X,
								moveblock[i].Y, null);
						num++;
					} else if (moveblock[i].blockType == 2) {
						canvas.drawBitmap(bmp[6], moveblock[i].X,
								moveblock[i].Y, null);
						num++;
					} else if (moveblock[i].blockType == 3) {
						canvas.drawBitmap(bmp[10], moveblock[i].X,
								moveblock[i].Y, null);
						num++;
					} else if (moveblock[i].blockType == 4) {
						canvas.drawBitmap(bmp[7], moveblock[i].X,
								moveblock[i].Y, null);
					}
				}

				// コンボ表示

				if (combo > 0) {
					// Combo 123 draws digits 1, 2, 3 at x 425, 443 and 461, and combo 47 draws 4
					// at 425 and 7 at 443.
					if (combo % 10 == 0)
						canvas.drawBitmap(combobmp[11], 350, 70, paint);
					canvas.drawBitmap(combobmp[10], 350, 90, paint);

					if (combo / 100 != 0) {
						canvas.drawBitmap(combobmp[combo / 100], 425, 90, paint);
						canvas.drawBitmap(combobmp[(combo / 10) % 10], 443, 90, paint);
						canvas.drawBitmap(combobmp[(combo % 10)], 461, 90, paint);
					} else {
						if (combo / 10 != 0) {
							canvas.drawBitmap(combobmp[combo / 10], 425, 90,
									paint);
							canvas.drawBitmap(combobmp[(combo % 10)], 443, 90,
									paint);
						} else {
							canvas.drawBitmap(combobmp[(combo % 10)], 425, 90,
									paint);
						}
					}
				}

				// The clear check runs only on frames drawn while not paused, from the count just
				// taken.
				if (scene == S_PLAY && num == 0) {
					// クリア
					init = S_CLEAR;
				}

				// パドル表示
				if (longbar == 0) {
					// Each paddle image is drawn left of barX by half its width, matching the hit
					// boxes in moveBall.
					canvas.drawBitmap(bmp[3], barX - 45, 650, null);
				} else if (longbar == 1) {
					canvas.drawBitmap(bmp[4], barX - 60, 650, null);
				} else if (longbar == 2) {
					canvas.drawBitmap(bmp[5], barX - 30, 650, null);
				}
				// バリア表示
				if (barrierflg) {
					// Drawn at y 680, the height where moveBall bounces a ball off the barrier.
					paint.setColor(Color.argb(255, 0, 255, 0));
					canvas.drawLine(0, 680, 480, 680, paint);

				}
				// ボール表示
				if ((flashballflg && count <= 5) == false) {
					for (i = 0; i < ball.length; i++) {
						if (ball[i].addflg == true) {
							if (ball[i].strongflg)
								canvas.drawBitmap(stballbmp, (int) ball[i].X - 10,
										(int) ball[i].Y - 10, null);
							else
								canvas.drawBitmap(ballbmp, (int) ball[i].X - 10,
										(int) ball[i].Y - 10, null);
						}
					}
				}
				count++;
				if (count > 20)
					count = 0;
				// アイテム
				for (i = 0; i < item.length; i++) {
					// Item type k draws itembmp[k - 1], 15 pixels right of the item's X.
					switch (item[i].Itemflg) {
					case 1:
						canvas.drawBitmap(itembmp[0], item[i].X + 15,
								item[i].Y, null);
						break;
					case 2:
						canvas.drawBitmap(itembmp[1], item[i].X + 15,
								item[i].Y, null);
						break;
					case 3:
						canvas.drawBitmap(itembmp[2], item[i].X + 15,
								item[i].Y, null);
						break;
					case 4:
						canvas.drawBitmap(itembmp[3], item[i].X + 15,
								item[i].Y, null);
						break;
					case 5:
						canvas.drawBitmap(itembmp[4], item[i].X + 15,
								item[i].Y, null);
						break;
					case 6:
						canvas.drawBitmap(itembmp[5], item[i].X + 15,
								item[i].Y, null);
						break;
					case 7:
						canvas.drawBitmap(itembmp[6], item[i].X + 15,
								item[i].Y, null);
						break;
					case 8:
						canvas.drawBitmap(itembmp[7], item[i].X + 15,
								item[i].Y, null);
						break;
					default:
						break;
					}

				}
			}

			// Pausing shows the play button and PAUSE. The message stays until unpausing clears
			// it.
			if (stopFlg) {
				message = "PAUSE";
				canvas.drawBitmap(startbtnbmp, 423, 5, null);
			} else {
				canvas.drawBitmap(stopbtnbmp, 423, 5, null);
			}
			if (message != null) {
				paint.setTextSize(50);
				// Centred horizontally within the 480-wide buffer.
				canvas.drawText(message,
						(480 - paint.measureText(message)) / 2, 450,
						paint);
			}

			holder.unlockCanvasAndPost(canvas);

			// スリープ
			try {
				// With speed at 0 the loop runs without pausing between frames.
				Thread.sleep(speed);
			} catch (Exception e) {
			}
		}
	}

	// 動くブロックを移動範囲内で往復させる
	private void moveBlock() {
		// A block past either end of its range has both VX and VY reversed and then steps back.
		// For example, X 101 past moveEndX 100 with VX 2 becomes VX -2 and X 99.
		for (int i = 0; i < moveblock.length; i++) {
			if (moveblock[i].X > moveblock[i].moveEndX
					|| moveblock[i].Y > moveblock[i].moveEndY) {
				moveblock[i].VX = -moveblock[i].VX;
				moveblock[i].VY = -moveblock[i].VY;
				moveblock[i].X += moveblock[i].VX;
				moveblock[i].Y += moveblock[i].VY;
			} else if (moveblock[i].X < moveblock[i].moveStartX
					|| moveblock[i].Y < moveblock[i].moveStartY) {
				moveblock[i].VX = -moveblock[i].VX;
				moveblock[i].VY = -moveblock[i].VY;
				moveblock[i].X += moveblock[i].VX;
				moveblock[i].Y += moveblock[i].VY;
			} else {
				moveblock[i].X += moveblock[i].VX;
				moveblock[i].Y += moveblock[i].VY;
			}
		}
	}

	/**
	 * Moves every active ball one step and resolves its wall, barrier, floor, block and paddle
	 * hits in that order. run() calls it four times per frame.
	 */
	private void moveBall() {
		for (int i = 0; i < ball.length; i++) {
			if (ball[i].addflg == true) {

				ball[i].X += ball[i].VX;
				ball[i].Y += ball[i].VY;

				// 画面外衝突
				if (ball[i].X < 20) {
					// Balls are clamped to x 20..460 and y 60 and up, with the matching velocity
					// reversed.
					ball[i].X = 20;
					ball[i].VX = -ball[i].VX;
					Global.record_hitwall++;
				}

				if (460 < ball[i].X) {
					ball[i].X = 460;
					ball[i].VX = -ball[i].VX;
					Global.record_hitwall++;
				}

				if (ball[i].Y < 60) {
					ball[i].Y = 60;
					ball[i].VY = -ball[i].VY;
					Global.record_hitwall++;
				}

				// The barrier is used up by the first ball that passes y 680.
				if (ball[i].Y > 680 && barrierflg) {
					barrierflg = false;
					ball[i].Y = 680;
					ball[i].VY = -ball[i].VY;
				}

				// A ball below 780 is lost. Game over is queued only when all four slots are
				// inactive.
				if (ball[i].Y > 780) {
					// ミス
					ball[i].addflg = false;
					if (ball[0].addflg == false && ball[1].addflg == false
							&& ball[2].addflg == false && ball[3].addflg == false)
						init = S_GAMEOVER;
				}

				// ブロック衝突
				for (int j = 0; j < block.length; j++) {
					// Empty cells are skipped; walls are still tested so balls bounce off them.
					if (block[j] != 0) {
						// Tests the segment from the previous position (X - VX, Y - VY) to the
						// current one against a 50x20 box. Boxes sit on a 43x16 pitch, so
						// neighbouring boxes overlap.
						int r = hitLineRect((int) ball[i].X - ball[i].VX,
								(int) ball[i].Y - (int) ball[i].VY,
								(int) ball[i].X, (int) ball[i].Y,
								(j % 11) * 43 + 3, (j / 11) * 16 + 62, 50, 20);
						if (r >= 0) {
							if (block[j] != 4) {
								// A strong ball clears any breakable block in one hit and keeps
								// its direction.
								if (ball[i].strongflg) {
									block[j] = 0;
									if (block[j] == 0)
										Global.record_stballblock++;
									combo++;
									score = score + (combo) + 10;
									// rand(70) gives 0 to 69, and values 1 to 8 drop that item
									// type, so each hit has an 8 in 70 chance of a drop.
									int sel = rand(70);
									switch (sel) {
									case 1:
										item(ball[i].X, ball[i].Y, 1);
										break;
									case 2:
										item(ball[i].X, ball[i].Y, 2);
										break;
									case 3:
										item(ball[i].X, ball[i].Y, 3);
										break;
									case 4:
										item(ball[i].X, ball[i].Y, 4);
										break;
									case 5:
										item(ball[i].X, ball[i].Y, 5);
										break;
									case 6:
										item(ball[i].X, ball[i].Y, 6);
										break;
									case 7:
										item(ball[i].X, ball[i].Y, 7);
										break;
									case 8:
										item(ball[i].X, ball[i].Y, 8);
										break;

									default:
										break;

									}

								} else {
									// A top or bottom hit (0 or 1) reverses VY, and a side hit (2
									// or 3) reverses VX. The block then loses one hit.
									if (r == 0 || r == 1) {
										ball[i].VY = -ball[i].VY;
									}
									if (r == 2 || r == 3) {
										ball[i].VX = -ball[i].VX;
									}
									block[j]--;
									if (block[j] == 0)
										Global.record_block++;
									combo++;
									score = score + (combo) + 10;
									int sel = rand(70);
									switch (sel) {
									case 1:
										item(ball[i].X, ball[i].Y, 1);
										break;
									case 2:
										item(ball[i].X, ball[i].Y, 2);
										break;
									case 3:
										item(ball[i].X, ball[i].Y, 3);
										break;
									case 4:
										item(ball[i].X, ball[i].Y, 4);
										break;
									case 5:
										item(ball[i].X, ball[i].Y, 5);
										break;
									case 6:
										item(ball[i].X, ball[i].Y, 6);
										break;
									case 7:
										item(ball[i].X, ball[i].Y, 7);
										break;
									case 8:
										item(ball[i].X, ball[i].Y, 8);
										break;
									default:
										break;
									}
								}
							} else {
								// 壁ブロックの場合は跳ね返るだけ
								if (r == 0 || r == 1) {
									ball[i].VY = -ball[i].VY;
								}
								if (r == 2 || r == 3) {
									ball[i].VX = -ball[i].VX;
								}
							}

							// 残機UP
							if (score >= 5000 && zankiupflg == 0) {
								// The else-if chain grants at most one life per hit, and the
								// thresholds only pass in order.
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							} else if (score >= 10000 && zankiupflg == 1) {
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							} else if (score >= 20000 && zankiupflg == 2) {
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							} else if (score >= 50000 && zankiupflg == 3) {
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							}
						}
					}

				}
				// 動くブロックの衝突
				for (int j = 0; j < moveblock.length; j++) {

					if (moveblock[j].blockType != 0) {
						// A moving block's hit box is 50x20 at its current X and Y.
						int r = hitLineRect((int) ball[i].X - ball[i].VX,
								(int) ball[i].Y - (int) ball[i].VY,
								(int) ball[i].X, (int) ball[i].Y,
								moveblock[j].X, moveblock[j].Y, 50, 20);
						if (r >= 0) {
							if (moveblock[j].blockType != 4) {
								if (ball[i].strongflg) {
									// Handled as for grid blocks, but on blockType.
									moveblock[j].blockType = 0;
									if (moveblock[j].blockType == 0)
										Global.record_stballblock++;
									combo++;

									score = score + (combo) + 10;
									int sel = rand(70);
									switch (sel) {
									case 1:
										item(ball[i].X, ball[i].Y, 1);
										break;
									case 2:
										item(ball[i].X, ball[i].Y, 2);
										break;
									case 3:
										item(ball[i].X, ball[i].Y, 3);
										break;
									case 4:
										item(ball[i].X, ball[i].Y, 4);
										break;
									case 5:
										item(ball[i].X, ball[i].Y, 5);
										break;
									case 6:
										item(ball[i].X, ball[i].Y, 6);
										break;
									case 7:
										item(ball[i].X, ball[i].Y, 7);
										break;
									case 8:
										item(ball[i].X, ball[i].Y, 8);
										break;

									default:
										break;

									}

								} else {
									if (r == 0 || r == 1) {
										ball[i].VY = -ball[i].VY;
									}
									if (r == 2 || r == 3) {
										ball[i].VX = -ball[i].VX;
									}
									moveblock[j].blockType--;
									if (moveblock[j].blockType == 0)
										Global.record_block++;
									combo++;

									score = score + (combo) + 10;
									int sel = rand(70);
									switch (sel) {
									case 1:
										item(ball[i].X, ball[i].Y, 1);
										break;
									case 2:
										item(ball[i].X, ball[i].Y, 2);
										break;
									case 3:
										item(ball[i].X, ball[i].Y, 3);
										break;
									case 4:
										item(ball[i].X, ball[i].Y, 4);
										break;
									case 5:
										item(ball[i].X, ball[i].Y, 5);
										break;
									case 6:
										item(ball[i].X, ball[i].Y, 6);
										break;
									case 7:
										item(ball[i].X, ball[i].Y, 7);
										break;
									case 8:
										item(ball[i].X, ball[i].Y, 8);
										break;
									default:
										break;
									}
								}
							} else {
								// 壁ブロックの場合は跳ね返るだけ
								if (r == 0 || r == 1) {
									ball[i].VY = -ball[i].VY;
								}
								if (r == 2 || r == 3) {
									ball[i].VX = -ball[i].VX;
								}
							}

							// Same extra-life thresholds as for grid blocks.
							if (score >= 5000 && zankiupflg == 0) {
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							} else if (score >= 10000 && zankiupflg == 1) {
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							} else if (score >= 20000 && zankiupflg == 2) {
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							} else if (score >= 50000 && zankiupflg == 3) {
								zanki++;
								zankiupflg++;
								message = "1UP!!";

							}
						}
					}

				}
				// 自機衝突
				int r = 0;
				// The hit box matches the paddle's width for the current size, from y 650, 30
				// tall.
				if (longbar == 0) {
					r = hitLineRect((int) ball[i].X - ball[i].VX,
							(int) ball[i].Y - (int) ball[i].VY, (int) ball[i].X,
							(int) ball[i].Y, barX - 45, 650, 90, 30);
				} else if (longbar == 1) {
					r = hitLineRect((int) ball[i].X - ball[i].VX,
							(int) ball[i].Y - (int) ball[i].VY, (int) ball[i].X,
							(int) ball[i].Y, barX - 60, 650, 120, 30);
				} else if (longbar == 2) {
					r = hitLineRect((int) ball[i].X - ball[i].VX,
							(int) ball[i].Y - (int) ball[i].VY, (int) ball[i].X,
							(int) ball[i].Y, barX - 30, 650, 60, 30);
				}
				// A paddle hit records the best combo, resets the combo and clears the message.
				if (r >= 0) {
					if (Global.record_maxcombo < combo)
						Global.record_maxcombo = combo;
					combo = 0;
					message = "";
					if (longbar == 0) {
						// The new VX comes from the angle between the paddle centre (barX, 650)
						// and the ball, which is placed at 636. A ball 14 right of centre gives
						// -45 degrees and cos 0.707 * 4 = 2.83, so VX is 2. (int) sin(rad) is
						// mostly 0, so VY mostly just reverses and grows by 0.001 percent.
						ball[i].Y = 636;
						double rad = Math.atan2(ball[i].Y - 650, ball[i].X
								- barX);
						ball[i].VX = (int) (Math.cos(rad) * 4);
						ball[i].VY = -ball[i].VY * 1.00001 + (int) Math.sin(rad);
					} else if (longbar == 1) {
						ball[i].Y = 636;
						double rad = Math.atan2(ball[i].Y - 650, ball[i].X
								- barX);
						// The long paddle scales by 3.3, so |VX| is at most 3, against 4 for the
						// normal paddle and 5 for the short one.
						ball[i].VX = (int) (Math.cos(rad) * 3.3);
						ball[i].VY = -ball[i].VY * 1.00001 + (int) Math.sin(rad);
					} else if (longbar == 2) {
						ball[i].Y = 636;
						double rad = Math.atan2(ball[i].Y - 650, ball[i].X
								- barX);
						ball[i].VX = (int) (Math.cos(rad) * 5);
						ball[i].VY = -ball[i].VY * 1.00001 + (int) Math.sin(rad);
					}
				}
			}
		}
	}

	/**
	 * Falling items move 10 per frame and are freed past 780. An item is caught when its 30x30 box
	 * at (X, Y - 10) meets the paddle's box, and its effect is then applied once.
	 */
	private void moveItem() {
		for (int i = 0; i < item.length; i++) {
			if (item[i].Itemflg != 0) {
				item[i].Y += 10;

				if (item[i].Y > 780) {
					item[i].Itemflg = 0;
					continue;
				}

				// アイテム自機衝突
				int r = 0;
				if (longbar == 0) {
					r = hitRectRect(item[i].X, item[i].Y - 10, 30, 30,
							barX - 45, 650, 90, 30);
				} else if (longbar == 1) {
					r = hitRectRect(item[i].X, item[i].Y - 10, 30, 30,
							barX - 60, 650, 120, 30);
				} else if (longbar == 2) {
					r = hitRectRect(item[i].X, item[i].Y - 10, 30, 30,
							barX - 30, 650, 60, 30);
				}
				if (r >= 0) {
					if (item[i].Itemflg == 1) {
						Global.record_wballitem++;
						addball();
						item[i].Itemflg = 0;

					} else if (item[i].Itemflg == 2) {
						Global.record_stballitem++;
						strongball();
						item[i].Itemflg = 0;

					} else if (item[i].Itemflg == 3) {
						Global.record_bigpaddleitem++;
						longbar();
						item[i].Itemflg = 0;
					} else if (item[i].Itemflg == 4) {
						Global.record_smallpaddleitem++;
						shortbar();
						item[i].Itemflg = 0;
					} else if (item[i].Itemflg == 5) {
						Global.record_barrieritem++;
						barrier();
						item[i].Itemflg = 0;
					} else if (item[i].Itemflg == 6) {
						Global.record_flashballitem++;
						flashball();
						item[i].Itemflg = 0;
					} else if (item[i].Itemflg == 7) {
						Global.record_speedupitem++;
						// Only lowered while above 0. From 35 it takes seven pickups to reach 0,
						// and then no more.
						if(speed>0)
						speed -= 5;//速くなる
						item[i].Itemflg = 0;
					} else if (item[i].Itemflg == 8) {
						Global.record_speeddownitem++;
						speed += 5;//遅くなる
						item[i].Itemflg = 0;
					}
				}
			}
		}
	}

	// アイテムの位置セット
	public void item(double x, double y, int z) {

		// Takes the first free slot of the five; if none is free, the drop is lost.
		if (item[0].Itemflg == 0) {
			item[0].X = (int) x;
			item[0].Y = (int) y;
			item[0].Itemflg = z;
		} else if (item[1].Itemflg == 0) {
			item[1].X = (int) x;
			item[1].Y = (int) y;
			item[1].Itemflg = z;
		} else if (item[2].Itemflg == 0) {
			item[2].X = (int) x;
			item[2].Y = (int) y;
			item[2].Itemflg = z;
		} else if (item[3].Itemflg == 0) {
			item[3].X = (int) x;
			item[3].Y = (int) y;
			item[3].Itemflg = z;
		} else if (item[4].Itemflg == 0) {
			item[4].X = (int) x;
			item[4].Y = (int) y;
			item[4].Itemflg = z;
		}
	}

	// ボールを増やす
	public void addball() {
		// Counts active balls, then adds balls according to that count. With four active balls
		// nothing happens.
		int i, j, k, count;
		count = 0;
		for (i = 0; i < ball.length; i++) {
			if (ball[i].addflg == true) {
				count++;
			}
		}

		switch (count) {
		// With one ball, the next slot (3 wraps to 0) starts at that ball's position with VX -1 to
		// -5 and VY -3. The original ball loses the strong effect.
		case 1:
			for (i = 0; i < ball.length; i++) {
				if (ball[i].addflg == true) {
					if (i == 3) {
						ball[0].addflg = true;
						ball[i].strongflg = false;
						ball[0].X = ball[i].X;
						ball[0].Y = ball[i].Y;
						ball[0].VX = -rand(5) - 1;
						ball[0].VY = -3;
					} else {
						ball[i + 1].addflg = true;
						ball[i].strongflg = false;
						ball[i + 1].X = ball[i].X;
						ball[i + 1].Y = ball[i].Y;
						ball[i + 1].VX = -rand(5) - 1;
						ball[i + 1].VY = -3;
					}
					break;
				}
			}
			break;

		// With two balls, every inactive slot is filled from an active ball, so four end up
		// active. k holds the last source ball so that a different ball is tried next.
		case 2:
			k = 10;
			for (i = 0; i < ball.length; i++) {
				if (ball[i].addflg == false) {
					for (j = 0; j < ball.length; j++) {
						if (ball[j].addflg == true && k != j) {
							ball[i].addflg = true;
							ball[i].strongflg = false;
							ball[i].X = ball[j].X;
							ball[i].Y = ball[j].Y;
							ball[i].VX = -rand(5) - 1;
							ball[i].VY = -3;
							k = j;
							break;
						}

					}

				}
			}
			break;

		// With three balls, the one empty slot copies its neighbour: slot i + 1, or slot 2 for
		// slot 3.
		case 3:
			for (i = 0; i < ball.length; i++) {
				if (ball[i].addflg == false) {
					if (i == 3) {
						ball[i].addflg = true;
						ball[i].strongflg = false;
						ball[i].X = ball[i - 1].X;
						ball[i].Y = ball[i - 1].Y;
						ball[i].VX = -rand(5) - 1;
						ball[i].VY = -3;
					} else {
						ball[i].addflg = true;
						ball[i].strongflg = false;
						ball[i].X = ball[i + 1].X;
						ball[i].Y = ball[i + 1].Y;
						ball[i].VX = -rand(5) - 1;
						ball[i].VY = -3;
					}
					break;
				}

			}
			break;
		default:
			break;
		}
	}

	// ボールを強くする
	public void strongball() {
		// The lowest-index active ball becomes strong and every higher slot is turned off, so
		// exactly one ball remains.
		if (ball[0].addflg == true) {
			ball[0].strongflg = true;
			ball[1].addflg = false;
			ball[2].addflg = false;
			ball[3].addflg = false;
		} else if (ball[1].addflg == true) {
			ball[1].strongflg = true;
			ball[2].addflg = false;
			ball[3].addflg = false;
		} else if (ball[2].addflg == true) {
			ball[2].strongflg = true;
			ball[3].addflg = false;

		} else if (ball[3].addflg == true) {
			ball[3].strongflg = true;
		}
	}

	// バリアをセットする
	public void barrier() {
		// Stays on until one ball bounces off it or the next title scene starts.
		barrierflg = true;
	}

	// 点滅ボール
	public void flashball() {

		// Stays on until the next title scene.
		flashballflg = true;
	}

	// ロングバー
	public void longbar() {
		// Only the title scene resets the size to normal.
		longbar = 1;
	}

	// 縮小バー
	public void shortbar() {
		longbar = 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// Touch positions are scaled from the view to the 480x800 game buffer. The area checks
		// below use the scaled positions too.
		int x = (int) (event.getX() * (480f / this.getWidth()));
		int y = (int) (event.getY() * (800f / this.getHeight()));
		// Any press queues play from the title and the title from the clear or game-over scenes.
		// The checks below can override this.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:

			if (scene == S_TITLE) {
				init = S_PLAY;

			} else if (scene == S_PLAY) {

			} else {
				init = S_TITLE;
			}
			break;
		}

		// Lower-half touches steer the paddle. A press there on the title queues the title again,
		// so play starts only when the finger lifts; a press in the upper half starts play at
		// once.
		if (y > 400) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (scene == S_PLAY) {
					barX = x;
				} else {
					init = S_TITLE;
				}
				break;
			case MotionEvent.ACTION_UP:
				if (scene == S_TITLE) {
					init = S_PLAY;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (scene == S_PLAY) {
					barX = x;
				} else if (scene == S_TITLE) {
					barX = x;
					// Before launch, dragging moves ball 0 along with the paddle.
					ball[0].X = x;
				}
				break;
			}
		}
		// The pause button area is the top right, x > 430 and y < 100. Each press toggles pause.
		if (y < 100 && x > 430) {
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				if (stopFlg) {
					stopFlg = false;
					message = "";
				} else {
					stopFlg = true;
				}
				// ボタン
				break;
			}
		}
		// Every touch is consumed.
		return true;
	}

	public DisplayMetrics getDisplayMetrics() {
		// Fills the metrics of the activity's default display.
		DisplayMetrics dm = new DisplayMetrics();
		Global.gameActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm;
	}

	/* 矩形と矩形の当たり判定( 1:hit -1:nohit ) */
	private static int hitRectRect(int ax, int ay, int awid, int ahei, int bx,
			int by, int bwid, int bhei) {

		// 交差判定
		if ((ay < by + bhei) && (ay + ahei > by) && (ax < bx + bwid)
				&& (ax + awid > bx)) {
			// 交差があればヒット
			return 1;
		}

		// なければノーヒット
		return -1;
	}

	/** 線と矩形の当たり判定( 0 > 上辺, 1 > 下辺 , 2> 左辺, 3 > 右辺, -1 > 外側 ) */
	private static int hitLineRect(int p0x, int p0y, int p1x, int p1y, int rx,
			int ry, int rw, int rh) {
		// The segment's end point must lie inside the box, edges included. The four sides are then
		// tested in the order top, bottom, left, right, and the first one crossed decides the
		// result; a ball moving down from y 58 to 64 into a box at 62 crosses the top and gets 0.
		if (((rx <= p1x) && (p1x <= rx + rw) && (ry <= p1y) && (p1y <= ry + rh)) == false) {
			return -1;
		}

		// 4辺との交差判定
		if (hitLineLine(p0x, p0y, p1x, p1y, rx, ry, rx + rw, ry) == true) {
			return 0;
		}
		if (hitLineLine(p0x, p0y, p1x, p1y, rx, ry + rh, rx + rw, ry + rh) == true) {
			return 1;
		}
		if (hitLineLine(p0x, p0y, p1x, p1y, rx, ry, rx, ry + rh) == true) {
			return 2;
		}
		if (hitLineLine(p0x, p0y, p1x, p1y, rx + rw, ry, rx + rw, ry + rh) == true) {
			return 3;
		}
		// An end point inside the box with no side crossed, as when both points are inside, counts
		// as no hit.
		return -1;
	}

	/** 線と線の当たり判定 */
	private static boolean hitLineLine(float x0, float y0, float x1, float y1,
			float x2, float y2, float x3, float y3) {
		// a and b are the fractions along each segment where the two lines meet. Both in (0, 1]
		// means the segments cross, with start points excluded. Parallel lines give a zero
		// denominator, and the infinite or NaN result fails the range test.
		float a = ((y3 - y2) * (x2 - x0) - (x3 - x2) * (y2 - y0))
				/ ((x1 - x0) * (y3 - y2) - (y1 - y0) * (x3 - x2));
		float b = ((y1 - y0) * (x2 - x0) - (x1 - x0) * (y2 - y0))
				/ ((x1 - x0) * (y3 - y2) - (y1 - y0) * (x3 - x2));
		if (((0.0f < a) && (a <= 1.0f)) && ((0.0f < b) && (b <= 1.0f)) == true) {
			return true;
		}
		return false;
	}

	private static int rand(int num) {
		// The unsigned shift clears the sign bit, so the result is in 0..num-1.
		return (rand.nextInt() >>> 1) % num;
	}

	private static String num2str(int num, int len) {
		// Pads with leading zeros up to len; longer numbers are left as they are. For example, 42
		// with len 5 gives 00042.
		String rtv = num + "";
		while (rtv.length() < len) {
			rtv = "0" + rtv;
		}
		return rtv;
	}

	private static Bitmap readBitmap(Context context, String name) {
		// Finds the drawable by name in this app's package, then decodes it.
		int resID = context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
		return BitmapFactory.decodeResource(context.getResources(), resID);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back press sets Global.scene to 4, and the event still goes to the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int key = event.getKeyCode();
			switch (key) {

			case KeyEvent.KEYCODE_BACK:
				Global.scene = 4;
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

}
