/*
 * Exercises SearchActivity: typed search by English book name with optional chapter and verse,
 * search of verse text when the app's keyboard is the default input method, voice search, the
 * prompts about enabling the keyboard, and DbManager's query building. keyboard() sets the host's
 * input settings before openSearch, because the checks made when search opens depend on them.
 * PickerShadow replaces InputMethodManager's picker so a test can see whether the picker was
 * requested.
 */
package org.lannovex.ckb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.ckb.data.BookVoiceData;
import org.lannovex.ckb.database.DbManager;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SearchTest.PickerShadow.class)
public class SearchTest {

	/** The host's input method picker, which only records that it was shown. */
	@Implements(InputMethodManager.class)
	public static class PickerShadow extends ShadowInputMethodManager {
		/**
		 * The flag is static because Robolectric creates the shadow itself; keyboard() clears it
		 * before each search screen is opened.
		 */
		static boolean sShown;

		@Implementation
		protected void showInputMethodPicker() {
			sShown = true;
		}
	}

	VersesPageActivity mReader;

	/** Sets the host's input settings: the app's keyboard enabled or not, default or not. */
	private static void keyboard(boolean enabled, boolean isDefault) {
		Context context = RuntimeEnvironment.getApplication();
		// The InputMethodInfo id is built from the package and class name. Putting it in
		// DEFAULT_INPUT_METHOD makes the app's keyboard the default, while "other/.Keyboard" is
		// any other id.
		InputMethodInfo info = new InputMethodInfo(context.getPackageName(),
				"org.lannovex.ckb.softkeyboard.SoftKeyboard", "EC Konkani", null);
		InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(manager).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info)
				: new ArrayList<InputMethodInfo>());
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
				isDefault ? info.getId() : "other/.Keyboard");
		PickerShadow.sShown = false;
	}

	private SearchActivity openSearch() {
		mReader = AppHost.launch();
		mReader.findViewById(R.id.search).performClick();
		return (SearchActivity) AppHost.follow(shadowOf(mReader).getNextStartedActivityForResult().intent).get();
	}

	private static ListView type(SearchActivity search, String text) {
		((EditText) search.findViewById(R.id.search_editText)).setText(text);
		// Setting the text alone runs the search; idling lets the results reach the list before it
		// is returned.
		AppHost.idle();
		return (ListView) search.findViewById(R.id.book_list);
	}

	private static String verse(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.textViewVerse))
				.getText().toString();
	}

	@Test
	public void englishBookNameListsItsVersesAndReturnsToTheReader() {
		keyboard(true, false);
		SearchActivity search = openSearch();
		// With no speech recogniser registered, the speech button is disabled. The voice test
		// registers one first.
		assertFalse(search.findViewById(R.id.speech).isEnabled());
		// Adding a chapter and then a verse narrows the result: 8 rows, then 5, then 1.
		assertEquals(8, type(search, "genesis").getAdapter().getCount());
		assertEquals(5, type(search, "genesis 1").getAdapter().getCount());
		ListView list = type(search, "genesis 1:3");
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(verse(list, 0).startsWith("Dev mhonnalo"));
		list.getAdapter().getView(0, null, list).performClick();
		AppHost.idle();
		assertTrue(search.isFinishing());
		// The key_refresh extra set to true is what makes the reader move to the chosen verse when
		// it receives the result.
		assertTrue(shadowOf(search).getResultIntent().getBooleanExtra("key_refresh", false));
		shadowOf(mReader).receiveResult(new Intent(mReader, SearchActivity.class), shadowOf(search).getResultCode(),
				shadowOf(search).getResultIntent());
		AppHost.idle();
		assertEquals("Utpot", ((TextView) mReader.findViewById(R.id.textViewCustomBookTitle)).getText().toString());
		// Verse 3 selects row 2 of its page, following the same rule of verse minus one as the
		// reader's verses tab.
		assertEquals(2, AppHost.page(mReader).getSelectedItemPosition());
	}

	@Test
	public void blankOrUnknownSearchShowsNoResult() {
		keyboard(true, false);
		SearchActivity search = openSearch();
		for (String text : new String[] { "exodus", "   ", "nothing", "genesis 2:1:3" }) {
			boolean found = type(search, text).getAdapter().getCount() > 0;
			// Only "exodus" may find rows; blank text, an unknown name and a reference with two
			// colons find none. The text is the assertion message, so a failure names it.
			assertEquals(text, text.equals("exodus"), found);
			// The llProgressBar area is visible exactly when the list is empty, and it shows the
			// no_result text.
			assertEquals(found ? View.GONE : View.VISIBLE, search.findViewById(R.id.llProgressBar).getVisibility());
		}
		assertEquals(search.getString(R.string.no_result),
				((TextView) search.findViewById(R.id.empty_text)).getText().toString());
	}

	@Test
	public void withTheAppKeyboardDefaultVerseTextIsSearchedWithItsVariants() {
		keyboard(true, true);
		SearchActivity search = openSearch();
		// When the app's keyboard is already the default, the picker is not requested, and the
		// field uses the typeface from getPrajaTypeFace.
		assertFalse(PickerShadow.sShown);
		assertEquals(DbManager.getInstance().getPrajaTypeFace(search),
				((EditText) search.findViewById(R.id.search_editText)).getTypeface());
		ListView list = type(search, "jivi\u201at");
		assertEquals(2, list.getAdapter().getCount());
		Spanned verse = (Spanned) ((TextView) list.getAdapter().getView(0, null, list)
				.findViewById(R.id.textViewVerse)).getText();
		assertEquals(1, verse.getSpans(0, verse.length(), BackgroundColorSpan.class).length);
		// Searching one spelling finds two verses, and the first of them contains the other
		// spelling with one highlight span. Searching the other spelling alone finds one verse, so
		// the first spelling's search includes its variant.
		assertTrue(verse.toString().contains("jivi\u201et"));
		assertEquals(1, type(search, "jivi\u201et").getAdapter().getCount());
		// Appending " 1" to the word leaves the count at 2.
		assertEquals(2, type(search, "jivi\u201at 1").getAdapter().getCount());
	}

	@Test
	public void voiceSearchListsTheSpokenVerses() {
		keyboard(true, false);
		ResolveInfo recogniser = new ResolveInfo();
		recogniser.activityInfo = new ActivityInfo();
		recogniser.activityInfo.packageName = "host.speech";
		recogniser.activityInfo.name = "host.speech.Recogniser";
		// Any activity resolving ACTION_RECOGNIZE_SPEECH enables the speech button; these package
		// and class names exist only in the test.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recogniser);
		SearchActivity search = openSearch();
		search.findViewById(R.id.speech).performClick();
		Intent asked = shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
		Intent heard = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<String>(Arrays.asList("Genesis one three")));
		// Spoken number words give chapter 1, verse 3: the same single verse as the typed "genesis
		// 1:3". A toast names the book that was recognised.
		shadowOf(search).receiveResult(asked, Activity.RESULT_OK, heard);
		AppHost.idle();
		ListView list = (ListView) search.findViewById(R.id.book_list);
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(verse(list, 0).startsWith("Dev mhonnalo"));
		assertEquals("Showing result for: Genesis", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchAsksToEnableTheKeyboardOrShowsThePicker() {
		keyboard(false, false);
		SearchActivity search = openSearch();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		// With the keyboard not enabled, the alert's positive button opens the system input method
		// settings and the picker stays unrequested.
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(search).getNextStartedActivity().getAction());
		assertFalse(PickerShadow.sShown);
		keyboard(true, false);
		openSearch();
		// Once the keyboard is enabled but not the default, opening search shows the picker.
		assertTrue(PickerShadow.sShown);
	}

	@Test
	public void searchTextSplitsIntoWordChapterAndVerse() throws Exception {
		keyboard(true, false);
		SearchActivity search = openSearch();
		// processSearchString is private, so it is reached by reflection. It returns the word,
		// chapter and verse, with "-1" for a missing number.
		Method split = SearchActivity.class.getDeclaredMethod("processSearchString", String.class);
		split.setAccessible(true);
		String dummy = search.getString(R.string.dummy_unsearchable);
		// Outer spaces are trimmed, and spaces around the colon are accepted.
		assertArrayEquals(new String[] { "song of songs", "3", "16" }, (String[]) split.invoke(search, " song of songs 3 : 16 "));
		assertArrayEquals(new String[] { "john", "3", "-1" }, (String[]) split.invoke(search, "john 3"));
		assertArrayEquals(new String[] { "john", "-1", "-1" }, (String[]) split.invoke(search, "john"));
		// A trailing word that is not a number stays part of the word, with no chapter.
		assertArrayEquals(new String[] { "john x", "-1", "-1" }, (String[]) split.invoke(search, "john x"));
		// Without a space before the number, ":3" is dropped and no chapter is taken.
		assertArrayEquals(new String[] { "john", "-1", "-1" }, (String[]) split.invoke(search, "john:3"));
		// Two colons replace the word with the dummy_unsearchable string, which matches nothing,
		// as the blank-search test shows for "genesis 2:1:3".
		assertArrayEquals(new String[] { dummy, "-1", "-1" }, (String[]) split.invoke(search, "john 1:2:3"));
	}

	@Test
	public void voiceQueryLeavesOutChapterAndVerseWhenNoneIsGiven() {
		AppHost.prepare();
		Context context = RuntimeEnvironment.getApplication();
		DbManager db = DbManager.getInstance();
		db.init(context);
		BookVoiceData book = new BookVoiceData();
		book.engBookName = "genesis";
		// With only a book name given, the query returns 9 rows for genesis.
		Cursor cursor = db.getVoiceVerseCursor(context, new ArrayList<BookVoiceData>(Arrays.asList(book)));
		assertEquals(9, cursor.getCount());
		cursor.close();
		BookVoiceData other = new BookVoiceData();
		other.engBookName = "exodus";
		other.chapter = 2;
		other.verse = 3;
		// The same book object is reused, now with chapter 1, beside a second book that has
		// chapter 2 and verse 3.
		book.chapter = 1;
		cursor = db.getVoiceVerseCursor(context, new ArrayList<BookVoiceData>(Arrays.asList(book, other)));
		// Genesis or Exodus, chapter 1 or 2, verse 3.
		assertEquals(4, cursor.getCount());
		cursor.close();
	}

	@Test
	public void wordWithoutAVariantCharacterIsSearchedAsItIs() {
		AppHost.prepare();
		DbManager db = DbManager.getInstance();
		db.init(RuntimeEnvironment.getApplication());
		// The replacement table is set by hand, so "dev" maps to an empty value. Its only
		// parameter is then the word wrapped in % signs, giving a single LIKE clause.
		db.setCommonCharKeyList(new java.util.HashMap<String, String>());
		db.getCommonCharKeyList().put("dev", "");
		// processCommonChars must run before getCommonParams and processLikeStatement, which read
		// what it built.
		db.processCommonChars("dev");
		assertArrayEquals(new String[] { "%dev%" }, db.getCommonParams());
		assertEquals("( Verse LIKE ?  ) ", db.processLikeStatement());
	}
}
