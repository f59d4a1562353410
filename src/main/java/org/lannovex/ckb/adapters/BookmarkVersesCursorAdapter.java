/*
 * Backs a list of bookmarked verses, drawing each row from a cursor and letting the user either
 * jump to a verse or toggle its favourite flag. getView prepares a recycled row and its holder,
 * then hands off to the superclass, which calls bindView to fill the text, visibility and bookmark
 * icon. Tapping a row stores the chosen book, chapter and verse in DbManager, looks up the chapter
 * count on a worker thread and closes the activity with a refresh result. Tapping the icon writes
 * the new flag through UpdateBookMarkTask, which re-queries and swaps in the new cursor; mCursor
 * must follow that swap because getView reads rows from it directly.
 */
package org.lannovex.ckb.adapters;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.ckb.BookmarkActivity;
import org.lannovex.ckb.R;
import org.lannovex.ckb.data.VerseViewHolder;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

public class BookmarkVersesCursorAdapter extends SimpleCursorAdapter implements Filterable{

	/**
	 * Kept alongside the adapter's own cursor because getView reads from it; UpdateBookMarkTask
	 * reassigns it each time the cursor is replaced.
	 */
	Cursor mCursor;
	LayoutInflater layoutInflater;
	BookmarkActivity mBookmarkActivity;

	DbManager mDbManager = DbManager.getInstance();

	public BookmarkVersesCursorAdapter(BookmarkActivity bookmarkActivity, int layout, Cursor c, String[] from, int[] to) {
		super(bookmarkActivity, layout, c, from, to);
		mCursor = c;
		this.mBookmarkActivity = bookmarkActivity;
		layoutInflater = (LayoutInflater)bookmarkActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
	}

	public int getCount()
	{
		return super.getCount();
	}

	public Object getItem(int position)
	{
		return super.getItem(position);
	}

	public long getItemId(int position)
	{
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
		super.changeCursor(cursor);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		VerseViewHolder verseViewHolder = new VerseViewHolder();
		// Views are looked up and given typefaces only when a row is inflated; a recycled row
		// reuses the holder stored in its tag.
		if(convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.bookmark_verse, null);
			verseViewHolder.textViewBookName = (TextView) convertView.findViewById(R.id.textBookmarkViewBookName);
			verseViewHolder.textViewChapterNumber = (TextView) convertView.findViewById(R.id.textViewChapterNumber);
			verseViewHolder.textViewColon = (TextView) convertView.findViewById(R.id.textViewColon);
			verseViewHolder.textViewVerseNumber = (TextView) convertView.findViewById(R.id.textViewVerseNumber);
			verseViewHolder.textViewVerse = (TextView) convertView.findViewById(R.id.textViewVerse);
			verseViewHolder.textViewAltVerse = (TextView) convertView.findViewById(R.id.textViewAltVerse);
			verseViewHolder.imageViewBookmark = (ImageView) convertView.findViewById(R.id.bookMark);
			verseViewHolder.textViewBookName.setTypeface(mDbManager.getPrajaBoldTypeFace(mBookmarkActivity));
			verseViewHolder.textViewChapterNumber.setTypeface(mDbManager.getPrajaBoldZeroTypeFace(mBookmarkActivity));
			verseViewHolder.textViewColon.setTypeface(mDbManager.getPrajaBoldZeroTypeFace(mBookmarkActivity));
			verseViewHolder.textViewVerseNumber.setTypeface(mDbManager.getPrajaBoldZeroTypeFace(mBookmarkActivity));
			verseViewHolder.textViewVerse.setTypeface(mDbManager.getPrajaTypeFace(mBookmarkActivity));
			verseViewHolder.textViewAltVerse.setTypeface(mDbManager.getPrajaTypeFace(mBookmarkActivity));
			
			convertView.setTag(verseViewHolder);
		} else 
		verseViewHolder = (VerseViewHolder) convertView.getTag();
		// Positions mCursor on this row to read the id and favourite flag that the bookmark icon's
		// listener and image need; the row text is filled later in bindView.
		mCursor.moveToPosition(position);
		long _id = mCursor.getLong(mCursor.getColumnIndex("_id"));
		verseViewHolder.imageViewBookmark.setOnClickListener(new BookmarkClickListener(_id));
		int favourite = mCursor.getInt(mCursor.getColumnIndex("Favourite"));
		if(favourite == 1){
			verseViewHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(mBookmarkActivity, true));
		} else {
			verseViewHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(mBookmarkActivity, false));
		}
		// Sizes are relative to the stored font size: with 16, the book name gets 22, the chapter,
		// colon and verse number 18, and the verse 16.
		int fontSize = mDbManager.getFontSize();
		verseViewHolder.textViewBookName.setTextSize(fontSize + 6);
		verseViewHolder.textViewChapterNumber.setTextSize(fontSize + 2);
		verseViewHolder.textViewColon.setTextSize(fontSize + 2);
		verseViewHolder.textViewVerseNumber.setTextSize(fontSize + 2);
		verseViewHolder.textViewVerse.setTextSize(fontSize);
		// The superclass reuses the now non-null convertView instead of creating one and then
		// calls the bindView override below on it.
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Called first so the from/to column mapping fills the views; the lines below only adjust
		// visibility, the verse-number text and the icon.
		super.bindView(view, context, cursor);
		VerseViewHolder verseViewHolder = (VerseViewHolder)view.getTag();
		String verse = cursor.getString(cursor.getColumnIndex("Verse"));
		String bookName = cursor.getString(cursor.getColumnIndex("BookNameKonkani"));
		String chapter = cursor.getString(cursor.getColumnIndex("ChapterNo"));
		String verseNumber = cursor.getString(cursor.getColumnIndex("VerseNo"));
		String altVerse = cursor.getString(cursor.getColumnIndex("AltVerse"));
		// Every column is read before checkNextVerseEmpty runs, because that call moves the cursor
		// to the next row.
		int favourite = cursor.getInt(cursor.getColumnIndex("Favourite"));
		TextView textViewVerse = (TextView)view.findViewById(R.id.textViewVerse);
		TextView textViewBookName = (TextView)view.findViewById(R.id.textBookmarkViewBookName);

		TextView textViewChapterNumber = (TextView)view.findViewById(R.id.textViewChapterNumber);
		TextView textViewColon = (TextView)view.findViewById(R.id.textViewColon);
		TextView textViewVerseNumber = (TextView)view.findViewById(R.id.textViewVerseNumber);
		boolean showAltText = false;
		if(verse != null && verse.length() > 0) {
			textViewVerse.setVisibility(View.VISIBLE);
			textViewBookName.setVisibility(View.VISIBLE);
			textViewChapterNumber.setVisibility(View.VISIBLE);
			textViewColon.setVisibility(View.VISIBLE);
			textViewVerseNumber.setVisibility(View.VISIBLE);
			checkNextVerseEmpty(cursor, textViewVerseNumber, verseNumber);
		} else {
			Util.getInstance().log("CTB", "cursor count: " + cursor.getCount());
			// A row with no verse text shows its AltVerse in the verse view only when it is the
			// sole row; in a longer list such a row is hidden.
			if(cursor.getCount() == 1) {
				showAltText = true;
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
		// The icon's tag holds a drawable resource id so BookmarkClickListener can tell the
		// current state; it is set again on every bind, including the rebind after a cursor swap.
		if(favourite == 1) {
			verseViewHolder.imageViewBookmark.setSelected(true);
			verseViewHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(mBookmarkActivity, true));
			verseViewHolder.imageViewBookmark.setTag(R.drawable.selected);
		} else {
			verseViewHolder.imageViewBookmark.setSelected(false);
			verseViewHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(mBookmarkActivity, false));
			verseViewHolder.imageViewBookmark.setTag(R.drawable.not_selected);
		}
		// showAltText tells the listener whether the stored verse number must be shifted back by
		// one.
		view.setOnClickListener(new BookMarkVerseClickListener(bookName, chapter, verseNumber, showAltText));
	}

	// When the following verse is empty, shows the verse number as a range, e.g. "3-4"
	private void checkNextVerseEmpty(Cursor cursor,
			TextView textViewVerseNumber, String verseNumber) {
		// Advances the passed cursor; on the last row there is no next verse and the number stays
		// as bound.
		if(cursor.moveToNext()) {
			String nextVerse = cursor.getString(cursor.getColumnIndex("Verse"));
			if(nextVerse == null || nextVerse.length() <= 0) {
				int number = -1;
				// A non-numeric verse number leaves number at -1, so the text keeps what
				// super.bindView put there.
				try { number = Integer.parseInt(verseNumber);
				} catch (Exception e) { }
				if(-1 != number) {
					// The post-increment prints the old value before the raised one, which forms
					// the range.
					textViewVerseNumber.setText(number++ + "-" + number);
				}
			}
		}
	}
	/**
	 * Holds one row's book, chapter and verse so a tap can select that position and return to the
	 * calling screen.
	 */
	private class BookMarkVerseClickListener implements View.OnClickListener {

		String book;
		String chapter;
		String verseNumber;
		boolean emptyVerse;

		public BookMarkVerseClickListener(String bookName, String chapter, String verseNumber, boolean showAltText) {
			book = bookName;
			this.chapter = chapter;
			this.verseNumber = verseNumber;
			emptyVerse = showAltText;
		}
		@Override
		public void onClick(View view) {
			int chapterNo = 0;
			mDbManager.setSelectedBookName(mBookmarkActivity, book);
			try {
				// If the chapter does not parse, chapter 0 is stored in the catch block, so a
				// chapter is written either way.
				chapterNo = Integer.parseInt(chapter);
				mDbManager.setSelectedChapter(mBookmarkActivity, chapterNo);
			} catch (Exception e) {
				mDbManager.setSelectedChapter(mBookmarkActivity, chapterNo);
				e.printStackTrace();
			}
			int verseNo = 0;
			try {
				verseNo = Integer.parseInt(verseNumber);
				// When the alternate text was shown, the stored verse is one less than the row's
				// number, e.g. row 5 selects verse 4.
				if(emptyVerse)
					verseNo = verseNo - 1;
				mDbManager.setSelectedVerseNumber(mBookmarkActivity, verseNo);
			} catch (Exception e) {
				mDbManager.setSelectedVerseNumber(mBookmarkActivity, verseNo);
				e.printStackTrace();
			}
			// The chapter count is looked up off the UI thread; if it fails, no count is stored
			// but the activity still finishes.
			new Thread() {
				public void run() {
					try {
						int chapterCount = mDbManager.getChapterCount(mBookmarkActivity,
								book);
						mDbManager.setSelectedBookChapterCount(mBookmarkActivity, chapterCount);
					} catch (Exception e) {}
					mBookmarkActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Runs back on the UI thread and only after the count lookup, so the
							// caller handling the refresh result sees the whole selection.
							mBookmarkActivity.setResult(Const.RESULT_CODE_REFRESH, new Intent().putExtra(Const.KEY_REFRESH, true));
							mBookmarkActivity.finish();
						}
					});
				}
			}.start();
		}
	}

	/**
	 * Toggles the favourite flag of the row identified by _id.
	 */
	private class BookmarkClickListener implements View.OnClickListener {

		long _id;
		public BookmarkClickListener(long _id) {
			this._id = _id;
		}
		@Override
		public void onClick(View imageView) {
			// Compares against the resource id that bindView stored in the tag; the icon flips at
			// once while the database write runs in the background.
			if(Integer.parseInt(String.valueOf(imageView.getTag())) == R.drawable.selected) {
				((ImageView)imageView).setImageDrawable(mDbManager.getBookMarkImage(mBookmarkActivity, false));
				new UpdateBookMarkTask().execute(_id, 0L);
			} else {
				((ImageView)imageView).setImageDrawable(mDbManager.getBookMarkImage(mBookmarkActivity, true));
				new UpdateBookMarkTask().execute(_id, 1L);
			}
			// The refresh result is set straight away so the caller reloads even if the user
			// leaves before the task completes.
			mBookmarkActivity.setResult(Const.RESULT_CODE_REFRESH, new Intent().putExtra(Const.KEY_REFRESH, true));
		}
	}

	/**
	 * Takes the row id and the new flag (0 or 1) as its two parameters, writes the flag and
	 * returns a freshly queried bookmark cursor.
	 */
	private class UpdateBookMarkTask extends AsyncTask<Long, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Long... params) {
			long _id = params[0];
			long favourite = params[1];
			mDbManager.setBookMarkedVerseCursor(mBookmarkActivity, _id, favourite);
			return mDbManager.getBookMarkedVerseCursor(mBookmarkActivity);
		}
		@Override
		protected void onPostExecute(Cursor result) {
			if(result != null) {
				// mCursor is updated before changeCursor so getView reads the same cursor the
				// adapter now holds; changeCursor also closes the previous one.
				mCursor = result;
				changeCursor(mCursor);
				// With no bookmarks left, the empty-message container is shown with its spinner
				// hidden; otherwise the message is cleared and the container hidden.
				if(mCursor.getCount() <= 0) {
					mBookmarkActivity.mEmptyTextView.setText(R.string.no_favourites);
					mBookmarkActivity.llProgressBar.setVisibility(View.VISIBLE);
					mBookmarkActivity.mProgressBar.setVisibility(View.INVISIBLE);
				} else {
					mBookmarkActivity.mEmptyTextView.setText("");
					mBookmarkActivity.llProgressBar.setVisibility(View.INVISIBLE);
				}
			}
			notifyDataSetChanged();
			super.onPostExecute(result);
		}
	}
}
