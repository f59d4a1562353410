/*
 * Shows the verses of one chapter as a list and keeps the verse pager in step with it. VerseTask
 * fetches the chapter's verse cursor on a worker thread, and onPostExecute wraps it in a
 * VersesCursorAdapter, updates the activity title and scrolls to the selected verse. Each
 * delivered cursor stays in cursorList until onDestroy closes it. As the ViewPager's page
 * listener, the fragment stores the selected chapter in DbManager and, through its Handler,
 * refreshes the fragment shown at that page. Loads start only while the activity's refreshNeeded
 * flag is set, and a pinch rescales the stored font size.
 */
package org.lannovex.ckb.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

import org.lannovex.ckb.R;
import org.lannovex.ckb.VersesPageActivity;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

public class ChapterFragment extends ListFragment implements
		android.view.View.OnTouchListener, ViewPager.OnPageChangeListener,
		Handler.Callback {

	/**
	 * The query runs on a worker thread, while onPostExecute and onCancelled run on the main
	 * thread, so adapter and list changes happen only there.
	 */
	public class VerseTask extends AsyncTask<Integer, Void, Cursor> {
		@Override
		protected Cursor doInBackground(Integer... params) {
			String bookName = mDbManager
					.getSelectedBookName(mVersesPageActivity);
			int chapNum = mDbManager.getSelectedChapter();
			// loadVerseView always passes the chapter, so the selected chapter from DbManager is
			// used only when the task runs with no arguments.
			if (params != null && params.length > 0) {
				chapNum = params[0];
			}
			mUtil.log("CKB", "load verse view: " + chapNum);

			return mDbManager.getVerseCursor(mVersesPageActivity,
					bookName, chapNum);
		}

		@Override
		protected void onCancelled(Cursor result) {
			// A cursor made before the cancel never reaches cursorList, so it is closed here.
			if (result != null) {
				result.close();
			}
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			mUtil.dismissProgressDialog();
			// Each cursor is kept so onDestroy can close it, including earlier ones that a later
			// load replaces as mVerseCursor.
			cursorList.add(result);
			mVerseCursor = result;

			// The from and to arrays pair by index, so VerseNo and VerseCmpr both map to the verse
			// number view.
			mVersesCursorAdapter = new VersesCursorAdapter(mVersesPageActivity,
					R.layout.verse, mVerseCursor, new String[] {
							"VerseNo",
							"VerseCmpr",
							"Verse",
							"Heading" }, new int[] {
							R.id.textViewVerseNumber,
							R.id.textViewVerseNumber, R.id.textViewVerse,
							R.id.textViewHeading });

			chapterFragment.setListAdapter(mVersesCursorAdapter);

			mVersesPageActivity.updateVerseTitle();
			try {
				notifyAdapter();
			} catch (Exception e) {

			}
			int chapter = 0;
			if (bundle != null) {
				chapter = bundle.getInt("chapter");
			}
			mUtil.log("CKB", "adapter set for: " + chapter);
		}
	}

	public ListView mListView;
	DbManager mDbManager = DbManager.getInstance();
	Cursor mVerseCursor;
	VersesPageActivity mVersesPageActivity;
	VersesCursorAdapter mVersesCursorAdapter;
	Util mUtil = Util.getInstance();
	ChapterFragment chapterFragment;
	VerseTask versesTask;
	ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
	Bundle bundle = null;
	Handler handler = null;
	public ScaleGestureDetector mScaleDetector;
	public double mScaleFactor;
	public LinearLayout llLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mVersesPageActivity = (VersesPageActivity) getActivity();
		chapterFragment = this;
		handler = new Handler(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		updateVerseView();
	}

	/**
	 * Takes the chapter from the fragment's arguments, or 0 when there are none, and starts a load
	 * only while the activity's refreshNeeded is true; the flag is not cleared here.
	 */
	private void updateVerseView() {
		bundle = this.getArguments();
		int chapter = 0;
		if (bundle != null) {
			chapter = bundle.getInt("chapter");
		}
		if (mVersesPageActivity.refreshNeeded) {
			loadVerseView(chapter);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		bundle = this.getArguments();

	}

	@Override
	public void onPause() {
		super.onPause();
		// A cancelled task never reaches onPostExecute, so no adapter is set and its cursor is
		// closed in onCancelled instead of being added to cursorList.
		if (versesTask != null)
			versesTask.cancel(true);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		for (Cursor cursor : cursorList) {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.chapter_fragment, container, false);
		llLoading = (LinearLayout) v.findViewById(android.R.id.empty);
		mListView = (ListView) v.findViewById(android.R.id.list);
		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		// The list shows llLoading while it has no rows, that is, until an adapter with rows is
		// set.
		mListView.setEmptyView(llLoading);
		mListView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(getActivity(),
				new ScaleListener());
		// Scale factor and stored font size differ by a factor of 20: a font size of 20 gives 1.0,
		// and onScale stores the factor times 20.
		mScaleFactor = 0.05 * mDbManager.getFontSize();
		return v;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		// Returning false passes the event on, so the list keeps scrolling while the detector
		// watches for pinches.
		return false;
	}

	public void loadVerseView(int selectedChapter) {
		versesTask = new VerseTask();
		versesTask.execute(selectedChapter);
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			mScaleFactor *= detector.getScaleFactor();
			// Clamping to 0.1..5.0 keeps the stored size between 2 and 100; for example, 1.0
			// pinched by 1.5 stores 30, and the int cast truncates any fraction.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			Log.d("JYP", "After ScaleFactor" + String.valueOf(mScaleFactor));
			mDbManager.setFontSize(mVersesPageActivity,
					(int) (mScaleFactor * 20));

			mVersesCursorAdapter.notifyDataSetChanged();
			return true;
		}
	}

	public void moveToVerse() {
		int selectedVerseNumber = mDbManager.getSelectedVerseNumber();
		try {
			// Verse numbers start at 1 and rows at 0, so verse 5 selects row 4.
			mListView.setSelection(selectedVerseNumber - 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void notifyAdapter() {

		if (mVersesCursorAdapter != null) {
			mVersesCursorAdapter.notifyDataSetChanged();
			moveToVerse();
		}

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mUtil.log("CKB", "onPageScrollStateChanged : " + state);
		// Once a swipe settles, the verse resets to the default, a refresh is flagged, and this
		// fragment reloads the chapter from its own arguments.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mDbManager.setSelectedVerseNumber(mVersesPageActivity, Const.DEFAULT_VERSE_NUMBER);
			mVersesPageActivity.refreshNeeded = true;
			updateVerseView();
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Flags a refresh on every scroll callback, before the swipe settles.
		mVersesPageActivity.refreshNeeded = true;
		mUtil.log("CKB", "page scrolled : " + position + " offset: "
				+ positionOffset + " pixels: " + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		mDbManager.setSelectedChapter(mVersesPageActivity, position);
		// The verse number is reset only when no refresh is pending; the pager position is stored
		// directly as the chapter number.
		if (!mVersesPageActivity.refreshNeeded) {
			mDbManager.setSelectedVerseNumber(mVersesPageActivity, Const.DEFAULT_VERSE_NUMBER);
		}
		mVersesPageActivity.updateVerseTitle();
		mUtil.log("CKB", "page selected called : " + position
				+ " refresh: " + mVersesPageActivity.refreshNeeded);
		// Posting the position defers the lookup to the main thread's queue, so handleMessage
		// finds the selected page's fragment after this callback returns and refreshes it if its
		// view exists.
		handler.sendEmptyMessage(position);

	}

	public void loadNextOrPrevChapter(int nextChapter) {
		mUtil.log("CKB", "calling loadverse view for: "
				+ nextChapter);
		loadVerseView(nextChapter);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Look up the pager's fragment for the selected page by its
		// FragmentPagerAdapter tag
		ChapterFragment fragment = (ChapterFragment) getFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":"
						+ msg.what);

		if (fragment != null) {
			if (fragment.getView() != null) {
				fragment.notifyAdapter();
			}
		}
		return true;
	}
}
