package org.lannovex.ckb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Util;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app in Robolectric: a fresh database and music player for each
 * run, the looping track registered as playable media, background tasks run in turn, and the app
 * started from the launcher activity that the manifest declares.
 */
public class AppHost {

	public static void prepare() {
		try {
			for (String name : new String[] { "mDb", "mDbHelper" }) {
				Field field = DbManager.class.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		Util.mediaPlayer = null;
		Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/"
				+ R.raw.changemyheart), new ShadowMediaPlayer.MediaInfo(500, 0));
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			@Override
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	/** Starts the launcher activity and follows it to the screen it opens. */
	public static VersesPageActivity launch() {
		prepare();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		try {
			Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
					launch).setup();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		idle();
		return (VersesPageActivity) follow(shadowOf(app).getNextStartedActivity()).get();
	}

	/** Opens the activity that an intent names, as the system would. */
	public static ActivityController<? extends Activity> follow(Intent intent) {
		try {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
			idle();
			return controller;
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** The text of the view with this id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The verse list of the page that the reader's pager shows. */
	public static ListView page(VersesPageActivity reader) {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
		return ((ListFragment) reader.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem())).getListView();
	}

	/** Spreads two fingers apart on a view, as a pinch that zooms in does. */
	public static void pinch(View view) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, 100);
		touch(view, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 400);
		for (int x = 450; x <= 700; x += 50) {
			touch(view, down, MotionEvent.ACTION_MOVE, 100, x);
		}
		touch(view, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 700);
		touch(view, down, MotionEvent.ACTION_UP, 100);
		idle();
	}

	private static void touch(View view, long down, int action, int... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 300;
		}
		SystemClock.sleep(20);
		view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties,
				coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
	}

	/** Runs what is queued on the main thread, waiting a little for worker threads to post theirs. */
	public static void idle() {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
