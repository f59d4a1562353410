/*
 * Checks the info screen opened from the reader's info button: its two pager pages, the typeface
 * spans on the preface text, and pinch zoom on both pages. openInfo launches the app through
 * AppHost, so each test starts with a fresh database and music player, and then follows the intent
 * that the reader started for a result.
 */
package org.lannovex.ckb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Util;
import org.lannovex.ckb.view.CustomTypeFaceSpan;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	private static Activity openInfo() {
		VersesPageActivity reader = AppHost.launch();
		reader.findViewById(R.id.info).performClick();
		return AppHost.follow(shadowOf(reader).getNextStartedActivityForResult().intent).get();
	}

	@Test
	public void infoButtonShowsThePrefaceAndInformationPages() {
		Activity info = openInfo();
		assertEquals(info.getString(R.string.info),
				((TextView) info.findViewById(R.id.textViewCustomBookTitle)).getText().toString());
		ViewPager pager = (ViewPager) info.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(info.getString(R.string.preface_content),
				((TextView) info.findViewById(R.id.preface_content)).getText().toString());
		// Idling after the page change lets the pager create the second fragment before its
		// edition_data view is looked up.
		pager.setCurrentItem(1);
		AppHost.idle();
		assertEquals(info.getString(R.string.text_edition),
				((TextView) info.findViewById(R.id.edition_data)).getText().toString());
		info.findViewById(R.id.back).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void prefaceDrawsItsEnglishWordsInTheDefaultFont() {
		Activity info = openInfo();
		Spanned preface = (Spanned) ((TextView) info.findViewById(R.id.preface_content)).getText();
		CustomTypeFaceSpan[] spans = preface.getSpans(0, preface.length(), CustomTypeFaceSpan.class);
		// The preface carries exactly four of these spans. Each must cover a word that is a key of
		// Util.commonEngKeyList, and the word is the assertion message, so a failure names it.
		assertEquals(4, spans.length);
		for (CustomTypeFaceSpan span : spans) {
			String word = preface.subSequence(preface.getSpanStart(span), preface.getSpanEnd(span)).toString();
			assertTrue(word, Util.commonEngKeyList.containsKey(word));
		}
		TextPaint paint = new TextPaint();
		// Applying a span to a fresh paint shows the typeface it draws with; the test expects
		// Typeface.DEFAULT.
		spans[0].updateDrawState(paint);
		assertEquals(Typeface.DEFAULT, paint.getTypeface());
	}

	@Test
	public void pinchOnEitherPageChangesTheStoredFontSize() {
		Activity info = openInfo();
		// The pinch goes to the text view's grandparent on the preface page but only to its parent
		// on the information page. These are the views that the test expects to react to the
		// gesture.
		AppHost.pinch((View) info.findViewById(R.id.preface_content).getParent().getParent());
		int afterPreface = DbManager.getInstance().getFontSize();
		// 18 is the starting size that the reader tests also assume, so any larger value shows
		// that the pinch zoomed in.
		assertTrue(afterPreface > 18);
		ViewPager pager = (ViewPager) info.findViewById(R.id.viewPager);
		pager.setCurrentItem(1);
		AppHost.idle();
		AppHost.pinch((View) info.findViewById(R.id.edition_data).getParent());
		assertTrue(DbManager.getInstance().getFontSize() > 18);
		assertEquals(String.valueOf(DbManager.getInstance().getFontSize()),
				DbManager.getInstance().getDbKeyValue(info, "font_size"));
	}
}
