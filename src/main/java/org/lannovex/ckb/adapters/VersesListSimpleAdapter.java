/*
 * Lists the verse numbers of the current chapter, marks the selected verse, and on a tap stores
 * the tapped verse as selected and asks the activity to move to it. getView reuses the tagged
 * VersesListHolder and styles the number by comparing the row position with DbManager's selected
 * verse. It then lets the superclass bind the mapped columns.
 */
package org.lannovex.ckb.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import org.lannovex.ckb.R;
import org.lannovex.ckb.VersesPageActivity;
import org.lannovex.ckb.data.VersesListHolder;
import org.lannovex.ckb.database.DbManager;

public class VersesListSimpleAdapter extends SimpleCursorAdapter {

	VersesPageActivity mVersesActivity;
	LayoutInflater layoutInflater;
	DbManager mDbManager = DbManager.getInstance();

	public VersesListSimpleAdapter(VersesPageActivity context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);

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

		VersesListHolder verseListHolder = new VersesListHolder();

		if (view == null) {
			view = layoutInflater.inflate(R.layout.verse_list, null);
			verseListHolder.textViewVerseNumber = (TextView) view
					.findViewById(R.id.textViewVerseNumber);
			verseListHolder.textViewVerse = (TextView) view.findViewById(R.id.textViewVerse);
			view.setTag(verseListHolder);
		} else {
			verseListHolder = (VersesListHolder) view.getTag();
		}

		// highlight the currently selected verse
		if ((position + 1) == mDbManager.getSelectedVerseNumber()) {
			verseListHolder.textViewVerseNumber.setTextColor(mVersesActivity.getResources()
					.getColor(R.color.red));
			verseListHolder.textViewVerseNumber.setTypeface(
					mDbManager.getPrajaZeroTypeFace(mVersesActivity), Typeface.BOLD);
		} else {
			verseListHolder.textViewVerseNumber.setTextColor(mVersesActivity.getResources()
					.getColor(R.color.black));
			verseListHolder.textViewVerseNumber.setTypeface(
					mDbManager.getPrajaZeroTypeFace(mVersesActivity), Typeface.NORMAL);
		}

		// The listener reads the holder from the tapped view, so it needs no state of its own.
		view.setOnClickListener(new VerseClickListener());
		return super.getView(position, view, parent);
	}

	private class VerseClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			VersesListHolder verseListHolder = (VersesListHolder) v.getTag();
			try {
				String verseNum = verseListHolder.textViewVerseNumber.getText().toString();
				String verse = verseListHolder.textViewVerse.getText().toString();
				// A row with no verse text selects the previous number, so tapping 8 with empty
				// text stores 7. A non-numeric number throws and skips the store, but the move
				// below still runs to whatever verse was stored before.
				int index = Integer.parseInt(verseNum);
				if (!(verse != null && verse.length() > 0)) {
					index--;
				}
				
				mDbManager.setSelectedVerseNumber(mVersesActivity, index);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mVersesActivity.refreshNeeded = true;
			mVersesActivity.moveToVerses(true);

		}

	}

}
