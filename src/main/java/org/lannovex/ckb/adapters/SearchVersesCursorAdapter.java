/*
 * Binds each search result row from the cursor's Verse, BookNameKonkani, ChapterNo, VerseNo and
 * AltVerse columns, and on a tap hands the chosen place back to the verse reader. getView inflates
 * or reuses a row, sets typefaces once per inflation and text sizes on every call, then defers to
 * the superclass, whose bindView fills the mapped columns and overlays highlights from the search
 * word, chapter and verse held by SearchActivity. The tap listener writes book, chapter and verse
 * into the shared DbManager and looks up the chapter count on a worker thread. It then sets a
 * refresh result and finishes the activity on the UI thread.
 */
package org.lannovex.ckb.adapters;

import java.util.Set;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.ckb.R;
import org.lannovex.ckb.SearchActivity;
import org.lannovex.ckb.data.VerseViewHolder;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

/**
 * Adapter for search results: binds each verse row, highlights matches while the Konkani typeface is
 * set, and on click stores the chosen book, chapter and verse, then finishes the search activity.
 */
public class SearchVersesCursorAdapter extends SimpleCursorAdapter implements Filterable {

	/**
	 * Owning search screen: it supplies the search terms and the typeface flag, and it is finished
	 * after a tap.
	 */
	SearchActivity mActivity;
	LayoutInflater layoutInflater;
	/**
	 * Shared singleton holding typefaces, font size and the selected book, chapter and verse.
	 */
	DbManager mDbManager = DbManager.getInstance();

	public SearchVersesCursorAdapter(SearchActivity context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		mActivity = context;
		layoutInflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * These overrides only delegate to SimpleCursorAdapter and change nothing.
	 */
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public Object getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public Filter getFilter() {
		return super.getFilter();
	}

	@Override
	public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
		return super.runQueryOnBackgroundThread(constraint);
	}

	@Override
	public void changeCursor(Cursor cursor) {
		// The superclass swaps in the new cursor and closes the old one before the list is shown.
		super.changeCursor(cursor);
		// remove progress indicator and show list
		mActivity.setSearchProgressBar(true);
	}

	/**
	 * The holder kept in the row's tag means the findViewById lookups and typeface assignments run
	 * only when a row is first inflated. Sizes are applied on every call, so a changed font size
	 * also reaches recycled rows.
	 */
	public View getView(int position, View view, ViewGroup parent) {

		// This fresh holder is discarded in favour of the tagged one whenever a recycled row is
		// passed in.
		VerseViewHolder verseHolder = new VerseViewHolder();
		if (view == null) {
			view = layoutInflater.inflate(R.layout.search_verse, null);
			verseHolder.textViewBookName = (TextView) view.findViewById(R.id.textViewBookName);
			verseHolder.textViewChapterNumber = (TextView) view
					.findViewById(R.id.textViewChapterNumber);
			verseHolder.textViewColon = (TextView) view.findViewById(R.id.textViewColon);
			verseHolder.textViewVerseNumber = (TextView) view.findViewById(R.id.textViewVerseNumber);
			verseHolder.textViewVerse = (TextView) view.findViewById(R.id.textViewVerse);
			verseHolder.textViewAltVerse = (TextView) view.findViewById(R.id.textViewAltVerse);

			verseHolder.textViewBookName.setTypeface(mDbManager
					.getPrajaBoldTypeFace(mActivity));
			verseHolder.textViewChapterNumber.setTypeface(mDbManager
					.getPrajaBoldZeroTypeFace(mActivity));
			verseHolder.textViewColon.setTypeface(mDbManager
					.getPrajaBoldZeroTypeFace(mActivity));
			verseHolder.textViewVerseNumber.setTypeface(mDbManager
					.getPrajaBoldZeroTypeFace(mActivity));
			verseHolder.textViewVerse.setTypeface(mDbManager.getPrajaTypeFace(mActivity));
			verseHolder.textViewAltVerse.setTypeface(mDbManager.getPrajaTypeFace(mActivity));

			view.setTag(verseHolder);
		} else {
			verseHolder = (VerseViewHolder) view.getTag();
		}

		// Sizes are offsets from the base size: with 16, the book name gets 22, the chapter, colon
		// and verse number 18, and the verse text 16. The alternative verse view keeps its layout
		// size.
		int fontSize = mDbManager.getFontSize();

		verseHolder.textViewBookName.setTextSize(fontSize + 6);
		verseHolder.textViewChapterNumber.setTextSize(fontSize + 2);
		verseHolder.textViewColon.setTextSize(fontSize + 2);
		verseHolder.textViewVerseNumber.setTextSize(fontSize + 2);
		verseHolder.textViewVerse.setTextSize(fontSize);
		// setting view ends

		return super.getView(position, view, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// The superclass copies the mapped columns into their views first. The highlight steps
		// below replace that text with spanned copies, so they must come after it.
		super.bindView(view, context, cursor);

		// A null value in any of these columns skips the highlight or display step that uses it.
		String verseText = cursor.getString(cursor.getColumnIndex("Verse"));
		String bookName = cursor
				.getString(cursor.getColumnIndex("BookNameKonkani"));
		String chapterNo = cursor.getString(cursor
				.getColumnIndex("ChapterNo"));
		String verseNo = cursor.getString(cursor.getColumnIndex("VerseNo"));
		String altVerse = cursor.getString(cursor.getColumnIndex("AltVerse"));

		TextView textViewVerse = (TextView) view.findViewById(R.id.textViewVerse);
		TextView textViewBookName = (TextView) view.findViewById(R.id.textViewBookName);
		TextView textViewChapterNumber = (TextView) view.findViewById(R.id.textViewChapterNumber);
		TextView textViewColon = (TextView) view.findViewById(R.id.textViewColon);
		TextView textViewVerseNumber = (TextView) view.findViewById(R.id.textViewVerseNumber);

		// highlight search matches only when the Konkani typeface is set
		if (mActivity.isKonkaniTypefaceSet()) {
			// Any of these three may be null, which turns off only that particular highlight.
			String searchWord = mActivity.getSearchWord();
			String searchChapter = mActivity.getSearchChapter();
			String searchVerse = mActivity.getSearchVerse();
			// highlight Konkani words
			if ((verseText != null) && (searchWord != null)) {
				Spannable spannableVerseText = new SpannableString(verseText);
				try {
					// For each key of the shared common-character map found in the verse, the span
					// starts at the key's first occurrence and runs for the length of the search
					// word. Example: a key at index 12 with a 4-character search word marks
					// characters 12 to 15. If the end passes the end of the text, setSpan throws
					// and the catch logs it, leaving the text as set so far.
					Set<String> keys = mDbManager.getCommonCharKeyList().keySet();
					for (String key : keys) {
						int index = verseText.indexOf(key);
						if (index != -1) {
							spannableVerseText.setSpan(new BackgroundColorSpan(Color.YELLOW),
									index, index + searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							textViewVerse.setText(spannableVerseText);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// highlight Konkani words if there is a match in book names
			if ((bookName != null) && (searchWord != null)) {
				Spannable spannableBookName = new SpannableString(bookName);
				// Only the first occurrence is marked, in green; matches in the verse text are
				// yellow.
				int index = bookName.indexOf(searchWord);
				if (index != -1) {
					spannableBookName.setSpan(new BackgroundColorSpan(Color.GREEN), index, index
							+ searchWord.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textViewBookName.setText(spannableBookName);

				}
			}

			// highlight matching chapter number
			if ((chapterNo != null) && (searchChapter != null)) {
				Spannable spannableChapterName = new SpannableString(chapterNo);
				// This is a substring match, not equality: a search chapter of 1 also marks the 1
				// in chapter 12 or 21.
				int index = chapterNo.indexOf(searchChapter);
				if (index != -1) {
					spannableChapterName.setSpan(new BackgroundColorSpan(Color.GREEN), index, index
							+ searchChapter.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textViewChapterNumber.setText(spannableChapterName);

				}
			}

			// highlight matching verse number
			if ((verseNo != null) && (searchVerse != null)) {
				Spannable spannableVerseNumber = new SpannableString(verseNo);
				// Same substring rule as the chapter: searching for verse 3 also marks part of
				// verse 13.
				int index = verseNo.indexOf(searchVerse);
				if (index != -1) {
					spannableVerseNumber.setSpan(new BackgroundColorSpan(Color.GREEN), index, index
							+ searchVerse.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					textViewVerseNumber.setText(spannableVerseNumber);

				}
			}
		}

		// Set only in the single-row case below, then passed to the click listener, which steps
		// the selected verse back by one.
		boolean hasAltVerse = false;
		if ((verseText != null) && (verseText.length() > 0)) {
			textViewVerse.setVisibility(View.VISIBLE);
			textViewBookName.setVisibility(View.VISIBLE);
			textViewChapterNumber.setVisibility(View.VISIBLE);
			textViewColon.setVisibility(View.VISIBLE);
			textViewVerseNumber.setVisibility(View.VISIBLE);

			// Moves the cursor forward to peek at the following row.
			checkNextVerseEmpty(cursor, textViewVerseNumber, verseNo);

		} else {
			Util.getInstance().log("CTB", "cursor count: " + cursor.getCount());
			// An empty verse that is the only result shows its AltVerse text instead. Empty verses
			// among several results are hidden entirely.
			if (cursor.getCount() == 1) {
				hasAltVerse = true;
				textViewVerse.setText(altVerse);
				textViewVerse.setVisibility(View.VISIBLE);
				textViewBookName.setVisibility(View.VISIBLE);
				textViewChapterNumber.setVisibility(View.VISIBLE);
				textViewColon.setVisibility(View.VISIBLE);
				textViewVerseNumber.setVisibility(View.VISIBLE);
			} else {
				textViewVerse.setVisibility(View.GONE);
				textViewBookName.setVisibility(View.GONE);
				textViewChapterNumber.setVisibility(View.GONE);
				textViewColon.setVisibility(View.GONE);
				textViewVerseNumber.setVisibility(View.GONE);
			}
		}

		// A new listener is made on every bind and captures this row's values, so a recycled view
		// never keeps an earlier row's target.
		view.setOnClickListener(new SearchVerseClickListener(bookName, chapterNo, verseNo,
				hasAltVerse));
	}

	/**
	 * If the next row's Verse is null or empty, the number is shown as a range: verse 5 followed
	 * by an empty verse reads 5-6. A non-numeric verse number stays at the -1 fallback and leaves
	 * the text unchanged. When a next row exists, the cursor is left on it.
	 */
	private void checkNextVerseEmpty(Cursor cur, TextView textViewVerseNumber, String verseNo) {
		if (cur.moveToNext()) {
			String verseText = cur.getString(cur.getColumnIndex("Verse"));
			if (verseText == null || verseText.length() <= 0) {
				int verseNumber = -1;
				try {
					verseNumber = Integer.parseInt(verseNo);
				} catch (Exception e) {
				}
				if (-1 != verseNumber) {
					// show a range like "5-6" when the next verse is merged into this one
					StringBuilder builder = new StringBuilder();
					// The post-increment appends the old value, then the range end one higher.
					builder.append(verseNumber++);
					builder.append("-");
					builder.append(verseNumber);
					textViewVerseNumber.setText(builder.toString());
				}
			}
		}
	}

	/**
	 * Holds one row's book, chapter and verse as strings, captured at bind time.
	 */
	private class SearchVerseClickListener implements View.OnClickListener {
		String book;
		String chapter;
		String verseNumber;
		boolean emptyVerse;

		public SearchVerseClickListener(String book, String chapter, String verseNumber,
				boolean verseEmpty) {
			this.book = book;
			this.chapter = chapter;
			this.verseNumber = verseNumber;
			this.emptyVerse = verseEmpty;
		}

		@Override
		public void onClick(View v) {
			// Zero is the fallback stored when a value fails to parse.
			int chapterNo = 0, verseNo = 0;
			mDbManager.setSelectedBookName(mActivity, book);

			try {
				// A null or non-numeric chapter throws NumberFormatException here, and the catch
				// stores the fallback 0 instead.
				chapterNo = Integer.parseInt(chapter);
				mDbManager.setSelectedChapter(mActivity, chapterNo);
			} catch (Exception e) {
				mDbManager.setSelectedChapter(mActivity, chapterNo);
				e.printStackTrace();
			}

			try {
				verseNo = Integer.parseInt(verseNumber);
				if(emptyVerse){
					// An alternative-text row points one verse earlier, so verse 7 is stored as 6.
					verseNo--;
				}
				mDbManager.setSelectedVerseNumber(mActivity, verseNo);
			} catch (Exception e) {
				mDbManager.setSelectedVerseNumber(mActivity, verseNo);
				e.printStackTrace();
			}

			// getChapterCount
			new Thread() {
				// The chapter count lookup runs off the UI thread. A failure is swallowed and the
				// stored count is left unchanged.
				public void run() {
					try {
						int chapterCount = mDbManager.getChapterCount(mActivity, book);
						mDbManager.setSelectedBookChapterCount(mActivity, chapterCount);
					} catch (Exception e) {
					}

					// setResult and finish run on the UI thread and only after the count has been
					// stored. The result carries a KEY_REFRESH extra of true.
					mActivity.runOnUiThread(new Runnable() {
						public void run() {
							mActivity.setResult(Const.RESULT_CODE_REFRESH, new Intent().putExtra(
									Const.KEY_REFRESH, true));

							mActivity.finish();

						}
					});
				}
			}.start();

		}
	}

}
