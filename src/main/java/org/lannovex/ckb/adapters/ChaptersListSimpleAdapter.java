/*
 * Lists a book's chapters as clickable labels, with row 0 showing the intro string and row n
 * showing n. getView highlights the row whose position equals the selected chapter in DbManager
 * and attaches a click listener, and bindView rewrites the label from the cursor position after
 * the column binding. A click parses the label back into a chapter number, stores it with the
 * default verse, flags a refresh and moves the activity to the chapter pages.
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
import org.lannovex.ckb.data.ChapterViewHolder;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;

public class ChaptersListSimpleAdapter extends SimpleCursorAdapter {

	private class ChapterClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the ChapterViewHolder set in getView, so the label is read as shown; text
			// equal to the intro string means chapter 0.
			ChapterViewHolder viewHolder = (ChapterViewHolder) v.getTag();
			int selectedChapter = 0;
			try {
				String chapter = viewHolder.textViewChapterNumber.getText()
						.toString();
				if (!chapter.equalsIgnoreCase(mVersesActivity
						.getString(R.string.intro))) {
					selectedChapter = Integer.parseInt(chapter);
				}
				mDbManager.setSelectedChapter(mVersesActivity, selectedChapter);
				mDbManager.setSelectedVerseNumber(mVersesActivity, Const.DEFAULT_VERSE_NUMBER);
			} catch (Exception e) {
				// A label that fails to parse leaves selectedChapter at 0, so navigation goes on
				// as for the intro.
				e.printStackTrace();
			}
			mVersesActivity.refreshNeeded = true;
			// Chapter 0 moves to the chapter pages and then calls moveToVerses(true); any other
			// chapter reloads the tab verses first.
			if (selectedChapter == 0) {
				mVersesActivity.moveToChapterPages();
				mVersesActivity.moveToVerses(true);
			} else {
				mVersesActivity.loadTabVerses();
				mVersesActivity.moveToChapterPages();
			}
		}
	}

	DbManager mDbManager = DbManager.getInstance();
	VersesPageActivity mVersesActivity;
	LayoutInflater layoutInflater;

	public ChaptersListSimpleAdapter(VersesPageActivity context, int layout,
			Cursor c, String[] from, int[] to) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChapterViewHolder viewHolder = new ChapterViewHolder();
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.chapter, null);
			viewHolder.textViewChapterNumber = (TextView) convertView
					.findViewById(R.id.textViewChapterNumber);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChapterViewHolder) convertView.getTag();
		}
		// Comparing position with the selected chapter works because row position equals chapter
		// number, with the intro as row 0, as updateIntroText shows.
		if (position == mDbManager.getSelectedChapter()) {
			viewHolder.textViewChapterNumber.setTextColor(mVersesActivity
					.getResources().getColor(R.color.red));
			viewHolder.textViewChapterNumber.setTypeface(
					mDbManager.getPrajaZeroTypeFace(mVersesActivity),
					Typeface.BOLD);
		} else {
			viewHolder.textViewChapterNumber.setTextColor(mVersesActivity
					.getResources().getColor(R.color.black));
			viewHolder.textViewChapterNumber.setTypeface(
					mDbManager.getPrajaZeroTypeFace(mVersesActivity),
					Typeface.NORMAL);
		}
		convertView.setOnClickListener(new ChapterClickListener());
		// The base getView reuses the non-null convertView and calls bindView on it, which sets
		// the label.
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		super.bindView(view, context, cursor);

		updateIntroText((ChapterViewHolder) view.getTag(),
				cursor.getPosition());
	}

	private void updateIntroText(ChapterViewHolder viewHolder, int chpNo) {
		// For example, cursor position 3 shows "3", and position 0 shows the intro string.
		if (chpNo == 0) {
			viewHolder.textViewChapterNumber.setText(R.string.intro);
		} else {
			viewHolder.textViewChapterNumber.setText(String.valueOf(chpNo));
		}
	}
}
