/*
 * Shows the selected book's chapters as swipeable pages in a ViewPager, with a sliding drawer
 * whose grid switches among a books list, a chapter list and a verse list. Each list or page set
 * is loaded by an AsyncTask that queries DbManager off the UI thread. Its onPostExecute then
 * checks closedAfterDestroy, dismisses the progress dialog, keeps the cursor in a field and in
 * cursorList, and binds a fresh adapter. The selected book, chapter and font size are read from
 * DbManager each time a task or title update runs, so this class holds no copy of the selection. A
 * navigation overlay and zoom controls are shown and hidden through Handler messages and two
 * shared fade animations, and onDestroy closes every cursor kept.
 */
package org.lannovex.ckb;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.SlidingDrawer.OnDrawerScrollListener;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.ArrayList;

import org.lannovex.ckb.adapters.BooksListCursorAdapter;
import org.lannovex.ckb.adapters.ChapterFragment;
import org.lannovex.ckb.adapters.ChapterPageAdapter;
import org.lannovex.ckb.adapters.ChaptersListSimpleAdapter;
import org.lannovex.ckb.adapters.VersesListSimpleAdapter;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

/**
 * The activity is its own listener for the drawer, clicks, touches, animations and handler
 * messages, so each callback tells its sources apart by comparing the view or animation with these
 * fields.
 */
public class VersesPageActivity extends FragmentActivity implements Callback, OnDrawerCloseListener,
		OnDrawerOpenListener, OnDrawerScrollListener, OnClickListener, OnTouchListener, AnimationListener {

	/**
	 * Values of mTabState. Because an int field starts at 0, the books tab counts as focused from
	 * the start, so a first loadTabBooks only restyles the tabs; onCreate starts the first
	 * BooksListTask itself.
	 */
	private static final int TAB_BOOKS_FOCUSED_STATE = 0;
	private static final int TAB_CHAPTERS_FOCUSED_STATE = 1;
	private static final int TAB_VERSES_FOCUSED_STATE = 2;

	SlidingDrawer mSlidingDrawer;
	ImageView drawerHandle;
	ImageView infoImageView;
	GridView mGridView;
	TextView textViewTabBooksTitle;
	TextView textViewTabChaptersTitle;
	TextView textViewTabVersesTitle;
	LinearLayout oldNewLayout;
	Button buttonOld;
	Button buttonNew;
	DbManager mDbManager = DbManager.getInstance();
	Util mUtil = Util.getInstance();

	Cursor mVerseCursor;
	BooksListCursorAdapter mBooksListCursorAdapter;
	ChaptersListSimpleAdapter mChapterAdapter;
	Cursor mBookListCursor;
	Cursor mChapterListCursor;
	Cursor mVerseListCursor;
	VersesListSimpleAdapter mVersesAdapter;
	Cursor mPageCursor;

	RelativeLayout navigationRL;
	Animation fadeOutAnimation;
	Animation fadeInAnimation;
	ImageView bookmarkImageView;

	/**
	 * Every cursor a task delivers is appended here, and this class only appends, so the list also
	 * keeps cursors later replaced in the fields below; onPause closes those stale ones and
	 * onDestroy closes all of them.
	 */
	ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
	ArrayList<String> voiceSearchResult = new ArrayList<String>();

	ZoomControls mZoomControl;

	public ChapterPageAdapter mChapterFragmentPagerAdapter;

	int mTabState;
	private ViewPager mViewPager;
	TextView textViewCustomBookTitle;
	TextView textViewCustomChapterTitle;
	ImageView searchImageView;

	Handler mHandler;

	/**
	 * Handler message codes: SHOW fades the overlay in and schedules HIDE after 3000 ms, HIDE
	 * fades it out, and HIDE_NAVIGATION_CONTROL_IMD hides only the zoom control at once, without
	 * animation.
	 */
	private static final int SHOW_NAVIGATION_CONTROL = 0;
	private static final int HIDE_NAVIGATION_CONTROL = 1;
	private static final int HIDE_NAVIGATION_CONTROL_IMD = 2;

	FrameLayout verseFrameLayout;

	/**
	 * Cached from DbManager in onResume; the zoom listeners keep it between Const.MIN_ZOOM and
	 * Const.MAX_ZOOM and write each change back.
	 */
	int nFontSize;
	String mBookCat;

	/**
	 * Records the Const.KEY_REFRESH flag from the last result intent, or false when that intent
	 * was null.
	 */
	public boolean refreshNeeded = true;

	/** Set in onDestroy: a task that finishes later closes its cursor instead of keeping it. */
	boolean mDestroyed;

	/** Closes a task's late cursor and returns true once onDestroy has run. */
	boolean closedAfterDestroy(Cursor cursor) {
		if (mDestroyed && cursor != null) {
			cursor.close();
		}
		return mDestroyed;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pages);

		textViewCustomBookTitle = (TextView) findViewById(R.id.textViewCustomBookTitle);
		textViewCustomChapterTitle = (TextView) findViewById(R.id.textViewCustomChapterNumber);

		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		verseFrameLayout = (FrameLayout) findViewById(R.id.verseFrameLayout);

		mSlidingDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		drawerHandle = (ImageView) findViewById(R.id.handle);

		mGridView = (GridView) findViewById(R.id.gridView);
		buttonOld = (Button) findViewById(R.id.buttonOld);
		buttonNew = (Button) findViewById(R.id.buttonNew);
		oldNewLayout = (LinearLayout) findViewById(R.id.oldnewlayout);

		navigationRL = (RelativeLayout) findViewById(R.id.navigationRL);

		infoImageView = (ImageView) findViewById(R.id.info);
		searchImageView = (ImageView) findViewById(R.id.search);
		// The music icon is kept in a static field of Util, so other code using Util sees the icon
		// of the most recently created instance of this activity.
		Util.musicImageView = (ImageView) findViewById(R.id.music);
		bookmarkImageView = (ImageView) findViewById(R.id.bookmark_icon);

		mSlidingDrawer.setOnDrawerCloseListener(this);
		mSlidingDrawer.setOnDrawerOpenListener(this);
		mSlidingDrawer.setOnDrawerScrollListener(this);

		textViewTabBooksTitle = (TextView) findViewById(R.id.textViewTabBooksTitle);
		textViewTabChaptersTitle = (TextView) findViewById(R.id.textViewTabChaptersTitle);
		textViewTabVersesTitle = (TextView) findViewById(R.id.textViewTabVersesTitle);
		textViewTabBooksTitle.setTypeface(mDbManager.getPrajaTypeFace(this));
		textViewTabChaptersTitle.setTypeface(mDbManager.getPrajaTypeFace(this));
		textViewTabVersesTitle.setTypeface(mDbManager.getPrajaTypeFace(this));
		textViewCustomBookTitle.setTypeface(mDbManager.getPrajaTypeFace(this));
		textViewCustomChapterTitle.setTypeface(mDbManager.getPrajaZeroTypeFace(this));
		textViewTabBooksTitle.setOnClickListener(this);
		textViewTabChaptersTitle.setOnClickListener(this);
		textViewTabVersesTitle.setOnClickListener(this);
		searchImageView.setOnClickListener(this);
		infoImageView.setOnClickListener(this);
		Util.musicImageView.setOnClickListener(this);
		bookmarkImageView.setOnClickListener(this);
		buttonOld.setOnClickListener(this);
		buttonNew.setOnClickListener(this);

		// Both animations are shared by the overlay and the zoom control, and onAnimationEnd
		// decides which visibility to set by checking which of the two has ended.
		fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);

		fadeInAnimation.setAnimationListener(this);
		fadeOutAnimation.setAnimationListener(this);

		verseFrameLayout.setOnTouchListener(this);

		mZoomControl = (ZoomControls) findViewById(R.id.zoom_control);
		mZoomControl.setOnZoomInClickListener(new ZoomInListener());
		mZoomControl.setOnZoomOutClickListener(new ZoomOutListener());
		// The zoom control starts hidden and is only revealed by SHOW_NAVIGATION_CONTROL on
		// devices without multitouch.
		mZoomControl.setVisibility(View.GONE);

		// With no argument, the task takes the category of the currently selected book.
		new BooksListTask().execute();

		mHandler = new Handler(this);
		new ChaptersPageTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that a font size changed while another activity was in front
		// is picked up before the next zoom step.
		nFontSize = mDbManager.getFontSize();
		Util.initMusicPlayer(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mUtil.log("CKB", "RequestCode: " + requestCode + " ResultCode: " + resultCode + " intent: " + data);
		// A null result means nothing changed. With extras, the pages are reloaded whatever
		// KEY_REFRESH holds. With an intent but no extras, neither refreshNeeded nor the pages
		// change.
		if (data == null) {
			refreshNeeded = false;
		} else {
			Bundle bundle = data.getExtras();
			if (bundle != null) {
				refreshNeeded = bundle.getBoolean(Const.KEY_REFRESH);
				new ChaptersPageTask().execute();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the zoom control at once so it is not left visible behind another screen.
		mHandler.sendEmptyMessage(HIDE_NAVIGATION_CONTROL_IMD);
		// Closes only cursors that no current field refers to, because the adapters still read the
		// current ones after the activity resumes.
		for (Cursor c : cursorList) {
			if (c != null) {
				if (!c.equals(mVerseCursor) && !c.equals(mBookListCursor) && !c.equals(mChapterListCursor)
						&& !c.equals(mVerseListCursor) && !c.equals(mPageCursor)) {
					c.close();
				}
			}
		}
		Util.checkToStopMusicPlayer(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before the loop so that tasks still running close their results through
		// closedAfterDestroy instead of keeping them.
		mDestroyed = true;
		if (mVerseCursor != null) {
			mVerseCursor.close();
		}
		if (mBookListCursor != null) {
			mBookListCursor.close();
		}
		if (mChapterListCursor != null) {
			mChapterListCursor.close();
		}
		if (mVerseListCursor != null) {
			mVerseListCursor.close();
		}
		if (mPageCursor != null) {
			mPageCursor.close();
		}
		for (Cursor c : cursorList) {
			if (c != null) {
				c.close();
			}
		}
		Util.checkToStopMusicPlayer(this);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only a closed drawer lets the activity finish.
		if (mSlidingDrawer.isOpened()) {
			mSlidingDrawer.animateClose();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDrawerOpened() {
		drawerHandle.setImageResource(R.drawable.handle_down_selector);
		try {
			// The selected book's index within its category, minus one, is used as the grid
			// position. An exception from the lookup is printed and leaves the grid where it was.
			int scrollPosition = mDbManager.getBookIndexAccordingToCat(this, mDbManager.getSelectedBookName(this)) - 1;
			mGridView.smoothScrollToPosition(scrollPosition);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDrawerClosed() {
		drawerHandle.setImageResource(R.drawable.handle_up_selector);
	}

	@Override
	public void onScrollEnded() {
	}

	@Override
	public void onScrollStarted() {
		// Starting to drag the drawer always switches the grid to the books tab; loadChapterPages
		// and moveToVerses detach this listener while they close the drawer, so that animateClose
		// does not run it.
		loadTabBooks();
	}

	@Override
	public void onClick(View v) {
		if (v == textViewTabBooksTitle) {
			loadTabBooks();
		} else if (v == textViewTabChaptersTitle) {
			loadTabChapters();
		} else if (v == textViewTabVersesTitle) {
			loadTabVerses();
		} else if (v == buttonOld) {
			// An explicit category overrides the selected book's category, so these buttons list
			// the other testament without changing the selection.
			new BooksListTask().execute("OLD");
		} else if (v == buttonNew) {
			new BooksListTask().execute("NEW");
		} else if (v == infoImageView) {
			// Each overlay click shows the overlay again and restarts its three-second hide timer
			// before acting.
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			loadInfoActivity();
		} else if (v == searchImageView) {
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			loadSearchActivity();
		} else if (v == Util.musicImageView) {
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			// Toggles playback, and the icon follows the new state: the not-selected icon when
			// paused, the music icon when playing.
			if (Util.mediaPlayer.isPlaying()) {
				Util.mediaPlayer.pause();
				Util.musicImageView.setImageDrawable(getResources().getDrawable(R.drawable.music_not_selected));
			} else {
				Util.mediaPlayer.start();
				Util.musicImageView.setImageDrawable(getResources().getDrawable(R.drawable.music));
			}
		} else if (v == bookmarkImageView) {
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			loadBookmarkActivity();
		}
	}

	/**
	 * Styles the focused tab with its focused selector and black text and the other two with plain
	 * selectors and white text; an unknown state leaves them as they are.
	 */
	private void updateTabState() {
		switch (mTabState) {
		case TAB_BOOKS_FOCUSED_STATE:
			textViewTabBooksTitle.setBackgroundResource(R.drawable.tab_books_focused_selector);
			textViewTabChaptersTitle.setBackgroundResource(R.drawable.tab_chapters_selector);
			textViewTabVersesTitle.setBackgroundResource(R.drawable.tab_verses_selector);

			textViewTabBooksTitle.setTextColor(Color.BLACK);
			textViewTabChaptersTitle.setTextColor(Color.WHITE);
			textViewTabVersesTitle.setTextColor(Color.WHITE);
			break;
		case TAB_CHAPTERS_FOCUSED_STATE:
			textViewTabBooksTitle.setBackgroundResource(R.drawable.tab_books_selector);
			textViewTabChaptersTitle.setBackgroundResource(R.drawable.tab_chapters_focused_selector);
			textViewTabVersesTitle.setBackgroundResource(R.drawable.tab_verses_selector);

			textViewTabBooksTitle.setTextColor(Color.WHITE);
			textViewTabChaptersTitle.setTextColor(Color.BLACK);
			textViewTabVersesTitle.setTextColor(Color.WHITE);
			break;
		case TAB_VERSES_FOCUSED_STATE:
			textViewTabBooksTitle.setBackgroundResource(R.drawable.tab_books_selector);
			textViewTabChaptersTitle.setBackgroundResource(R.drawable.tab_chapters_selector);
			textViewTabVersesTitle.setBackgroundResource(R.drawable.tab_verses_focused_selector);

			textViewTabBooksTitle.setTextColor(Color.WHITE);
			textViewTabChaptersTitle.setTextColor(Color.WHITE);
			textViewTabVersesTitle.setTextColor(Color.BLACK);
			break;
		default:
			break;
		}
	}

	/**
	 * Ignores its parameters; the book and chapter are read from DbManager when the task runs, not
	 * when it is created.
	 */
	public class VersesListTask extends AsyncTask<Integer, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... params) {
			String bookName = mDbManager.getSelectedBookName(VersesPageActivity.this);
			int chapterNo = mDbManager.getSelectedChapter();
			return mDbManager.getVersesListCount(VersesPageActivity.this, bookName, chapterNo);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// Runs before any view or dialog is touched, because after onDestroy the views must
			// not be updated and the cursor would otherwise be kept.
			if (closedAfterDestroy(result)) {
				return;
			}
			mUtil.dismissProgressDialog();
			// Kept in cursorList as well, so onPause can close it once a later task replaces
			// mVerseListCursor.
			cursorList.add(result);
			mVerseListCursor = result;
			mVersesAdapter = new VersesListSimpleAdapter(VersesPageActivity.this, R.layout.verse, mVerseListCursor,
					new String[] { "VerseNo", "Verse" }, new int[] { R.id.textViewVerseNumber, R.id.textViewVerse });
			mGridView.setAdapter(mVersesAdapter);
			super.onPostExecute(result);
		}
	}

	public class ChaptersListTask extends AsyncTask<Integer, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Integer... book) {
			String bookName = mDbManager.getSelectedBookName(VersesPageActivity.this);
			return mDbManager.getChapterCursor(VersesPageActivity.this, bookName);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if (closedAfterDestroy(result)) {
				return;
			}
			mUtil.dismissProgressDialog();
			cursorList.add(result);
			mChapterListCursor = result;
			mChapterAdapter = new ChaptersListSimpleAdapter(VersesPageActivity.this, R.layout.chapter,
					mChapterListCursor, new String[] { "ChapterNo" }, new int[] { R.id.textViewChapterNumber });
			mGridView.setAdapter(mChapterAdapter);
			// Shows the chapter number again, since the chapter list is now the visible grid.
			updateChapterTitle();
			super.onPostExecute(result);
		}
	}

	public class BooksListTask extends AsyncTask<String, Void, Object[]> {

		@Override
		protected Object[] doInBackground(String... params) {
			String bookName = mDbManager.getSelectedBookName(VersesPageActivity.this);
			mDbManager.getSelectedChapter();

			Object[] output = new Object[2];
			// Example: execute("NEW") gives output[0] = "NEW", while execute() gives the category
			// of the selected book; output[1] is the books cursor for that category.
			if (params != null && params.length > 0) {
				output[0] = params[0];
			} else {
				output[0] = mDbManager.getBookCat(VersesPageActivity.this, bookName);
			}
			output[1] = mDbManager.getBooksCursor(VersesPageActivity.this, (String) output[0]);
			return output;
		}

		@Override
		protected void onPostExecute(Object[] result) {
			// The cursor sits in slot 1; slot 0 holds the category string.
			if (closedAfterDestroy((Cursor) result[1])) {
				return;
			}
			String bookCat = (String) result[0];
			mBookListCursor = (Cursor) result[1];
			cursorList.add(mBookListCursor);
			mUtil.dismissProgressDialog();
			mBooksListCursorAdapter = new BooksListCursorAdapter(VersesPageActivity.this, R.layout.book,
					mBookListCursor, new String[] { "Chapters", "BookNameEng", "shortBookNameKonkani",
							"BookNameKonkani" }, new int[] { R.id.textViewChapterCount, R.id.textViewEngName,
							R.id.textViewBookName, R.id.textViewLongBookName });
			mGridView.setAdapter(mBooksListCursorAdapter);
			mBookCat = bookCat;
			// Refreshes the book and chapter titles and shows the button for the opposite
			// category.
			updateVerseView(bookCat);
			super.onPostExecute(result);
		}
	}

	public class ChaptersPageTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			String bookName = mDbManager.getSelectedBookName(VersesPageActivity.this);
			return mDbManager.getChapterCursor(VersesPageActivity.this, bookName);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			super.onPostExecute(result);
			if (closedAfterDestroy(result)) {
				return;
			}
			mUtil.dismissProgressDialog();
			mPageCursor = result;
			cursorList.add(result);
			// Each run builds a new adapter over the new cursor, replacing all pages. The pager
			// then opens the page whose index equals the selected chapter, so chapter 3 opens page
			// 3.
			mChapterFragmentPagerAdapter = new ChapterPageAdapter(getSupportFragmentManager(), mViewPager,
					ChapterFragment.class, result);
			mViewPager.setAdapter(mChapterFragmentPagerAdapter);
			mViewPager.setCurrentItem(mDbManager.getSelectedChapter());
		}
	}

	public void updateVerseView(String bookCat) {
		updateVerseTitle();
		updateBookCat(bookCat);
	}

	public void updateVerseTitle() {
		updateBookTitle();
		updateChapterTitle();
	}

	public void updateBookTitle() {
		textViewCustomBookTitle.setText(mDbManager.getSelectedBookName(VersesPageActivity.this));
	}

	public void updateChapterTitle() {
		int ch = mDbManager.getSelectedChapter();
		// Chapter 0 hides the number label, though its text is still set to "0".
		if (ch == 0) {
			textViewCustomChapterTitle.setVisibility(View.INVISIBLE);
		} else {
			textViewCustomChapterTitle.setVisibility(View.VISIBLE);
		}
		textViewCustomChapterTitle.setText(String.valueOf(ch));
	}

	private void updateBookCat(String bookCat) {
		if (bookCat != null) {
			// OLD shows only the NEW button and NEW shows only the OLD button. Any other value, or
			// null, leaves the three views as they were.
			if (bookCat.equalsIgnoreCase("OLD")) {
				oldNewLayout.setVisibility(View.VISIBLE);
				buttonOld.setVisibility(View.GONE);
				buttonNew.setVisibility(View.VISIBLE);
			} else if (bookCat.equalsIgnoreCase("NEW")) {
				oldNewLayout.setVisibility(View.VISIBLE);
				buttonOld.setVisibility(View.VISIBLE);
				buttonNew.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Used by the chapters and verses tabs, where switching testament does not apply.
	 */
	private void hideBookCat() {
		oldNewLayout.setVisibility(View.GONE);
		buttonOld.setVisibility(View.GONE);
		buttonNew.setVisibility(View.GONE);
	}

	public void loadTabBooks() {
		// A task starts only when the tab actually changes; a repeat click just restyles the tabs.
		// The OLD/NEW buttons come back through BooksListTask's updateVerseView.
		if (mTabState != TAB_BOOKS_FOCUSED_STATE) {
			mTabState = TAB_BOOKS_FOCUSED_STATE;
			mUtil.showProgressDialog(this, getString(R.string.loading));
			new BooksListTask().execute();
		}
		updateTabState();
	}

	public void loadTabChapters() {
		if (mTabState != TAB_CHAPTERS_FOCUSED_STATE) {
			mTabState = TAB_CHAPTERS_FOCUSED_STATE;
			mUtil.showProgressDialog(this, getString(R.string.loading));
			new ChaptersListTask().execute();
		}
		updateTabState();
		hideBookCat();
	}

	public void loadTabVerses() {
		if (mTabState != TAB_VERSES_FOCUSED_STATE) {
			mTabState = TAB_VERSES_FOCUSED_STATE;
			mUtil.showProgressDialog(this, getString(R.string.loading));
			new VersesListTask().execute();
		}
		updateTabState();
		hideBookCat();
	}

	public void loadChapterPages(boolean drawerControl) {
		// The scroll listener is removed only during animateClose, so the close does not switch
		// the grid to the books tab.
		if (drawerControl && mSlidingDrawer.isOpened()) {
			mSlidingDrawer.setOnDrawerScrollListener(null);
			mSlidingDrawer.animateClose();
			mSlidingDrawer.setOnDrawerScrollListener(this);
		}
		new ChaptersPageTask().execute();
	}

	public void moveToChapterPages() {
		// Jumps straight to the selected chapter's page without a smooth scroll.
		mViewPager.setCurrentItem(mDbManager.getSelectedChapter(), false);
	}

	public void moveToVerses(boolean drawerControl) {
		if (drawerControl && mSlidingDrawer.isOpened()) {
			mSlidingDrawer.setOnDrawerScrollListener(null);
			mSlidingDrawer.animateClose();
			mSlidingDrawer.setOnDrawerScrollListener(this);
		}

		// Look up the pager's fragment for the selected chapter by its generated tag
		ChapterFragment fragment = (ChapterFragment) getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewPager + ":" + mDbManager.getSelectedChapter());
		// The fragment is missing, or has no view, when the pager has not created that page or has
		// already torn it down; nothing is refreshed then.
		if (fragment != null && fragment.getView() != null) {
			fragment.notifyAdapter();
		}
	}

	private class ZoomInListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// At the limit the click does nothing at all, not even re-show the overlay. Otherwise
			// the new size is saved before reloadFragment so the page reads it.
			if (nFontSize < Const.MAX_ZOOM) {
				nFontSize++;
				mDbManager.setFontSize(VersesPageActivity.this, nFontSize);
				reloadFragment();
				mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			}
		}
	}

	private class ZoomOutListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (nFontSize > Const.MIN_ZOOM) {
				nFontSize--;
				mDbManager.setFontSize(VersesPageActivity.this, nFontSize);
				reloadFragment();
				mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			}
		}
	}

	/**
	 * Repositions the current page with moveToVerse before notifyAdapter redraws its text at the
	 * new size.
	 */
	private void reloadFragment() {
		ChapterFragment fragment = (ChapterFragment) getSupportFragmentManager().findFragmentByTag(
				"android:switcher:" + R.id.viewPager + ":" + mDbManager.getSelectedChapter());
		if (fragment != null && fragment.getView() != null) {
			fragment.moveToVerse();
			fragment.notifyAdapter();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_NAVIGATION_CONTROL:
			// The fade-in starts only when the overlay is hidden, so repeated taps do not restart
			// it.
			if (navigationRL.getVisibility() != View.VISIBLE) {
				navigationRL.setVisibility(View.VISIBLE);
				navigationRL.startAnimation(fadeInAnimation);
			}
			if (!Util.hasMultitouch(this)) {
				if (mZoomControl.getVisibility() != View.VISIBLE) {
					mZoomControl.setVisibility(View.VISIBLE);
					mZoomControl.startAnimation(fadeInAnimation);
				}
			}
			// Dropping any pending hide makes the timer restart: taps at 0 s and 2 s hide the
			// overlay at 5 s, not at 3 s.
			mHandler.removeMessages(HIDE_NAVIGATION_CONTROL);
			mHandler.sendEmptyMessageDelayed(HIDE_NAVIGATION_CONTROL, 3000);
			break;
		case HIDE_NAVIGATION_CONTROL:
			// Only the fade-out starts here; the views become GONE in onAnimationEnd.
			navigationRL.startAnimation(fadeOutAnimation);
			if (!Util.hasMultitouch(this)) {
				mZoomControl.startAnimation(fadeOutAnimation);
			}
			break;
		case HIDE_NAVIGATION_CONTROL_IMD:
			if (!Util.hasMultitouch(this)) {
				mZoomControl.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		// Returning false lets Handler fall back to its own handleMessage, which does nothing for
		// a plain Handler.
		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The end of a fade animation does not change visibility, so it is set here: VISIBLE after
		// fade-in and GONE after fade-out, so the hidden overlay stops taking touches.
		if (animation == fadeInAnimation) {
			navigationRL.setVisibility(View.VISIBLE);
			if (!Util.hasMultitouch(this)) {
				mZoomControl.setVisibility(View.VISIBLE);
			}
		} else if (animation == fadeOutAnimation) {
			navigationRL.setVisibility(View.GONE);
			if (!Util.hasMultitouch(this)) {
				mZoomControl.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only ACTION_DOWN shows the overlay. Returning false leaves the touch to the frame's own
		// handling, so scrolling and paging still work.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(ev);
	}

	/**
	 * Has the same effect as a tap on the verse area: shows the overlay and restarts the hide
	 * timer.
	 */
	public void showNavigationControl() {
		mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
	}

	public void loadInfoActivity() {
		Intent intent = new Intent(this, InfoActivity.class);
		// All three activities use request code 1; onActivityResult ignores the code and acts only
		// on the returned extras.
		startActivityForResult(intent, 1);
	}

	public void loadSearchActivity() {
		Intent intent = new Intent(this, SearchActivity.class);
		startActivityForResult(intent, 1);
	}

	public void loadBookmarkActivity() {
		Intent intent = new Intent(this, BookmarkActivity.class);
		startActivityForResult(intent, 1);
	}
}
