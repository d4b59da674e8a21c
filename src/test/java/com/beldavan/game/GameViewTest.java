/*
 * Robolectric tests that drive the game through AppDriver on a 480x800 screen and read or write
 * GameView's private fields by reflection. Most tests call start() to reach play, then use shoot()
 * to pause, place ball 0 and resume, so the game-loop thread moves the ball while the test polls
 * with waitFor. grid() first swaps in a hand-made block layout, so outcomes depend only on the
 * cells the test sets. end() stops the loop thread after each test, so no thread outlives its
 * test.
 */
package com.beldavan.game;

import static com.beldavan.hittingball2.AppDriver.get;
import static com.beldavan.hittingball2.AppDriver.set;
import static com.beldavan.hittingball2.AppDriver.tap;
import static com.beldavan.hittingball2.AppDriver.touch;
import static com.beldavan.hittingball2.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.beldavan.hittingball2.AppDriver;
import com.beldavan.hittingball2.Global;
import com.beldavan.hittingball2.R;
import com.beldavan.stage.StageSelectActivity;

import java.lang.reflect.Proxy;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class GameViewTest {
	/**
	 * A new driver per test launches MainActivity, which puts a fresh DBAdapter into Global.
	 */
	private final AppDriver app = new AppDriver();
	private GameView view;

	@After
	public void end() throws InterruptedException {
		// Only runs when the test opened the game; stop waits at most 5 seconds for the loop
		// thread.
		if (view != null) app.stop(view);
	}

	private Ball ball(int i) {
		return ((Ball[]) get(view, "ball"))[i];
	}

	private int score() {
		return (int) get(view, "score");
	}

	/** Opens the game at stage 1 and starts play with a touch released in the lower area. */
	private void start() {
		// A test that already opened the game itself, as at stage 20, keeps that view; otherwise
		// stage 1 is opened with 1 as the highest stage.
		if (view == null) view = app.play(1, 1);
		tap(view, 240, 700);
		waitFor(() -> GameView.scene == GameView.S_PLAY);
	}

	/** The pause button; returns once the loop has stopped moving things. */
	private void pause() {
		// Touching near (450, 50) at the top right hits the pause button; the same touch later
		// resumes play.
		touch(view, MotionEvent.ACTION_DOWN, 450, 50);
		waitFor(() -> "PAUSE".equals(GameView.message));
	}

	/** Sets ball 0 at a place and speed while paused, then resumes. */
	private void shoot(double x, double y, double vy, boolean strong) {
		pause();
		// The ball is written while the game is paused, so the loop cannot move it between these
		// writes.
		Ball b = ball(0);
		b.X = x;
		b.Y = y;
		b.VX = 0;
		b.VY = vy;
		b.strongflg = strong;
		touch(view, MotionEvent.ACTION_DOWN, 450, 50);
	}

	/** A grid with the given cells set, made the game's blocks, with no moving blocks. */
	private int[] grid(int... cellValue) {
		// cellValue is read in (index, value) pairs, so grid(16, 2, 20, 4) puts 2 in cell 16 and 4
		// in cell 20.
		int[] grid = new int[385];
		for (int i = 0; i < cellValue.length; i += 2) grid[cellValue[i]] = cellValue[i + 1];
		set(view, "block", grid);
		set(view, "moveblock", new StageMap(0).MOVEBLOCK);
		// The very array the view now holds, so the test can watch its cells change.
		return grid;
	}

	@Test
	public void playBouncesBallOffWallsBlocksAndPaddle() {
		view = app.play(1, 1);
		assertEquals("Touch UP Start", GameView.message);
		start();
		Ball b = ball(0);
		// Stage 1 serves the ball up and to the right, at VX 2 and VY -3.
		assertEquals(2, b.VX);
		assertEquals(-3, b.VY, 0);
		// An array, so the lambda can set it.
		boolean[] fell = { false };
		// The paddle follows the ball until the ball, after scoring, has come back off it.
		waitFor(() -> {
			touch(view, MotionEvent.ACTION_MOVE, (float) b.X, 700);
			fell[0] |= score() > 0 && b.VY > 0;
			// Finished when the ball is rising again below y 600, meaning it came back off the
			// paddle.
			return fell[0] && b.VY < 0 && b.Y > 600;
		});
		assertTrue(Global.record_hitwall > 0);
		// No ball was lost, so the lives stay at 2.
		assertEquals(2, (int) get(view, "zanki"));
	}

	@Test
	public void surfaceGoneMidFrameEndsLoopQuietly() throws InterruptedException {
		view = app.play(1, 1);
		Thread t = (Thread) get(view, "thread");
		Throwable[] thrown = { null };
		// Catches any exception thrown on the loop thread, so the test can assert there was none.
		t.setUncaughtExceptionHandler((th, e) -> thrown[0] = e);
		// The surface goes after the frame's moves: the loop is told to end and no canvas is given.
		set(view, "holder", Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class }, (p, m, args) -> {
					// Clearing thread inside lockCanvas and returning null gives the loop no
					// canvas in the same frame it is told to stop.
					if (m.getName().equals("lockCanvas")) set(view, "thread", null);
					return null;
				}));
		t.join(5000);
		assertFalse(t.isAlive());
		assertNull(thrown[0]);
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-xhdpi")
	public void touchesScaleFromWiderScreenToGame() {
		view = app.play(1, 1);
		// At xhdpi the 480dp by 800dp screen is 960 by 1600 pixels, so this tap lands at game
		// point (240, 700).
		tap(view, 480, 1400);
		waitFor(() -> GameView.scene == GameView.S_PLAY);
		touch(view, MotionEvent.ACTION_MOVE, 900, 1400);
		// Touch coordinates are halved: 900 pixels gives barX 450.
		assertEquals(450, (int) get(view, "barX"));
		// The top middle of the screen is not the pause button.
		touch(view, MotionEvent.ACTION_DOWN, 600, 50);
		assertFalse((boolean) get(view, "stopFlg"));
	}

	@Test
	public void blockLosesHitsScoresComboAndWallOnlyBounces() {
		start();
		// Cell 16 needs 2 hits, cell 20 is the wall type 4, and cell 5 needs 3 hits.
		int[] grid = grid(16, 2, 20, 4, 5, 3);
		shoot(243, 139, -3, false);
		waitFor(() -> ball(0).VY > 0);
		// One hit took cell 16 from 2 to 1 and scored 11.
		assertEquals(1, grid[16]);
		assertEquals(11, score());
		shoot(415, 139, -3, false);
		waitFor(() -> ball(0).VY > 0);
		// The wall cell turns the ball but keeps its value and adds no score.
		assertEquals(4, grid[20]);
		assertEquals(11, score());
		// A strong ball goes through both blocks in its column, the combo running on.
		shoot(243, 139, -3, true);
		waitFor(() -> grid[5] == 0);
		assertEquals(0, grid[16]);
		// The total is 36: the first shot's 11, then 12 and 13 for the two blocks the strong ball
		// breaks.
		assertEquals(11 + 12 + 13, score());
		assertEquals(2, Global.record_stballblock);
	}

	@Test
	public void movingBlocksGoBackAndForth() {
		view = app.play(2, 2);
		Block b = ((Block[]) get(view, "moveblock"))[0];
		// Stage 2's first moving block has one hit left.
		assertEquals(1, b.blockType);
		int[] turns = { 0, b.VX };
		waitFor(() -> {
			// Each sample must stay within X -3 to 173.
			assertTrue(b.X >= -3 && b.X <= 173);
			// Each change of VX counts as a turn, so two turns mean the block went out and came
			// back.
			if (b.VX != turns[1]) turns[0]++;
			turns[1] = b.VX;
			return turns[0] == 2;
		});
	}

	@Test
	public void caughtItemsTakeEffect() {
		view = app.play(1, 1);
		// counters[k - 1] is the record counter for item type k, for types 1 to 8.
		IntSupplier[] counters = { () -> Global.record_wballitem, () -> Global.record_stballitem,
				() -> Global.record_bigpaddleitem, () -> Global.record_smallpaddleitem,
				() -> Global.record_barrieritem, () -> Global.record_flashballitem,
				() -> Global.record_speedupitem, () -> Global.record_speeddownitem };
		for (int k = 1; k <= 8; k++) {
			// Drops item type k at (225, 600); the wait ends once that item has been caught and
			// counted.
			view.item(225, 600, k);
			IntSupplier counter = counters[k - 1];
			waitFor(() -> counter.getAsInt() == 1);
			if (k == 1) assertTrue(ball(1).addflg);
			if (k == 2) assertTrue(ball(0).strongflg && !ball(1).addflg);
			if (k == 3) assertEquals(1, (int) get(view, "longbar"));
			if (k == 4) assertEquals(2, (int) get(view, "longbar"));
			if (k == 5) assertTrue((boolean) get(view, "barrierflg"));
			if (k == 6) assertTrue((boolean) get(view, "flashballflg"));
			if (k == 7) assertEquals(30, (int) get(view, "speed"));
			if (k == 8) assertEquals(35, (int) get(view, "speed"));
		}
	}

	@Test
	public void pauseButtonStopsAndResumes() throws InterruptedException {
		start();
		pause();
		double y = ball(0).Y;
		Thread.sleep(200);
		assertEquals(y, ball(0).Y, 0);
		touch(view, MotionEvent.ACTION_DOWN, 450, 50);
		waitFor(() -> ball(0).Y != y);
		// Resuming clears the PAUSE message.
		assertEquals("", GameView.message);
	}

	@Test
	public void missCostsLifeKeepsBlocksAnd5000GivesLife() {
		start();
		// Only cells 0 and 16 hold blocks, each with one hit left.
		int[] grid = grid(0, 1, 16, 1);
		// Sends ball 0 down from y 770, near the bottom of the 800-high screen, so it is missed.
		shoot(240, 770, 3, false);
		waitFor(() -> "Miss!!".equals(GameView.message));
		assertEquals(1, (int) get(view, "zanki"));
		assertEquals(1, Global.record_miss);
		tap(view, 240, 300);
		waitFor(() -> "Touch UP Start".equals(GameView.message));
		// The block array is the same object as before, so a miss does not reload the stage.
		assertSame(grid, get(view, "block"));
		start();
		set(view, "score", 4995);
		// Starting from 4995, the next block hit of 11 points passes 5000 and adds a life,
		// bringing lives back to 2.
		shoot(243, 139, -3, false);
		waitFor(() -> score() > 5000);
		assertEquals(2, (int) get(view, "zanki"));
		assertEquals("1UP!!", GameView.message);
	}

	@Test
	public void clearingLoadsNextStageAndUnlocksIt() {
		start();
		// Cell 16 is the only breakable block, because cell 20 is the wall type, so breaking cell
		// 16 clears the stage.
		int[] grid = grid(16, 1, 20, 4);
		shoot(243, 139, -3, false);
		waitFor(() -> GameView.scene == GameView.S_CLEAR);
		assertEquals("Clear!!", GameView.message);
		assertEquals(2, Global.stage);
		assertEquals(1, Global.record_clear);
		tap(view, 240, 300);
		waitFor(() -> GameView.scene == GameView.S_TITLE);
		assertEquals(2, (int) get(view, "stage"));
		// Stage 2's map is now loaded, as its tenth moving block shows.
		assertEquals(1, ((Block[]) get(view, "moveblock"))[9].blockType);
		// Back pauses the game, and GameActivity's onPause saves, so the stage select then shows
		// stage 2 unlocked.
		app.pressBack();
		StageSelectActivity select = app.open(StageSelectActivity.class);
		assertEquals(R.drawable.num2, AppDriver.shown(select, 2));
	}

	/**
	 * With no lives left and the given score, losing the ball ends the game.
	 */
	private void gameOver(int score) {
		start();
		set(view, "zanki", 0);
		set(view, "score", score);
		shoot(240, 770, 3, false);
		waitFor(() -> "GAME OVER".equals(GameView.message));
	}

	@Test
	public void gameOverRecordsScoresSavesAndRestarts() {
		gameOver(120);
		assertEquals(120, Global.record_maxscore);
		assertEquals(120, Global.record_minscore);
		Cursor c = Global.dbAdapter.GetRecord();
		assertTrue(c.moveToFirst());
		// Cursor columns follow DBAdapter's RECORD order: column 1 is miss and column 4 is
		// maxscore.
		assertEquals(1, c.getInt(1));
		assertEquals(120, c.getInt(4));
		c.close();
		tap(view, 240, 300);
		waitFor(() -> "Touch UP Start".equals(GameView.message));
		assertEquals(0, score());
		assertEquals(2, (int) get(view, "zanki"));
		gameOver(50);
		// A second game at 50 lowers only the minimum; the maximum stays 120.
		assertEquals(120, Global.record_maxscore);
		assertEquals(50, Global.record_minscore);
	}

	@Test
	public void nextGameLoadsSavedCounters() throws InterruptedException {
		view = app.play(1, 1);
		// Opening the game counted one game.
		assertEquals(1, Global.record_game);
		view.item(225, 600, 1);
		waitFor(() -> Global.record_wballitem == 1);
		app.stop(view);
		app.pressBack();
		Global.record_wballitem = 0;
		view = app.play(1, 1);
		// The in-memory counters were reloaded from the saved row on opening, so zeroing wballitem
		// had no effect and game rose from 1 to 2.
		assertEquals(2, Global.record_game);
		assertEquals(1, Global.record_wballitem);
	}

	@Test
	public void stageMapsGiveLayoutsAndOthersTheEmptyMap() {
		for (int s = 1; s <= 10; s++) {
			StageMap m = new StageMap(s);
			int count = 0;
			// Blocks with 1 to 3 hits left are the breakable ones, and each of stages 1 to 10 must
			// have at least one.
			for (int v : m.BLOCK) if (v >= 1 && v <= 3) count++;
			for (Block b : m.MOVEBLOCK) if (b.blockType >= 1 && b.blockType <= 3) count++;
			assertTrue("stage " + s, count > 0);
		}
		Block b = new StageMap(2).MOVEBLOCK[9];
		// Compared in field order: X, Y, VX, VY, moveStartX, moveEndX, moveStartY, moveEndY,
		// blockType.
		assertArrayEquals(new int[] { 240, 350, 0, -3, 240, 350, 300, 400, 1 }, new int[] { b.X, b.Y,
				b.VX, b.VY, b.moveStartX, b.moveEndX, b.moveStartY, b.moveEndY, b.blockType });
		// Stages 0 and 11, outside 1 to 10, give an all-empty 396-cell map with no moving blocks.
		for (int s : new int[] { 0, 11 }) {
			StageMap m = new StageMap(s);
			assertArrayEquals(new int[396], m.BLOCK);
			for (Block e : m.MOVEBLOCK) assertEquals(0, e.blockType);
		}
	}

	@Test
	public void endlessStagePlaysLayout() {
		start();
		set(view, "stage", 500);
		grid(16, 1);
		shoot(243, 139, -3, false);
		waitFor(() -> GameView.scene == GameView.S_CLEAR);
		tap(view, 240, 300);
		waitFor(() -> GameView.scene == GameView.S_TITLE);
		// Clearing stage 500 gives stage 501, which is laid out like stage 1.
		assertEquals(501, (int) get(view, "stage"));
		assertArrayEquals(new StageMap(1).BLOCK, (int[]) get(view, "block"));
	}

	@Test
	public void stagesPastTenReplayLayouts() throws InterruptedException {
		// Stage 20 reuses stage 10's layout and still stays in play after 300 ms.
		view = app.play(20, 20);
		assertArrayEquals(new StageMap(10).BLOCK, (int[]) get(view, "block"));
		start();
		Thread.sleep(300);
		assertEquals(GameView.S_PLAY, GameView.scene);
	}
}
