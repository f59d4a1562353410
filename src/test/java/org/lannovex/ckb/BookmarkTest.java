/*
 * Drives the bookmarks screen in Robolectric. Each test launches the reader through AppHost,
 * writes bookmarks straight through the DbManager singleton, and then opens the bookmarks activity
 * by following the intent that the reader's bookmark button started for a result. The first test
 * checks the rows, then hands the finished screen's result back to the reader with receiveResult
 * and checks where the reader lands. The second removes the only bookmark and checks the empty
 * state and the back button.
 */
package org.lannovex.ckb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.ckb.database.DbManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BookmarkTest {

	DbManager mDbManager = DbManager.getInstance();

	/** Bookmarks the given verse rows, then opens the bookmarks screen from the reader's button. */
	private Activity openBookmarks(VersesPageActivity reader, long... ids) {
		// Rows are written before the button is clicked, so the bookmarks screen finds them when
		// it builds its list. In the first test four ids give the four rows that it counts.
		for (long id : ids) {
			mDbManager.setBookMarkedVerseCursor(reader, id, 1);
		}
		reader.findViewById(R.id.bookmark_icon).performClick();
		// getNextStartedActivityForResult takes the reader's pending request off its shadow, and
		// AppHost.follow builds and sets up the activity that the request names.
		return AppHost.follow(shadowOf(reader).getNextStartedActivityForResult().intent).get();
	}

	@Test
	public void tappingABookmarkReturnsToTheReaderAtThatVerse() {
		VersesPageActivity reader = AppHost.launch();
		Activity bookmarks = openBookmarks(reader, 22, 3, 4, 5);
		ListView list = (ListView) bookmarks.findViewById(R.id.book_list);
		assertEquals(4, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("Utpot", AppHost.text(first, R.id.textBookmarkViewBookName));
		assertEquals("1", AppHost.text(first, R.id.textViewChapterNumber));
		assertEquals("2", AppHost.text(first, R.id.textViewVerseNumber));
		// A row can show a verse range such as "3-4" in place of a single number.
		assertEquals("3-4", AppHost.text(list.getChildAt(1), R.id.textViewVerseNumber));
		assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.textViewVerse).getVisibility());
		list.getChildAt(3).performClick();
		AppHost.idle();
		ShadowActivity shadow = shadowOf(bookmarks);
		assertEquals(true, bookmarks.isFinishing());
		// The first intent names the request that was started, so the reader's result handling can
		// match it. The result code and data come from the finished bookmarks screen's shadow.
		shadowOf(reader).receiveResult(new Intent(reader, BookmarkActivity.class), shadow.getResultCode(),
				shadow.getResultIntent());
		AppHost.idle();
		assertEquals("Matev", ((TextView) reader.findViewById(R.id.textViewCustomBookTitle)).getText().toString());
		assertEquals("2", ((TextView) reader.findViewById(R.id.textViewCustomChapterNumber)).getText().toString());
		assertEquals(1, AppHost.page(reader).getSelectedItemPosition());
	}

	@Test
	public void removingTheLastBookmarkShowsTheNoFavouritesText() {
		VersesPageActivity reader = AppHost.launch();
		Activity bookmarks = openBookmarks(reader, 3);
		ListView list = (ListView) bookmarks.findViewById(R.id.book_list);
		// The bookMark icon inside a row removes that bookmark, and the adapter count drops to
		// zero without the screen being reopened.
		list.getChildAt(0).findViewById(R.id.bookMark).performClick();
		AppHost.idle();
		assertEquals(0, list.getAdapter().getCount());
		// With no rows, the llProgressBar area is shown and holds the no_favourites text, so it
		// serves as the empty view and not only as a loading indicator.
		assertEquals(View.VISIBLE, bookmarks.findViewById(R.id.llProgressBar).getVisibility());
		assertEquals(bookmarks.getString(R.string.no_favourites), AppHost.text(bookmarks.getWindow().getDecorView(),
				R.id.empty_text));
		bookmarks.findViewById(R.id.back).performClick();
		assertEquals(true, bookmarks.isFinishing());
	}
}
