/*
 * Process-wide helpers built around one eagerly created singleton plus static maps. The maps stay
 * empty until their init methods run, so lookups before that find nothing. The instance keeps one
 * Toast and one ProgressDialog so that repeated calls reuse or replace them. A static MediaPlayer
 * and ImageView are shared by initMusicPlayer and checkToStopMusicPlayer, which use
 * isApplicationSentToBackground to decide when to release the player.
 */
package org.lannovex.ckb.util;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.lannovex.ckb.R;
import org.lannovex.ckb.database.DbManager;

public class Util {

	/**
	 * Assigned at class load, so the null check in getInstance only matters if the field is later
	 * cleared.
	 */
	private static Util _instance = new Util();
	/**
	 * Maps a character to the characters after it in the same group, filled by
	 * initCommonCharHashMap.
	 */
	public static final HashMap<Character, Character[]> commonCharsHash = new HashMap<Character, Character[]>();
	public static final HashMap<String, String> commonEngKeyList = new HashMap<String, String>();
	/**
	 * Lowercase number words for one to twenty; lookups are case-sensitive, so "Seven" is not
	 * found.
	 */
	public static HashMap<String, Integer> numericWordKeys = new HashMap<String, Integer>();

	public static Util getInstance() {
		if (_instance == null) {
			_instance = new Util();
		}

		return _instance;
	}

	private Util() {
	}

	public void initNumericWordKeyList() {
		numericWordKeys.put("one", 1);
		numericWordKeys.put("two", 2);
		numericWordKeys.put("three", 3);
		numericWordKeys.put("four", 4);
		numericWordKeys.put("five", 5);
		numericWordKeys.put("six", 6);
		numericWordKeys.put("seven", 7);
		numericWordKeys.put("eight", 8);
		numericWordKeys.put("nine", 9);

		// from 10 - 20
		numericWordKeys.put("ten", 10);
		numericWordKeys.put("eleven", 11);
		numericWordKeys.put("twelve", 12);
		numericWordKeys.put("thirteen", 13);
		numericWordKeys.put("fourteen", 14);
		numericWordKeys.put("fifteen", 15);
		numericWordKeys.put("sixteen", 16);
		numericWordKeys.put("seventeen", 17);
		numericWordKeys.put("eighteen", 18);
		numericWordKeys.put("nineteen", 19);
		numericWordKeys.put("twenty", 20);

	}

	/**
	 * The group that initCommonCharHashMap chains; order matters, because each entry points only
	 * forward.
	 */
	private Character[] Matra12 = { '\u201a', '\u201e' };

	/**
	 * Fetched once, when the singleton is built during class initialization.
	 */
	DbManager mDbManager = DbManager.getInstance();

	/**
	 * Returns the live static map itself, so changes by a caller are seen everywhere.
	 */
	public HashMap<String, String> getEngKeyList() {
		return commonEngKeyList;
	}

	public int getNumberWordInteger(String key) {

		// Unknown or differently cased words give 0. For example, "seven" gives 7, while "zero" or
		// "Seven" gives 0, as does any word before initNumericWordKeyList has run.
		return numericWordKeys.get(key) == null ? 0 : numericWordKeys.get(key);

	}

	Toast toast;

	/**
	 * Reuses one Toast: the first call fixes its context, and later calls cancel the current
	 * message before showing the new text, so messages replace rather than queue.
	 */
	public void raiseToast(Context context, String msg) {
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.cancel();
			toast.setText(msg);
		}

		toast.show();
	}

	public void log(String tag, String message) {
		if (Const.DEBUG)
			Log.i(tag, message);
	}

	private ProgressDialog mProgressDialog;

	public void showProgressDialog(Context context, String title) {

		// A dialog that exists but is not showing is discarded, while one still showing is kept
		// and its title left unchanged.
		if (mProgressDialog != null && !mProgressDialog.isShowing()) {
			mProgressDialog.cancel();
		}
		if (null == mProgressDialog || !mProgressDialog.isShowing()) {
			mProgressDialog = ProgressDialog.show(context, null, title);
			mProgressDialog.setTitle(title);
			mProgressDialog.setCancelable(true);
		}
	}

	public void dismissProgressDialog() {
		// The reference is kept, so the next showProgressDialog sees a hidden dialog and builds a
		// new one.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog.cancel();
		}
	}

	public void showAlertDialog(Context context, DialogInterface.OnClickListener onClickListener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Info");
		builder.setMessage("To search please enable EC Konkani(Kannada Script) Keyboard from settings. Would you like to enable it now?");
		// Both buttons share one listener, which tells them apart by the which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		builder.setPositiveButton("Ok", onClickListener);
		builder.setNegativeButton("Cancel", onClickListener);
		Dialog d = builder.create();
		d.show();
	}

	public void showListAlertDialog(Context context, String title, String[] listItem,
			DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// The listener receives the index of the tapped item in listItem.
		builder.setItems(listItem, listener);
		Dialog d = builder.create();
		d.show();
	}

	public void showListAlertDialog(Context context, String title, ListAdapter listItem,
			DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// The listener receives the adapter position of the tapped row.
		builder.setAdapter(listItem, listener);
		Dialog d = builder.create();
		d.show();
	}

	public static MediaPlayer mediaPlayer;
	public static ImageView musicImageView;

	public static void initMusicPlayer(Context context) {

		// Creates the looping player once and does not start it; after checkToStopMusicPlayer
		// releases it and clears the field, the next call builds a new one.
		if (Util.mediaPlayer == null) {
			Util.mediaPlayer = MediaPlayer.create(context, R.raw.changemyheart);
			Util.mediaPlayer.setLooping(true);
		}
	}

	/**
	 * musicImageView is used whenever a playing player is stopped, so call this only after it is
	 * set. A player already released by an earlier call is left alone.
	 */
	public static void checkToStopMusicPlayer(Context context) {

		// A paused player, or one while the app is in front, is left as is; only a playing player
		// in the background is stopped and released.
		if (Util.isApplicationSentToBackground(context) && Util.mediaPlayer != null && Util.mediaPlayer.isPlaying()) {
			Util.mediaPlayer.pause();
			Util.mediaPlayer.stop();
			Util.mediaPlayer.release();
			Util.mediaPlayer = null;
			Util.musicImageView.setImageDrawable(context.getResources().getDrawable(R.drawable.music_not_selected));
		}
	}

	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks only at the most recent task; a top activity from another package counts as
		// background straight away.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		boolean isActivityFound = false;
		boolean isBackground = false;

		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				isActivityFound = true;
			}
		}

		// When the top task is this app's, or no task is returned, the answer comes from the
		// importance of the process named after the package; if no such process is listed, the
		// result stays false.
		if (!isActivityFound) {
			List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
				if (context.getPackageName().equals(processInfo.processName)) {
					if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						isBackground = false;
					} else {
						isBackground = true;
					}
				}
			}
		} else {
			isBackground = true;
		}

		return isBackground;
	}

	public static boolean hasMultitouch(Context con) {

		// Checks for distinct multitouch, meaning independently tracked touch points.
		return con.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH_DISTINCT);

	}

	/**
	 * Each character of a group leads only to the ones after it, so processCommonChars never comes
	 * back to a word it came from.
	 */
	public void initCommonCharHashMap() {
		// With the two-element group, the loop runs once for i = 0, making a one-element array
		// that holds Matra12[1] and storing it under Matra12[0]; the last character gets no entry.
		for (int i = 0; i < Matra12.length - 1; i++) {
			Character[] variants = new Character[Matra12.length - 1 - i];
			System.arraycopy(Matra12, i + 1, variants, 0, variants.length);
			commonCharsHash.put(Matra12[i], variants);
		}
	}

	/**
	 * The English words of the preface, which are drawn in the default font.
	 */
	public void initEngKeyList() {
		// Each phrase maps to itself, so membership is what a lookup tests.
		commonEngKeyList.put("Bible", "Bible");
		commonEngKeyList.put("Old Testament", "Old Testament");
		commonEngKeyList.put("New Testament", "New Testament");
		commonEngKeyList.put("Kannada", "Kannada");
	}
}
