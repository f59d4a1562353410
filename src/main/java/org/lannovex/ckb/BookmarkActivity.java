/*
 * Shows the user's bookmarked verses in a list. Each onResume runs a background task that fetches
 * a cursor from DbManager, and on the main thread the task wraps that cursor in an adapter bound
 * to the list. Cursors received while the activity is alive are kept in cursorList and closed in
 * onDestroy, while one that arrives later is closed at once. The music player is set up on resume
 * and checked for stopping on pause and destroy.
 */
package org.lannovex.ckb;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;

import org.lannovex.ckb.adapters.BookmarkVersesCursorAdapter;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Util;

public class BookmarkActivity extends Activity implements Handler.Callback,
		View.OnClickListener {

	/**
	 * Holds every cursor given to the list, since each resume makes a new one and replaced cursors
	 * are not closed until onDestroy.
	 */
	ArrayList<Cursor> cursorList = new ArrayList<Cursor>();

	ListView mListView;

	Cursor mCursor;
	DbManager mDbManager = DbManager.getInstance();
	Util mUtil = Util.getInstance();
	BookmarkVersesCursorAdapter mBookmarkVersesCursorAdapter;
	ImageView backImageView;
	ImageView speechImageView;
	TextView textViewCustomBookTitle;
	Handler mHandler;
	public LinearLayout llProgressBar;
	public ProgressBar mProgressBar;
	public TextView mEmptyTextView;
	/** Set in onDestroy, as Activity.isDestroyed needs API 17 and the app runs from 14. */
	boolean mDestroyed;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.bookmark_page);
		mListView = (ListView) findViewById(R.id.book_list);
		backImageView = (ImageView) findViewById(R.id.back);
		textViewCustomBookTitle = (TextView) findViewById(R.id.textViewCustomBookTitle);
		llProgressBar = (LinearLayout) findViewById(R.id.llProgressBar);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mEmptyTextView = (TextView) findViewById(R.id.empty_text);
		mHandler = new Handler(this);
		// While the list has no rows, including before the first adapter is set, llProgressBar is
		// shown in its place.
		mListView.setEmptyView(llProgressBar);
		textViewCustomBookTitle.setText(R.string.favourite);
		textViewCustomBookTitle.setTypeface(mDbManager
				.getPrajaTypeFace(this));
		backImageView.setOnClickListener(this);
		mEmptyTextView.setText(R.string.no_favourites);
		// The spinner is made invisible, so only the empty text remains visible when there are no
		// rows to show.
		mProgressBar.setVisibility(View.INVISIBLE);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh query runs on every resume, so bookmark changes made elsewhere show up when the
		// user returns.
		new BookmarkVerseTask().execute();
		Util.initMusicPlayer(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Util.checkToStopMusicPlayer(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mDestroyed = true;
		for (Cursor cursor : cursorList) {
			if (cursor != null) {
				cursor.close();
			}
		}
		Util.checkToStopMusicPlayer(this);
	}

	@Override
	public void onClick(View v) {
		if (v == backImageView) {
			finish();
		}

	}

	public class BookmarkVerseTask extends AsyncTask<Integer, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
			return mDbManager.getBookMarkedVerseCursor(BookmarkActivity.this);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// After onDestroy the list's cursors are already closed, so a late one is closed here.
			if (mDestroyed) {
				if (result != null) {
					result.close();
				}
				return;
			}
			// The cursor is recorded before use so that onDestroy can close it; a null result is
			// added too and skipped there.
			cursorList.add(result);
			mCursor = result;
			mBookmarkVersesCursorAdapter = new BookmarkVersesCursorAdapter(
					BookmarkActivity.this, R.layout.bookmark_verse, mCursor,
					new String[] { "BookNameKonkani", "ChapterNo", "VerseNo",
							"Verse", "AltVerse" }, new int[] {
							R.id.textBookmarkViewBookName,
							R.id.textViewChapterNumber, R.id.textViewVerseNumber,
							R.id.textViewVerse, R.id.textViewAltVerse });
			mListView.setAdapter(mBookmarkVersesCursorAdapter);
			super.onPostExecute(result);
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Returns false for every message, so the handler created in onCreate handles nothing
		// itself.
		return false;
	}
}
