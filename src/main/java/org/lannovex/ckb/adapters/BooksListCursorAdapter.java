/*
 * Backs the list of books, highlighting the currently selected book and letting a tap select
 * another. bindView compares each row's shown name with the stored selection and paints it red and
 * bold, or black and normal. The click listener restores the last highlighted row, highlights the
 * tapped one, resets chapter and verse to their defaults and asks VersesPageActivity to reload its
 * chapter tabs and pages. mPrevSelectedBookViewHolder is the state shared between binding and
 * clicks, so the previous highlight can be cleared.
 */
package org.lannovex.ckb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.ckb.R;
import org.lannovex.ckb.VersesPageActivity;
import org.lannovex.ckb.data.BookViewHolder;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;

public class BooksListCursorAdapter extends SimpleCursorAdapter  {

	LayoutInflater layoutInflater;
	VersesPageActivity mVersesActivity;

	DbManager mDbManager = DbManager.getInstance();
	
	public BooksListCursorAdapter(VersesPageActivity versesActivity, int layout, Cursor c, String[] from, int[] to) {
		super(versesActivity, layout, c, from, to);
		mVersesActivity = versesActivity;
		layoutInflater = (LayoutInflater)versesActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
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
	public View getView(int position, View convertView, ViewGroup parent) {

		BookViewHolder bookViewHolder = new BookViewHolder();
		// Views are looked up and the typeface set only when a row is inflated; a recycled row
		// reuses the holder stored in its tag.
		if(convertView == null)
		{
			convertView = layoutInflater.inflate(R.layout.book, null);
			bookViewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rlView);
			bookViewHolder.textViewBookChapterCount = (TextView) convertView.findViewById(R.id.textViewChapterCount);
			bookViewHolder.textViewBookEngName = (TextView) convertView.findViewById(R.id.textViewEngName);
			bookViewHolder.textViewBookName = (TextView) convertView.findViewById(R.id.textViewBookName);
			bookViewHolder.textViewLongBookName = (TextView) convertView.findViewById(R.id.textViewLongBookName);
			bookViewHolder.textViewBookName.setTypeface(mDbManager.getPrajaTypeFace(mVersesActivity));
			
			convertView.setTag(bookViewHolder);
		} else 
			bookViewHolder = (BookViewHolder) convertView.getTag();

		// The holder is also stored on the clickable layout so the listener can reach the row's
		// text views from the clicked view.
		bookViewHolder.relativeLayout.setOnClickListener(new BookClickListener());
		bookViewHolder.relativeLayout.setTag(bookViewHolder);
		return super.getView(position, convertView, parent);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		// Runs first because the comparison below reads the book name from the text view that this
		// call fills.
		super.bindView(view, context, cursor);
		BookViewHolder bookViewHolder = (BookViewHolder)view.getTag();
		String bookName = bookViewHolder.textViewBookName.getText().toString();
		String bookSelName = mDbManager.getSelectedBookName(context);
		Log.i("CHB", bookName + " book selected: " + bookSelName);
		if(bookName.equalsIgnoreCase(bookSelName)) {
			// Remembered so a later click can put this row back into the normal style.
			mPrevSelectedBookViewHolder = bookViewHolder;
			bookViewHolder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.red));
			bookViewHolder.textViewBookName.setTypeface(mDbManager.getPrajaBoldTypeFace(mVersesActivity), Typeface.BOLD);
		} else {
			bookViewHolder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.black));
			bookViewHolder.textViewBookName.setTypeface(mDbManager.getPrajaTypeFace(mVersesActivity), Typeface.NORMAL);
		}
	}
	
	/**
	 * Holder of the row last highlighted, set both when the selected book is bound and when a book
	 * is tapped.
	 */
	BookViewHolder mPrevSelectedBookViewHolder; 
	private class BookClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			BookViewHolder bookViewHolder = (BookViewHolder)view.getTag();
			String longBookName = bookViewHolder.textViewLongBookName.getText().toString();
			if(longBookName != null) {
				String selectedBookName = mDbManager.getSelectedBookName(mVersesActivity);
				// The book name is saved only when it differs from the stored one, compared
				// ignoring case.
				if(!longBookName.equalsIgnoreCase(selectedBookName)) {
					mDbManager.setSelectedBookName(mVersesActivity, longBookName);
				}
				if(mPrevSelectedBookViewHolder != null) {
					mPrevSelectedBookViewHolder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.black));
					mPrevSelectedBookViewHolder.textViewBookName.setTypeface(mDbManager.getPrajaTypeFace(mVersesActivity), Typeface.NORMAL);
				}
				mPrevSelectedBookViewHolder = bookViewHolder;
				bookViewHolder.textViewBookName.setTextColor(mVersesActivity.getResources().getColor(R.color.red));
				bookViewHolder.textViewBookName.setTypeface(mDbManager.getPrajaBoldTypeFace(mVersesActivity), Typeface.BOLD);
				String bookChaptersCntStr = bookViewHolder.textViewBookChapterCount.getText().toString();
				int bookChaptersCnt = 0;
				try {
					// A chapter count that does not parse leaves 0, and 0 is stored.
					bookChaptersCnt = Integer.parseInt(bookChaptersCntStr);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Chapter, verse and count are stored before the activity reloads, so
				// loadTabChapters and loadChapterPages read the new book's selection.
				mDbManager.setSelectedChapter(mVersesActivity, Const.DEFAULT_CHAPTER);
				mDbManager.setSelectedVerseNumber(mVersesActivity, Const.DEFAULT_VERSE_NUMBER);
				mDbManager.setSelectedBookChapterCount(mVersesActivity, bookChaptersCnt);
				mVersesActivity.refreshNeeded = true;
				mVersesActivity.loadTabChapters();
				mVersesActivity.loadChapterPages(false);
			}
		}
	}

}
