package org.lannovex.ckb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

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

	/** The verse list of the page that the reader's pager shows. */
	public static ListView page(VersesPageActivity reader) {
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
		return ((ListFragment) reader.getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem())).getListView();
	}

	/** Runs what is queued on the main thread, waiting a little for worker threads to post theirs. */
	public static void idle() {
		for (int i = 0; i < 20; i++) {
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
