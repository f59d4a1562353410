/*
 * Shows the verses of the book and chapter currently selected in DbManager, with a sliding drawer
 * whose grid switches between book, chapter and verse tabs. Each load runs as an AsyncTask that
 * reads the current selection from DbManager in the background; its onPostExecute stores the
 * cursor in a field and in cursorList, and binds an adapter. The selection setters must therefore
 * be called before a task starts. Touches on the verse list show a navigation bar through Handler
 * messages, and the bar hides itself after three seconds. A horizontal swipe slides the list out
 * and, when that animation ends, loads the next or previous chapter; a pinch rescales the verse
 * font size saved through DbManager.
 */
package org.lannovex.ckb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import org.lannovex.ckb.adapters.BooksListCursorAdapter;
import org.lannovex.ckb.adapters.ChaptersListSimpleAdapter;
import org.lannovex.ckb.adapters.VersesCursorAdapter;
import org.lannovex.ckb.adapters.VersesListSimpleAdapter;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

public class VersesActivity extends Activity implements Handler.Callback,  
  SlidingDrawer.OnDrawerCloseListener, 
  SlidingDrawer.OnDrawerOpenListener, 
  SlidingDrawer.OnDrawerScrollListener,
  View.OnClickListener, 
  View.OnTouchListener, 
  Animation.AnimationListener, 
  AbsListView.OnScrollListener {
	
	/**
	 * Message codes for handleMessage; they share one Handler with the tab state constants below
	 * but are only compared against Message.what, so the overlapping values do not collide.
	 */
	private static final int SHOW_NAVIGATION_CONTROL = 0;
	private static final int HIDE_NAVIGATION_CONTROL = 1;
	private static final int SLIDE_LEFT_IN_ANIMATION = 2;
	private static final int SLIDE_LEFT_OUT_ANIMATION = 3;
	private static final int SLIDE_RIGHT_IN_ANIMATION = 4;
	private static final int SLIDE_RIGHT_OUT_ANIMATION = 5;	
	/**
	 * Values of mTabState; the field starts at 0, which equals the books state, so the first
	 * loadTabBooks call does not reload and onCreate starts its own BooksListTask instead.
	 */
	private static final int TAB_BOOKS_FOCUSED_STATE = 0;
	private static final int TAB_CHAPTERS_FOCUSED_STATE = 1;
	private static final int TAB_VERSES_FOCUSED_STATE = 2;
	
	/**
	 * Pixel thresholds for onTouch: horizontal travel over 50 counts as a swipe only if vertical
	 * travel stays at or below 100.
	 */
	private static final int SWIPE_X_MIN_LIMIT = 50;
	private static final int SWIPE_Y_MIN_LIMIT = 100;
	
	DbManager mDbManager = DbManager.getInstance();
	/**
	 * Every cursor a task delivers is appended here so onPause and onDestroy can close it; entries
	 * are never removed.
	 */
	ArrayList<Cursor> cursorList = new ArrayList<Cursor>();
	
	/**
	 * Pinch zoom factor, kept so that factor times 20 equals the stored font size (font 20 gives
	 * 1.0).
	 */
	double mScaleFactor;
	Util mUtil = Util.getInstance();
	
	Button buttonOld;
	Button buttonNew;
	ImageView drawerHandle;
	LinearLayout oldNewLayout;
	SlidingDrawer mSlidingDrawer;
	GridView mGridView;
	TextView textViewTabBooksTitle;
	TextView textViewTabChaptersTitle;
	TextView textViewTabVersesTitle;
	TextView textViewCustomChapterTitle;
	TextView textViewCustomBookTitle;
	LinearLayout llLoading;
	ImageView bookmarkImageView; 
	ImageView prevImageView;
	ImageView searchImageView;
	Handler mHandler;
	RelativeLayout navigationRL;
	
	// tab state
	int mTabState;
	ListView mListView;
	
	// data cursors
	Cursor mVerseCursor;
	Cursor mBookListCursor;
	Cursor mChapterListCursor;
	Cursor mVerseListCursor;
	
	// animations
	Animation slideLeftInAnimation;
	Animation slideLeftOutAnimation;
	Animation slideRightInAnimation;
	Animation slideRightOutAnimation;
	Animation fadeInAnimation;
	Animation fadeOutAnimation;
	
	/// Adapters
	BooksListCursorAdapter mBooksListCursorAdapter;
	ChaptersListSimpleAdapter mChapterAdapter;
	VersesListSimpleAdapter mVersesAdapter;
	VersesCursorAdapter mVersesCursorAdapter;
	FrameLayout verseFrameLayout;
	
	/**
	 * Category string ("OLD" or "NEW") of the book list last loaded by BooksListTask.
	 */
	String mBookCat;
	// zoom controller
	ScaleGestureDetector mScaleDetector;	
	
	/**
	 * Touch coordinates from ACTION_DOWN and ACTION_UP, compared in onTouch to classify a swipe.
	 */
	float startX;
	float startY;
	float currX;
	float currY;
	
/** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.verses);
    
    textViewCustomBookTitle = (TextView) findViewById(R.id.textViewCustomBookTitle);
    textViewCustomChapterTitle = (TextView) findViewById(R.id.textViewCustomChapterNumber);
    llLoading = (LinearLayout)findViewById(R.id.llProgressBar);
    mListView = (ListView)findViewById(R.id.verses_list);
    mListView.setDivider(null);
    mListView.setDividerHeight(0);
    // While the adapter is empty, the loading layout is shown in place of the list.
    mListView.setEmptyView(llLoading);
    mListView.setOnTouchListener(this);
    mListView.setOnScrollListener(this);
    
    verseFrameLayout = (FrameLayout)findViewById(R.id.verseFrameLayout);
    
    mSlidingDrawer = (SlidingDrawer)findViewById(R.id.slidingDrawer);
    drawerHandle = (ImageView)findViewById(R.id.handle);
    mGridView = (GridView)findViewById(R.id.gridView);
    buttonOld = (Button)findViewById(R.id.buttonOld);
    buttonNew = (Button)findViewById(R.id.buttonNew);
    oldNewLayout = (LinearLayout)findViewById(R.id.oldnewlayout);
    navigationRL = (RelativeLayout)findViewById(R.id.navigationRL);
    
    prevImageView = (ImageView)findViewById(R.id.info);
    searchImageView = (ImageView)findViewById(R.id.search);
    bookmarkImageView = (ImageView)findViewById(R.id.bookmark_icon);
    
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
    
    textViewTabBooksTitle.setOnClickListener(this);
    textViewTabChaptersTitle.setOnClickListener(this);
    textViewTabVersesTitle.setOnClickListener(this);
    
    prevImageView.setOnClickListener(this);
    searchImageView.setOnClickListener(this);
    
    buttonOld.setOnClickListener(this);
    buttonNew.setOnClickListener(this);
    
    fadeInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
    fadeOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
    
    fadeInAnimation.setAnimationListener(this);
    fadeOutAnimation.setAnimationListener(this);
    
    slideLeftInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
    slideLeftOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
    slideRightInAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
    slideRightOutAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
    
    slideLeftInAnimation.setAnimationListener(this);
    slideLeftOutAnimation.setAnimationListener(this);
    slideRightInAnimation.setAnimationListener(this);
    slideRightOutAnimation.setAnimationListener(this);
    
    verseFrameLayout.setOnTouchListener(this);
    
    mScaleDetector = new ScaleGestureDetector(this, new ScaleListener());
    // Inverse of the *20 in ScaleListener; for example, a stored font size of 30 gives a factor of
    // 1.5.
    mScaleFactor = mDbManager.getFontSize() * 0.05;
    
    // Loads the book grid for the selected book's category right away, since loadTabBooks skips
    // loading while mTabState already equals the books state.
    new BooksListTask().execute();
    
    // Created last; touch and click handlers that post to mHandler are only reached after onCreate
    // returns.
    mHandler = new Handler(this);
    
  }
  
  @Override
  protected void onResume() {
  	// Reloads the verses on every resume, closing the drawer first, so changes made elsewhere,
  	// such as a selection made in SearchActivity, show up.
  	loadVerseView(true);
  	super.onResume();
  }  
  
  
  @Override
  protected void onPause() {
  	super.onPause();
  	// Closes tracked cursors that are no longer held by any of the four current cursor fields; the
  	// current ones stay open because their adapters may still read them.
  	Iterator<Cursor> itr = cursorList.iterator();
  	while(itr.hasNext()){
  		Cursor val = itr.next();
  		if((val != null) && (!val.equals(mVerseCursor)) && (!val.equals(mBookListCursor)) && (!val.equals(mChapterListCursor)) && (!val.equals(mVerseListCursor))) {
  			val.close();
  		}
  	}
  }
  
  @Override
  protected void onDestroy() {
  	super.onDestroy();
  	// Closes the current cursors, then every tracked one, including those already closed in
  	// onPause.
  	if(mVerseCursor != null) { mVerseCursor.close(); }
  	if(mBookListCursor != null) { mBookListCursor.close(); }
  	if(mChapterListCursor != null) { mChapterListCursor.close(); }
  	if(mVerseListCursor != null) { mVerseListCursor.close(); }
  	Iterator<Cursor> cListItr = cursorList.iterator();
  	while(cListItr.hasNext()) {
  		Cursor tmp = cListItr.next();
  		if(tmp != null) { tmp.close(); }
  	}
  }
  
  @Override
  public void onBackPressed() {
  	// When the drawer is open, Back closes it instead of leaving the activity.
  	if(mSlidingDrawer.isOpened()) {
  		 mSlidingDrawer.animateClose();
  	} else {
  		super.onBackPressed();
  	}
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
  	
  	return super.onCreateOptionsMenu(menu);
  }
  
  @Override
  public void onDrawerOpened() {
  	drawerHandle.setImageResource(R.drawable.handle_down_selector);
  	
  	try {
  		// Finds the selected book's position in its category list so the grid scrolls to it; the
  		// DbManager index is taken as 1-based, hence the minus one, and any failure is only
  		// printed.
  		String bookName = mDbManager.getSelectedBookName(this);
  		
  		int bookIndex = mDbManager.getBookIndexAccordingToCat(this, bookName) - 1;
  		
  		mGridView.smoothScrollToPosition(bookIndex);
  	} catch(Exception e) {
  		e.printStackTrace();
  	}
  }
  
  @Override
  public void onDrawerClosed() {
  	drawerHandle.setImageResource(R.drawable.handle_up_selector);
  }

  @Override
  public void onScrollStarted() {
  	// Any drag of the drawer handle switches to the books tab first, so the drawer opens showing
  	// books.
  	loadTabBooks();
  }

  @Override
  public void onScrollEnded() {
  }
  
  @Override
  public void onClick(View buttonClicked) {
  	if(buttonClicked == textViewTabBooksTitle) {
  		
  		loadTabBooks();
  		
  	} else if(buttonClicked == textViewTabChaptersTitle) {
  		
  		loadTabChapters();
  		
  	} else if(buttonClicked == textViewTabVersesTitle) {
  		
  		loadTabVerses();
  		
  	} else if(buttonClicked == buttonOld) {
  		
  		// An explicit category argument makes BooksListTask load that testament instead of the
  		// selected book's own.
  		new BooksListTask().execute("OLD");
  		
  	} else if(buttonClicked == buttonNew) {
  		
  		new BooksListTask().execute("NEW");
  		
  	} else if(buttonClicked == prevImageView) {
  		// Pressing a navigation icon re-sends SHOW, which pushes the auto-hide three seconds
  		// further out.
  		mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
  		loadPrevChapter();
  		
  	} else if(buttonClicked == searchImageView) {
  		mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
  		loadSearchActivity();
  	}
  }
  
  /**
   * Highlights only the tab matching mTabState with its focused background and black text, and
   * shows the other two as white on normal backgrounds.
   */
  private void updateTabState() {
  	switch(mTabState) {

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
	

	public void updateVerseView(String bookCat) {
		updateVerseTitle();
		updateBookCat(bookCat);
	}
	
	public void updateVerseTitle() {
		updateBookTitle();
		updateChapterTitle();
	}

	public void updateBookTitle() {
		textViewCustomBookTitle.setText(mDbManager.getSelectedBookName(this));
	}
	
	public void updateChapterTitle() {
		textViewCustomChapterTitle.setText(String.valueOf(mDbManager.getSelectedChapter()));
	}
	
	/**
	 * "OLD" shows only the button for switching to "NEW", and the reverse; null or any other value
	 * leaves the buttons as they are.
	 */
	private void updateBookCat(String bookCat) {
		if(bookCat !=  null) {
	  	if(bookCat.equalsIgnoreCase("OLD")) {
				oldNewLayout.setVisibility(View.VISIBLE);
				buttonOld.setVisibility(View.GONE);
				buttonNew.setVisibility(View.VISIBLE);
				
			} else if(bookCat.equalsIgnoreCase("NEW")) {
				oldNewLayout.setVisibility(View.VISIBLE);
				buttonOld.setVisibility(View.VISIBLE);
				buttonNew.setVisibility(View.GONE);
			}
		}
  }
	
	/**
	 * The category buttons apply only to the books tab, so the chapter and verse tabs hide them.
	 */
	private void hideBookCat() {
		oldNewLayout.setVisibility(View.GONE);
		buttonOld.setVisibility(View.GONE);
		buttonNew.setVisibility(View.GONE);
	}
	
	public void loadTabBooks() {
		// Only a change of tab starts a query and a progress dialog; clicking the focused tab just
		// repaints the tab backgrounds.
		if(mTabState != TAB_BOOKS_FOCUSED_STATE) {
  		mTabState = TAB_BOOKS_FOCUSED_STATE;
  		mUtil.showProgressDialog(this, getString(R.string.loading));
  		new BooksListTask().execute();
  	}
  	updateTabState();
	}
  /** Chapater Tab starts loading here ... **/
	public void loadTabChapters() {
		// Same guard as loadTabBooks; ChaptersListTask reads the selected book when it runs.
		if(mTabState != TAB_CHAPTERS_FOCUSED_STATE) {
			mTabState = TAB_CHAPTERS_FOCUSED_STATE;
			mUtil.showProgressDialog(this, getString(R.string.loading));
			new ChaptersListTask().execute();
		}
		updateTabState();
		hideBookCat();
	}
  /** Verses Tab starts loading here ... **/
	public void loadTabVerses() {
		// Same guard; VersesListTask reads the selected book and chapter when it runs.
		if(mTabState != TAB_VERSES_FOCUSED_STATE) {
		    mTabState = TAB_VERSES_FOCUSED_STATE;
		    mUtil.showProgressDialog(this, getString(R.string.loading));
		    new VersesListTask().execute();
		}
  	updateTabState();
  	hideBookCat();
	}
	
	
	public void loadPrevChapter() {
		// Stops at chapter 1; otherwise steps back one chapter, resets the verse to the default,
		// and reloads, so a swipe right on chapter 1 does nothing after the slide-out.
		int chapterNo = mDbManager.getSelectedChapter();
		
		if(chapterNo > 1) {
			mDbManager.setSelectedChapter(this, chapterNo - 1);
			mDbManager.setSelectedVerseNumber(this, Const.DEFAULT_VERSE_NUMBER);
			
			loadVerseView(true);
		}
	}
	
	public void loadNextChapter() {
		int chapterNo = mDbManager.getSelectedChapter();
		
		// Bounded by the chapter count of the selected book; for example, with 50 chapters,
		// chapter 50 stays put.
		if(chapterNo < mDbManager.getSelectedBookChapterCount()) {
			mDbManager.setSelectedChapter(this, chapterNo + 1);
			mDbManager.setSelectedVerseNumber(this, Const.DEFAULT_VERSE_NUMBER);
			
			loadVerseView(true);
		}
	}
	
	public void loadVerseView(boolean closeSlidingDrawer) {
		// Detaching the scroll listener while closing keeps this programmatic close from reaching
		// onScrollStarted, which would switch to the books tab and query again.
		if(closeSlidingDrawer && mSlidingDrawer.isOpened()) {
			mSlidingDrawer.setOnDrawerScrollListener(null);
			mSlidingDrawer.animateClose();
			mSlidingDrawer.setOnDrawerScrollListener(this);
		}
		new VerseTask().execute();
	}
	
	public void loadSearchActivity() {
		Intent i = new Intent(this, SearchActivity.class);
		startActivity(i);
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// The visibility change waits until the fade ends, so the fade-out stays visible until it
		// completes. A list slid out by a swipe comes back with the next or previous chapter.
		if(animation == fadeInAnimation) {
			navigationRL.setVisibility(View.VISIBLE);
		} else if(animation == fadeOutAnimation) {
			navigationRL.setVisibility(View.GONE);
		} else if(animation == slideLeftOutAnimation) {
			loadNextChapter();
		} else if(animation == slideRightOutAnimation) {
			loadPrevChapter();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}
		
	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what) {
		case SHOW_NAVIGATION_CONTROL:
			
			updateChaptersPrevNextIcons();
			
			// The fade-in runs only when the bar is hidden, so repeated touches do not restart it.
			if(navigationRL.getVisibility() != View.VISIBLE) {
				navigationRL.setVisibility(View.VISIBLE);
				navigationRL.startAnimation(fadeInAnimation);
			}
			
			// Drops any pending hide before scheduling a new one, so the bar stays up until three
			// seconds after the latest touch or click.
			mHandler.removeMessages(HIDE_NAVIGATION_CONTROL);
			mHandler.sendEmptyMessageDelayed(HIDE_NAVIGATION_CONTROL, 3000);
			break;
		case HIDE_NAVIGATION_CONTROL:
			// Visibility changes to GONE only in onAnimationEnd, once this fade finishes.
			navigationRL.startAnimation(fadeOutAnimation);
			
			break;
		case SLIDE_LEFT_OUT_ANIMATION:
			// The slide-out only animates the list; the chapter change follows in onAnimationEnd.
			mListView.startAnimation(slideLeftOutAnimation);
			break;
		case SLIDE_RIGHT_OUT_ANIMATION:
			mListView.startAnimation(slideRightOutAnimation);
			break;
		}
		// Returning false is harmless here, since the Handler has no handleMessage override of its
		// own to fall back to.
		return false;
	}
	
	private void updateChaptersPrevNextIcons() {
	}
	
	/** SWIPING CODE STARTS HERE */
	public boolean onTouch(View target, MotionEvent event) {
		// ACTION_DOWN records the start point, shows the navigation bar, and hides the scrollbar
		// until scrolling starts.
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
			startX = event.getX();
			startY = event.getY(); 
			mHandler.sendEmptyMessage(SHOW_NAVIGATION_CONTROL);
			mListView.setVerticalScrollBarEnabled(false);
			break;
		case MotionEvent.ACTION_UP:
			currX = event.getX();
			currY = event.getY();
			// For example, a down at (200,300) and an up at (120,340) travel dx 80 and dy 40,
			// which is a left swipe that loads the next chapter. An up at (120,450) has dy 150, so
			// it is treated as a diagonal drag and ignored.
			boolean isSwipingLeft = currX < startX;
			
			if (Math.abs(currX - startX) > SWIPE_X_MIN_LIMIT 
					&& Math.abs(currY - startY) > SWIPE_Y_MIN_LIMIT) {
				break;
			} else if(Math.abs(currX - startX) > SWIPE_X_MIN_LIMIT) {
				if (isSwipingLeft) {
		     mHandler.sendEmptyMessage(SLIDE_LEFT_OUT_ANIMATION);
				} else {
					mHandler.sendEmptyMessage(SLIDE_RIGHT_OUT_ANIMATION);
				}
				break;
			}
			break;
		default:
			break;
		}
	
		// Every event also goes to the scale detector, and returning false lets the list still
		// scroll normally.
		mScaleDetector.onTouchEvent(event);		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
	  return super.onTouchEvent(event);
	}
	/** SWIPING CODE ENDS HERE */
	
	public class BooksListTask extends AsyncTask<String, Void, Object[]> {
  
    @Override
    protected Object[] doInBackground(String... params) {
  	
  		// The category comes from the argument when one is given, otherwise from the selected
  		// book; it is returned with the cursor so onPostExecute can update the buttons.
  		String bookName = mDbManager.getSelectedBookName(VersesActivity.this);
  		mDbManager.getSelectedChapter();
  		
  		Object[] tmp = new Object[2];
  		
  		if(params != null && params.length > 0){
  			tmp[0] = params[0];
  		}else{
  			tmp[0] = mDbManager.getBookCat(VersesActivity.this, bookName);  			
  		}
  		tmp[1] = mDbManager.getBooksCursor(VersesActivity.this, (String)tmp[0]);
  		return tmp;
    }
    @Override
    protected void onPostExecute(Object[] cur) {
    	String catId = (String)cur[0];
    	mBookListCursor = (Cursor)cur[1];
      // Tracked for closing; the grid is then bound and the titles and category buttons refreshed
      // on the UI thread.
      cursorList.add(mBookListCursor);
      mUtil.dismissProgressDialog();
			mGridView.setAdapter(mBooksListCursorAdapter);
			mBookCat = catId;
			
			updateVerseView(catId);
			
			super.onPostExecute(cur);
    }
	}
  
  public class ChaptersListTask extends AsyncTask<Integer, Void, Cursor> {
  	
  	@Override
  	protected Cursor doInBackground(Integer... params) {
  		
  		String selectedBook = mDbManager.getSelectedBookName(VersesActivity.this);
  		return mDbManager.getChapterCursor(VersesActivity.this, selectedBook);
  	}
  	
  	@Override
  	protected void onPostExecute(Cursor cur) {
  		// Keeps the chapter cursor in its field so onPause leaves it open while the grid uses it.
  		mChapterListCursor = cur;
      cursorList.add(mChapterListCursor);
      
  		mUtil.dismissProgressDialog();
			mGridView.setAdapter(mChapterAdapter);
			
			updateChapterTitle();
			
			super.onPostExecute(cur);
  	}
  }
  
  public class VersesListTask extends AsyncTask<Integer, Void, Cursor> {
  	
  	@Override
  	protected Cursor doInBackground(Integer... params) {
  		
  		String selectedBook = mDbManager.getSelectedBookName(VersesActivity.this);
  		int chapterNo = mDbManager.getSelectedChapter();
  		
  		return mDbManager.getVersesListCount(VersesActivity.this,
  				selectedBook, chapterNo);
  	}
  	
  	@Override
  	protected void onPostExecute(Cursor cur) {
  		mUtil.dismissProgressDialog();
  		// Keeps the verse list cursor in its field so onPause leaves it open while the grid uses
  		// it.
  		mVerseListCursor = cur;
      cursorList.add(mVerseListCursor);
      
			mGridView.setAdapter(mVersesAdapter);
			
			super.onPostExecute(cur);
  	}
  	
  }
  
  public class VerseTask extends AsyncTask<Integer, Void, Cursor> {
  
  	@Override
  	protected Cursor doInBackground(Integer... params) {
  		String bookName = mDbManager.getSelectedBookName(VersesActivity.this);
  		int chapterNo = mDbManager.getSelectedChapter();
  		return mDbManager.getVerseCursor(VersesActivity.this, bookName, chapterNo);
  	}
  
  	@Override
  	protected void onPostExecute(Cursor cur) {
  		mUtil.dismissProgressDialog();
  		// Each load plays the slide-in on the list, which is also how a swiped-out list comes
  		// back.
  		mVerseCursor = cur;
      cursorList.add(mVerseCursor);
      
      mListView.setAdapter(mVersesCursorAdapter);
      mListView.startAnimation(slideLeftInAnimation);
			
			updateVerseTitle();
			
			// Scrolls to the stored verse; verse numbers are 1-based and list positions 0-based,
			// so verse 5 becomes position 4. Failures here are ignored so the list still shows.
			int verseNo = mDbManager.getSelectedVerseNumber();
			try {
				mUtil.log("CTB", "verse count: "+mVerseCursor.getCount());
				mListView.setSelection(verseNo - 1);
			} catch(Exception e) {
				
			}
			
			super.onPostExecute(cur);
  	}
  }
  
  /**
   *  ZOOM RELATED CODE STARTS HERE
   */
  
  /**
   * Pinch zoom: scales the verse font size.
   */
  private class ScaleListener 
        extends ScaleGestureDetector.SimpleOnScaleGestureListener {
      @Override
      public boolean onScale(ScaleGestureDetector detector) {
          // Factors multiply across scale events, so two events of 1.2 raise 1.0 to 1.44, which is
          // saved as font size 28 after the int cast.
          mScaleFactor *= detector.getScaleFactor();
          
          // Don't let the object get too small or too large.
          mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
          Log.d("JYP", "After ScaleFactor"+mScaleFactor);
          mDbManager.setFontSize(VersesActivity.this,(int)(mScaleFactor*20));          
          // Redraws the verse rows so they pick up the new font size.
          mVersesCursorAdapter.notifyDataSetChanged();
          return true;
      }
  }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Turns back on the scrollbar that onTouch hid on ACTION_DOWN once the list starts
		// scrolling.
		mListView.setVerticalScrollBarEnabled(true);
	}
	
	/**
   *  ZOOM RELATED CODE ENDS HERE
   */
}
