package com.beldavan.hittingball2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldavan.game.GameView;
import com.beldavan.stage.StageSelectActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives the app as a player does: launcher, stage select, game, Back. */
public class AppDriver {
	public final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
	public ActivityController<? extends Activity> top;

	/** Opens the activity that the launcher or the last return started, after saving the highest stage. */
	public <T extends Activity> T open(Class<T> type) {
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		assertTrue("no " + type.getSimpleName() + " started", intent != null
				&& intent.getComponent().getClassName().equals(type.getName()));
		main.pause().stop();
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		top = c;
		return c.get();
	}

	/** Taps a stage button on the open stage select. */
	public void tap(int stage) {
		Activity a = top.get();
		a.findViewById(a.getResources().getIdentifier("imageViewStage" + stage, "id", a.getPackageName())).performClick();
		if (a.isFinishing()) back();
	}

	/** Presses Back on the top activity, and returns to the launcher if that finishes it. */
	public void pressBack() {
		Activity a = top.get();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		if (a.isFinishing()) back();
	}

	private void back() {
		top.pause();
		main.restart().start().resume();
		top.stop().destroy();
	}

	public StageSelectActivity select(int maxstage) {
		Global.dbAdapter.setStage(maxstage);
		return open(StageSelectActivity.class);
	}

	/** The stage select's button image for a stage. */
	public static int shown(Activity a, int stage) {
		ImageView v = a.findViewById(a.getResources().getIdentifier("imageViewStage" + stage, "id", a.getPackageName()));
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Opens the game at a stage, with a 480x800 screen for its loop, and waits for the title. */
	public GameView play(int maxstage, int stage) {
		select(maxstage);
		tap(stage);
		GameActivity a = open(GameActivity.class);
		GameView view = (GameView) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		Bitmap screen = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { SurfaceHolder.class },
				(p, m, args) -> m.getName().equals("lockCanvas") ? new Canvas(screen) : null);
		set(view, "holder", holder);
		view.surfaceCreated(holder);
		waitFor(() -> (int) get(view, "init") == -1 && GameView.scene == GameView.S_TITLE);
		return view;
	}

	/** Ends the game loop, if one runs. */
	public void stop(GameView view) throws InterruptedException {
		Thread t = (Thread) get(view, "thread");
		if (t == null) return;
		view.surfaceDestroyed(null);
		t.join(5000);
	}

	public static void touch(GameView view, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A tap: press and release. */
	public static void tap(GameView view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.set(o, value);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
