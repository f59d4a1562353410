/*
 * Exercises the reader screen: the starting position, chapter paging, the book, chapter and verse
 * tabs, bookmarks by double tap, font size by zoom buttons and pinch, background music, and the
 * values DbManager stores and restores. Most tests launch through AppHost, act on views, call
 * AppHost.idle so queued work finishes, and then read views or DbManager. The later tests call
 * AppHost.prepare and DbManager.init directly, either to seed stored values before launch or to
 * query DbManager with no screen at all.
 */
package org.lannovex.ckb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ZoomControls;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Util;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	DbManager mDbManager = DbManager.getInstance();

	/**
	 * Searching from the decor view finds ids anywhere in the window, not just in one fragment.
	 */
	private static String text(android.app.Activity activity, int id) {
		return AppHost.text(activity.getWindow().getDecorView(), id);
	}

	/** The text of each verse row the reader's current page shows. */
	private static String verses(VersesPageActivity reader) {
		ListView list = AppHost.page(reader);
		ListAdapter adapter = list.getAdapter();
		StringBuilder builder = new StringBuilder();
		// Each row is built afresh with a null convertView, so rows off screen are read too. Each
		// row ends with a newline, so startsWith checks test the first verse alone.
		for (int i = 0; i < adapter.getCount(); i++) {
			builder.append(AppHost.text(adapter.getView(i, null, list), R.id.textViewVerse)).append('\n');
		}
		return builder.toString();
	}

	/**
	 * One gridView serves the books, chapters and verses tabs; it lists whatever the selected tab
	 * or the last pick shows.
	 */
	private static View gridRow(VersesPageActivity reader, int position) {
		GridView grid = (GridView) reader.findViewById(R.id.gridView);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void startOpensTheStoredChapter() {
		VersesPageActivity reader = AppHost.launch();
		assertEquals("Utpot", text(reader, R.id.textViewCustomBookTitle));
		assertEquals("1", text(reader, R.id.textViewCustomChapterNumber));
		String shown = verses(reader);
		assertTrue(shown, shown.startsWith("Suruvatek Devan sorg"));
		View first = AppHost.page(reader).getAdapter().getView(0, null, AppHost.page(reader));
		assertEquals("Sonvsarachi Rochna", AppHost.text(first, R.id.textViewHeading));
	}

	@Test
	public void swipingMovesToTheNextAndPreviousChapter() {
		VersesPageActivity reader = AppHost.launch();
		ViewPager pager = (ViewPager) reader.findViewById(R.id.viewPager);
		// Pager item 2 shows chapter "2", and item 0 gives selected chapter 0 with the
		// introduction text. The pager index therefore equals the chapter number, with 0 as the
		// book's introduction.
		pager.setCurrentItem(2);
		AppHost.idle();
		assertEquals("2", text(reader, R.id.textViewCustomChapterNumber));
		assertTrue(verses(reader).startsWith("Oxem sorg"));
		pager.setCurrentItem(0);
		AppHost.idle();
		assertEquals(0, mDbManager.getSelectedChapter());
		assertTrue(verses(reader).startsWith("Utpot pustokachi prostavna"));
	}

	@Test
	public void booksTabSwitchesTestamentAndPicksABook() {
		VersesPageActivity reader = AppHost.launch();
		assertEquals("Utp", AppHost.text(gridRow(reader, 0), R.id.textViewBookName));
		// The starting grid lists two books; buttonNew switches to a list whose first entry is
		// "Mat".
		assertEquals(2, ((GridView) reader.findViewById(R.id.gridView)).getAdapter().getCount());
		reader.findViewById(R.id.buttonNew).performClick();
		AppHost.idle();
		View matthew = gridRow(reader, 0);
		assertEquals("Mat", AppHost.text(matthew, R.id.textViewBookName));
		matthew.performClick();
		AppHost.idle();
		assertEquals("Matev", text(reader, R.id.textViewCustomBookTitle));
		// Picking a book opens chapter 1 rather than the introduction, while the grid then shows
		// chapters, with row 0 as the intro.
		assertEquals(1, mDbManager.getSelectedChapter());
		assertEquals(getString(R.string.intro), AppHost.text(gridRow(reader, 0), R.id.textViewChapterNumber));
		assertTrue(verses(reader).startsWith("Jezu Kristachi vonxavoll"));
	}

	@Test
	public void chaptersTabShowsThePickedChapter() {
		VersesPageActivity reader = AppHost.launch();
		reader.findViewById(R.id.textViewTabChaptersTitle).performClick();
		AppHost.idle();
		assertEquals(getString(R.string.intro), AppHost.text(gridRow(reader, 0), R.id.textViewChapterNumber));
		gridRow(reader, 2).performClick();
		AppHost.idle();
		assertEquals("2", text(reader, R.id.textViewCustomChapterNumber));
		assertTrue(verses(reader).startsWith("Oxem sorg"));
	}

	@Test
	public void versesTabScrollsThePageToTheVerse() {
		VersesPageActivity reader = AppHost.launch();
		reader.findViewById(R.id.textViewTabVersesTitle).performClick();
		AppHost.idle();
		gridRow(reader, 4).performClick();
		AppHost.idle();
		assertEquals(5, mDbManager.getSelectedVerseNumber());
		// Grid position 4 selects verse number 5, and the page's selected row is also 4. Verse v
		// is therefore row v - 1, for both the grid and the list.
		assertEquals(4, AppHost.page(reader).getSelectedItemPosition());
	}

	@Test
	public void doubleTapBookmarksAVerseAndItsIconRemovesIt() {
		VersesPageActivity reader = AppHost.launch();
		ListView list = AppHost.page(reader);
		View row = list.getChildAt(1);
		long now = SystemClock.uptimeMillis();
		// The test sends two ACTION_DOWN events at the same instant to one row and expects exactly
		// one bookmark afterwards.
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		row.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		AppHost.idle();
		assertEquals(1, favourites());
		// A freshly built row shows the stored bookmark. The icon's tag holds the drawable
		// resource it displays, which lets the test tell the selected state apart.
		row = list.getAdapter().getView(1, null, list);
		ImageView icon = (ImageView) row.findViewById(R.id.bookMark);
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(R.drawable.selected, icon.getTag());
		icon.performClick();
		AppHost.idle();
		assertEquals(0, favourites());
	}

	private int favourites() {
		Cursor cursor = mDbManager.getBookMarkedVerseCursor(RuntimeEnvironment.getApplication());
		int count = cursor.getCount();
		// The cursor is closed here, so counting leaves no open cursor on the shared database.
		cursor.close();
		return count;
	}

	@Test
	public void zoomChangesAndStoresTheFontSize() {
		VersesPageActivity reader = AppHost.launch();
		ZoomControls zoom = (ZoomControls) reader.findViewById(R.id.zoom_control);
		// Child 1 of ZoomControls is zoom in and child 0 is zoom out. Traced: 18 + 1 = 19 is
		// stored as "19", and two steps out give 17.
		zoom.getChildAt(1).performClick();
		AppHost.idle();
		assertEquals(19, mDbManager.getFontSize());
		assertEquals("19", mDbManager.getDbKeyValue(reader, "font_size"));
		zoom.getChildAt(0).performClick();
		zoom.getChildAt(0).performClick();
		AppHost.idle();
		assertEquals("17", mDbManager.getDbKeyValue(reader, "font_size"));
		ListView list = AppHost.page(reader);
		TextView verse = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textViewVerse);
		// The verse text is sized in scaled pixels: 17 times the display's scaledDensity, within
		// 0.01.
		assertEquals(17 * reader.getResources().getDisplayMetrics().scaledDensity, verse.getTextSize(), 0.01);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void verseNumberWidthScalesLikeItsText() {
		VersesPageActivity reader = AppHost.launch();
		ListView list = AppHost.page(reader);
		TextView number = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.textViewVerseNumber);
		// Under xhdpi the verse number's maximum width must be at least its text size in pixels,
		// so a width fixed without density scaling would fail.
		assertTrue(number.getMaxWidth() >= number.getTextSize());
	}

	@Test
	public void pinchOnThePageChangesTheFontSize() {
		VersesPageActivity reader = AppHost.launch();
		AppHost.pinch(AppHost.page(reader));
		assertTrue(mDbManager.getFontSize() > 18);
		assertEquals(String.valueOf(mDbManager.getFontSize()), mDbManager.getDbKeyValue(reader, "font_size"));
	}

	@Test
	public void zoomStopsAtItsLimits() {
		AppHost.prepare();
		Context context = RuntimeEnvironment.getApplication();
		// init opens the database before setDbKeyValue writes to it, and prepare first clears
		// DbManager's static handles so init starts from the file.
		mDbManager.init(context);
		mDbManager.setDbKeyValue(context, "font_size", "99");
		VersesPageActivity reader = AppHost.launch();
		ZoomControls zoom = (ZoomControls) reader.findViewById(R.id.zoom_control);
		zoom.getChildAt(1).performClick();
		AppHost.idle();
		// A stored size of 99 is left unchanged by zoom in.
		assertEquals(99, mDbManager.getFontSize());
	}

	@Test
	public void musicButtonPlaysAndPausesAndStopsInTheBackground() {
		VersesPageActivity reader = AppHost.launch();
		ImageView music = (ImageView) reader.findViewById(R.id.music);
		music.performClick();
		assertTrue(Util.mediaPlayer.isPlaying());
		// getCreatedFromResId reports which drawable resource the button shows: music while
		// playing and music_not_selected while paused.
		assertEquals(R.drawable.music, shadowOf(music.getDrawable()).getCreatedFromResId());
		music.performClick();
		assertFalse(Util.mediaPlayer.isPlaying());
		assertEquals(R.drawable.music_not_selected, shadowOf(music.getDrawable()).getCreatedFromResId());
		music.performClick();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
				reader.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		// A single process for the app's package with IMPORTANCE_CACHED makes the app appear to be
		// in the background. onPause is then expected to release the player and leave
		// Util.mediaPlayer null.
		shadowOf((ActivityManager) reader.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
				Collections.singletonList(process));
		reader.onPause();
		assertEquals(null, Util.mediaPlayer);
		reader.onDestroy();
	}

	@Test
	public void chosenPlaceIsRestoredAtTheNextStart() {
		VersesPageActivity reader = AppHost.launch();
		reader.findViewById(R.id.buttonNew).performClick();
		AppHost.idle();
		gridRow(reader, 0).performClick();
		AppHost.idle();
		((ViewPager) reader.findViewById(R.id.viewPager)).setCurrentItem(2);
		((ZoomControls) reader.findViewById(R.id.zoom_control)).getChildAt(1).performClick();
		AppHost.idle();
		// The second launch runs prepare again, which drops DbManager's open database. Book,
		// chapter and font size must therefore come from the stored values, not from memory.
		reader = AppHost.launch();
		assertEquals("Matev", text(reader, R.id.textViewCustomBookTitle));
		assertEquals("2", text(reader, R.id.textViewCustomChapterNumber));
		assertEquals(19, mDbManager.getFontSize());
		assertTrue(verses(reader).startsWith("Jezu Betlehemant"));
	}

	@Test
	public void startCopiesTheDatabaseAgainWhenItsVersionChanged() {
		AppHost.prepare();
		Context context = RuntimeEnvironment.getApplication();
		mDbManager.init(context);
		// The stored size of 30 is a marker: after launch the size is 18, which shows the database
		// file was replaced rather than kept.
		mDbManager.setDbKeyValue(context, "font_size", "30");
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("konkani_bible.db.png").getPath(),
				null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		// Setting the file's user version to 0 makes it differ from the version 1 that the
		// launched app leaves on the file, as asserted below.
		db.setVersion(0);
		db.close();
		VersesPageActivity reader = AppHost.launch();
		assertEquals(18, mDbManager.getFontSize());
		assertTrue(verses(reader).startsWith("Suruvatek Devan sorg"));
		db = SQLiteDatabase.openDatabase(context.getDatabasePath("konkani_bible.db.png").getPath(), null,
				SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		assertEquals(1, db.getVersion());
		assertEquals("ok", DatabaseUtils.stringForQuery(db, "PRAGMA integrity_check", null));
		db.close();
	}

	@Test
	public void storedValuesFallBackWhenMissingOrInvalid() {
		AppHost.prepare();
		Context context = RuntimeEnvironment.getApplication();
		mDbManager.init(context);
		mDbManager.setDbKeyValue(context, "selected_book", "Nothing");
		mDbManager.setDbKeyValue(context, "selected_chapter", "-4");
		mDbManager.setDbKeyValue(context, "font_size", "big");
		// Stored values are read by init, so it runs again after they are written. Traced: an
		// unknown book gives a chapter count of -1, "-4" gives chapter 0, and "big" gives size 12.
		mDbManager.init(context);
		assertEquals(0, mDbManager.getSelectedChapter());
		assertEquals(12, mDbManager.getFontSize());
		assertEquals(-1, mDbManager.getSelectedBookChapterCount());
		// A non-numeric chapter also falls back to 0, not only a negative one.
		mDbManager.setDbKeyValue(context, "selected_chapter", "one");
		mDbManager.init(context);
		assertEquals(0, mDbManager.getSelectedChapter());
	}

	@Test
	public void unknownBooksHaveNoChaptersAndIndexZero() {
		AppHost.prepare();
		Context context = RuntimeEnvironment.getApplication();
		mDbManager.init(context);
		assertEquals(-1, mDbManager.getChapterCount(context, "Nothing"));
		// An unknown book gets index 0, while "Matev" is at index 1 within its category.
		assertEquals(0, mDbManager.getBookIndexAccordingToCat(context, "Nothing"));
		assertEquals(1, mDbManager.getBookIndexAccordingToCat(context, "Matev"));
		assertNotNull(mDbManager.getBookCat(context, "Matev"));
	}

	private static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
