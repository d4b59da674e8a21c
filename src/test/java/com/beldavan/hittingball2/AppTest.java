/*
 * Robolectric tests of the screens around the game: launcher to stage select, unlocking stages
 * from the saved highest stage, choosing a stage, Back from the game and then from the select, and
 * DBAdapter's one-row tables. Each test makes its own AppDriver, whose launcher start creates the
 * DBAdapter in Global.
 */
package com.beldavan.hittingball2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;
import com.beldavan.game.GameView;
import com.beldavan.stage.StageSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class AppTest {

	@Test
	public void launcherOpensStageSelect() {
		AppDriver app = new AppDriver();
		StageSelectActivity select = app.open(StageSelectActivity.class);
		assertTrue(select.findViewById(R.id.AdWhirlLayout) instanceof AdWhirlLayout);
		assertEquals(R.drawable.num1, AppDriver.shown(select, 1));
		// With nothing saved, the highest stage is 1, so the stage 2 button shows the lock.
		assertEquals(R.drawable.lock, AppDriver.shown(select, 2));
		assertEquals(1, Global.maxstage);
		// The stage select records its page view through the tracker, which writes it to the log.
		assertTrue(ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream()
				.anyMatch(l -> l.msg.equals("page StageSelect")));
	}

	@Test
	public void savedHighestStageUnlocksStages() {
		AppDriver app = new AppDriver();
		StageSelectActivity select = app.select(5);
		assertEquals(5, Global.maxstage);
		assertEquals(R.drawable.num2, AppDriver.shown(select, 2));
		assertEquals(R.drawable.num5, AppDriver.shown(select, 5));
		assertEquals(R.drawable.lock, AppDriver.shown(select, 6));
		// With 13 saved, stage 12 is also shown open.
		select = new AppDriver().select(13);
		assertEquals(R.drawable.num12, AppDriver.shown(select, 12));
		assertEquals(R.drawable.num2, AppDriver.shown(select, 2));
	}

	@Test
	public void choosingStageOpensGameAndLockedStageDoesNothing() throws Exception {
		AppDriver app = new AppDriver();
		StageSelectActivity select = app.open(StageSelectActivity.class);
		// Tapping locked stage 2 neither finishes the select nor changes scene.
		app.tap(2);
		assertFalse(select.isFinishing());
		assertEquals(0, Global.scene);
		app.tap(1);
		// Choosing stage 1 finishes the select, so MainActivity opens the game when it resumes.
		assertTrue(select.isFinishing());
		assertEquals(1, Global.nowstage);
		GameActivity game = app.open(GameActivity.class);
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof GameView);
		assertEquals(1, Global.stage);
	}

	@Test
	public void backLeavesGameThenApp() {
		AppDriver app = new AppDriver();
		app.select(1);
		app.tap(1);
		GameActivity game = app.open(GameActivity.class);
		app.pressBack();
		assertTrue(game.isFinishing());
		// Back in the game sets scene 4, so MainActivity reopens the stage select; Back there ends
		// both activities.
		assertEquals(4, Global.scene);
		StageSelectActivity select = app.open(StageSelectActivity.class);
		app.pressBack();
		assertTrue(select.isFinishing());
		assertTrue(app.main.get().isFinishing());
	}

	@Test
	public void databaseKeepsHighestStageAndOneRecordRow() {
		new AppDriver();
		DBAdapter db = Global.dbAdapter;
		assertEquals(1, db.getStage());
		Cursor c = db.GetRecord();
		assertEquals(0, c.getCount());
		c.close();
		db.setStage(5);
		// A lower stage saved after 5 is ignored.
		db.setStage(3);
		assertEquals(5, db.getStage());
		Global.record_game = 7;
		Global.record_speeddownitem = 9;
		db.setRecord();
		Global.record_game = 8;
		db.setRecord();
		c = db.GetRecord();
		// Two saves still leave one row holding the later values; column 0 is game and column 17
		// is speeddownitem.
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals(8, c.getInt(0));
		assertEquals(9, c.getInt(17));
		c.close();
	}
}
