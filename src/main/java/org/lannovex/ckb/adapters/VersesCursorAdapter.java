/*
 * Renders one chapter's verses with headings, verse numbers and a bookmark icon, and lets the user
 * toggle a verse's bookmark by tapping the icon or double-tapping the row. getView reuses the
 * tagged VerseViewHolder, reads the row directly from the adapter's own mCursor, installs
 * listeners and sizes, then calls the superclass, whose bindView sets visibility and bookmark
 * state from the freshly bound text. Every toggle runs UpdateBookMarkTask, which writes the flag
 * through DbManager off the UI thread, requeries the selected book and chapter, and swaps the new
 * cursor in. mCursor is shared by getView, bindView and the task, and each of them reassigns or
 * reads it.
 */
package org.lannovex.ckb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.ckb.R;
import org.lannovex.ckb.VersesPageActivity;
import org.lannovex.ckb.data.VerseViewHolder;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

public class VersesCursorAdapter extends SimpleCursorAdapter {

	VersesPageActivity mVersesActivity;
	TextView mFootNoteTextView;
	/**
	 * Read directly by getView. bindView and UpdateBookMarkTask each replace it with the cursor
	 * they were given.
	 */
	Cursor mCursor;
	LayoutInflater layoutInflater;
	DbManager mDbManager = DbManager.getInstance();

	public VersesCursorAdapter(VersesPageActivity context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		mCursor = c;
		mVersesActivity = context;
		layoutInflater = (LayoutInflater) mVersesActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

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

	public View getView(int position, View view, ViewGroup parent) {

		VerseViewHolder verseHolder = new VerseViewHolder();
		if (view == null) {
			view = layoutInflater.inflate(R.layout.verse, null);
			verseHolder.textViewVerse = (TextView) view.findViewById(R.id.textViewVerse);
			verseHolder.textViewVerseNumber = (TextView) view.findViewById(R.id.textViewVerseNumber);
			verseHolder.textViewHeading = (TextView) view.findViewById(R.id.textViewHeading);
			verseHolder.imageViewBookmark = (ImageView) view.findViewById(R.id.bookMark);

			verseHolder.textViewVerse.setTypeface(mDbManager.getPrajaTypeFace(mVersesActivity));
			verseHolder.textViewVerseNumber.setTypeface(mDbManager.getPrajaZeroTypeFace(mVersesActivity));
			verseHolder.textViewHeading.setTypeface(mDbManager.getPrajaBoldTypeFace(mVersesActivity));

			view.setTag(verseHolder);
		} else {
			verseHolder = (VerseViewHolder) view.getTag();
		}

		// Positions the shared cursor on this row, so the _id, Verse and Favourite reads below
		// belong to it.
		mCursor.moveToPosition(position);
		// The row id names the verse whose bookmark flag the listeners update.
		long _id = mCursor.getLong(mCursor.getColumnIndex("_id"));

		// A new listener is made on each call, bound to this row's id.
		verseHolder.imageViewBookmark.setOnClickListener(new BookmarkListener(_id));

		// The heading check reads the text left in the view from its previous binding. bindView,
		// run from super.getView, sets heading and verse visibility again from the freshly bound
		// text. The verse check reads this row, so a freshly inflated row gets its double tap too.
		if (verseHolder.textViewHeading.getText() != null
				&& verseHolder.textViewHeading.getText().length() > 0) {
			verseHolder.textViewHeading.setVisibility(View.VISIBLE);
		} else {
			verseHolder.textViewHeading.setVisibility(View.GONE);
		}

		boolean hasVerse = false;
		String verse = mCursor.getString(mCursor.getColumnIndex("Verse"));
		if (verse != null && verse.length() > 0) {
			hasVerse = true;
			verseHolder.textViewVerse.setVisibility(View.VISIBLE);
		} else {
			verseHolder.textViewVerse.setVisibility(View.GONE);
		}

		// bookmark icon
		if (mCursor.getInt(mCursor.getColumnIndex("Favourite")) == 1) {
			verseHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(
					mVersesActivity, true));
		} else {
			verseHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(
					mVersesActivity, false));
		}

		// setting view font size
		int fontSize = mDbManager.getFontSize();
		verseHolder.textViewVerse.setTextSize(fontSize);
		verseHolder.textViewVerseNumber.setTextSize(fontSize);
		// Fixed width of fontSize plus a third, with integer division: 18 gives 24, 20 gives 26,
		// scaled like the text from sp to pixels.
		int numberWidth = (int) ((fontSize + (fontSize / 3))
				* mVersesActivity.getResources().getDisplayMetrics().scaledDensity);
		// Setting both the minimum and maximum width pins the number column to one width on every
		// row.
		verseHolder.textViewVerseNumber.setMinimumWidth(numberWidth);
		verseHolder.textViewVerseNumber.setMaxWidth(numberWidth);
		verseHolder.textViewHeading.setTextSize(fontSize + 2);

		if (hasVerse) {
			// The same listener class handles touches; its onTouch detects double taps.
			view.setOnTouchListener(new BookmarkListener(_id));
		} else {
			// empty verses get no double-tap bookmarking
			view.setOnTouchListener(null);
		}
		// setting view ends

		return super.getView(position, view, parent);
	}

	/**
	 * One class serves both the icon click and the row double tap. Both read the drawable id
	 * stored in the icon's tag to decide which way to toggle.
	 */
	private class BookmarkListener implements View.OnClickListener, View.OnTouchListener {

		long _id;

		public BookmarkListener(long bookmarkId) {
			_id = bookmarkId;
		}

		@Override
		public void onClick(View view) {

			// The tag is the drawable id set by bindView, compared through its string form.
			if (Integer.parseInt(String.valueOf(view.getTag())) == R.drawable.selected) {
				if (view instanceof ImageView) {
					ImageView imageView = (ImageView) view;
					// The image flips at once, and the database write and requery follow in the
					// task.
					imageView.setImageDrawable(mDbManager.getBookMarkImage(mVersesActivity, false));
				}
				// The parameters are the row id and the new flag, here 0 to clear it.
				new UpdateBookMarkTask().execute(new Long[] { _id, 0L });// not bookmarked

			} else {
				if (view instanceof ImageView) {
					ImageView imageView = (ImageView) view;
					imageView.setImageDrawable(mDbManager.getBookMarkImage(mVersesActivity, true));
				}
				new UpdateBookMarkTask().execute(new Long[] { _id, 1L });// bookmarked

			}
		}

		/**
		 * Time of the last counted press, or -1 before any. It lives in each listener, and getView
		 * makes a new listener on every call, so a rebind restarts the count.
		 */
		long startTime = -1;

		// a second touch within 500 ms toggles the bookmark
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			long endTime = -1;
			boolean doubleTapped = false;

			// Only ACTION_DOWN is handled, so every other action returns false.
			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Every press shows the navigation controls, even when no toggle follows.
				mVersesActivity.showNavigationControl();
				VerseViewHolder verseHolder = (VerseViewHolder) view.getTag();
				String verse = verseHolder.textViewVerse.getText().toString();
				String verseNo = verseHolder.textViewVerseNumber.getText().toString();

				// A press counts only when the row's view shows verse text and its number text is
				// not 0.
				if ((verse != null && verse.length() > 0) && (verseNo != null)
						&& !verseNo.equalsIgnoreCase("0")) {

					if (startTime == -1) {
						startTime = System.currentTimeMillis();
					} else {
						endTime = System.currentTimeMillis();
						long diff = endTime - startTime;

						// Example: a press at 1000 ms followed by one at 1400 ms is 400 ms apart,
						// within half a second, so the bookmark toggles. A second press at 1700 ms
						// instead restarts the window from 1700.
						if (diff <= Const.HALF_A_SEC_IN_MILLI) {
							doubleTapped = true;
							if (Integer.parseInt(String.valueOf(verseHolder.imageViewBookmark
									.getTag())) == R.drawable.selected) {
								verseHolder.imageViewBookmark.setImageDrawable(mDbManager
										.getBookMarkImage(mVersesActivity, false));
								new UpdateBookMarkTask().execute(new Long[] { _id, 0L });// not bookmarked
							} else {
								verseHolder.imageViewBookmark.setImageDrawable(mDbManager
										.getBookMarkImage(mVersesActivity, true));
								new UpdateBookMarkTask().execute(new Long[] { _id, 1L });// bookmarked
							}
						} else {
							startTime = System.currentTimeMillis();
						}
					}

					Util.getInstance().log("CKB",
							"TimeDiff: " + (System.currentTimeMillis() - startTime) + " :  "
									+ doubleTapped);
				}
				break;

			}
			// Returning true after a double tap consumes the event; otherwise the event goes on to
			// the view's other handlers.
			return doubleTapped;
		}

	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// super.bindView fills the mapped columns first, so the holder text read below belongs to
		// this row.
		super.bindView(view, context, cursor);

		// Keeps mCursor on the cursor the framework is binding from.
		mCursor = cursor;

		int isChecked = cursor.getInt(cursor.getColumnIndex("Favourite"));
		String verseNo = cursor.getString(cursor.getColumnIndex("VerseNo"));
		cursor.getString(cursor.getColumnIndex("VerseCmpr"));

		VerseViewHolder verseHolder = (VerseViewHolder) view.getTag();

		// Visibility follows the bound view text. The verse is trimmed, so a verse made only of
		// whitespace counts as empty.
		String heading = verseHolder.textViewHeading.getText().toString();
		String verse = verseHolder.textViewVerse.getText().toString().trim();
		boolean hasVerse = false;

		if (heading != null && heading.length() > 0) {
			verseHolder.textViewHeading.setVisibility(View.VISIBLE);
		} else {
			verseHolder.textViewHeading.setVisibility(View.GONE);
		}

		if (verse != null && verse.length() > 0) {
			hasVerse = true;
			verseHolder.textViewVerse.setVisibility(View.VISIBLE);
			verseHolder.textViewVerseNumber.setVisibility(View.VISIBLE);
		} else {
			verseHolder.textViewVerse.setVisibility(View.GONE);
			verseHolder.textViewVerseNumber.setVisibility(View.GONE);
		}

		if (hasVerse) {
			// Hides the number of a verse numbered 0 or below but keeps the icon.
			updateVerseZero(verseHolder, verseNo);
		}

		// This runs after updateVerseZero and overrides its icon visibility. Unbookmarked icons
		// are INVISIBLE, so they still take up space. The tag set here is what onClick and onTouch
		// read to choose the toggle direction.
		if (isChecked == 1 && hasVerse) {
			verseHolder.imageViewBookmark.setSelected(true);
			verseHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(
					mVersesActivity, true));
			verseHolder.imageViewBookmark.setVisibility(View.VISIBLE);
			verseHolder.imageViewBookmark.setTag(R.drawable.selected);
		} else {
			verseHolder.imageViewBookmark.setSelected(false);
			verseHolder.imageViewBookmark.setImageDrawable(mDbManager.getBookMarkImage(
					mVersesActivity, false));
			verseHolder.imageViewBookmark.setVisibility(View.INVISIBLE);
			verseHolder.imageViewBookmark.setTag(R.drawable.not_selected);
		}

	}

	/**
	 * A null or non-numeric verse number stays at the -1 fallback and is treated like 0.
	 */
	private void updateVerseZero(VerseViewHolder verseHolder, String verseNo) {
		int verseNumber = -1;
		try {
			verseNumber = Integer.parseInt(verseNo);
		} catch (Exception e) {
		}

		if (verseNumber <= 0) {
			verseHolder.textViewVerseNumber.setVisibility(View.GONE);
			verseHolder.imageViewBookmark.setVisibility(View.VISIBLE);
		} else {
			verseHolder.textViewVerseNumber.setVisibility(View.VISIBLE);
			verseHolder.imageViewBookmark.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Takes the row id, then 1 to bookmark or 0 to clear, and returns a fresh cursor for the
	 * chapter.
	 */
	public class UpdateBookMarkTask extends AsyncTask<Long, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Long... params) {
			long _id = params[0];
			long isChecked = params[1];
			// The write and the requery both run on the background thread.
			mDbManager.setBookMarkedVerseCursor(mVersesActivity, _id, isChecked);

			String bookName = mDbManager.getSelectedBookName(mVersesActivity);
			int chapterNo = mDbManager.getSelectedChapter();
			// Requeries the book and chapter currently selected in DbManager.
			return mDbManager.getVerseCursor(mVersesActivity, bookName, chapterNo);
		}

		@Override
		protected void onPostExecute(Cursor result) {
			if (result != null) {
				// mCursor is updated first, so getView reads the new cursor; changeCursor then
				// closes the old one.
				mCursor = result;
				changeCursor(mCursor);
			}
			// The adapter is notified even when the query returned null, which redraws from the
			// existing cursor.
			VersesCursorAdapter.this.notifyDataSetChanged();
			super.onPostExecute(result);
		}

	}

}
