/*
 * Supplies one ChapterFragment per row of a chapter cursor to a ViewPager. Each fragment's
 * arguments carry the book name and its page position as the chapter, and swapCursor replaces the
 * cursor and refreshes the pager.
 */
package org.lannovex.ckb.adapters;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

public class ChapterPageAdapter extends FragmentPagerAdapter {
	Cursor mCursor;
	private final Class<ChapterFragment> fragmentClass;
	ViewPager mViewPager;

	public ChapterPageAdapter(FragmentManager fm, ViewPager viewPager,
			Class<ChapterFragment> fragmentClass, Cursor chapCountCursor) {
		super(fm);
		mCursor = chapCountCursor;
		mViewPager = viewPager;
		this.fragmentClass = fragmentClass;
	}

	@Override
	public Fragment getItem(int position) {
		if (mCursor == null) {
			return null;
		}
		mCursor.moveToPosition(position);

		ChapterFragment fragment;
		try {
			fragment = fragmentClass.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// Each fragment made here replaces the previous one as the pager's page-change listener;
		// the book name is then read from the cursor row moved to above.
		mViewPager.setOnPageChangeListener(fragment);
		String bookNameKonkani = mCursor.getString(mCursor
				.getColumnIndex("BookNameKonkani"));
		Bundle args = new Bundle();
		args.putString("selected_book", bookNameKonkani);
		args.putInt("chapter", position);
		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public int getCount() {
		// With no cursor the pager has no pages, and getItem returns null.
		return (mCursor == null) ? 0 : mCursor.getCount();
	}

	public void swapCursor(Cursor c) {
		// Don't do anything if the new cursor is the same instance as our
		// previous
		// cursor.
		if (mCursor == c) {
			return;
		}
		// The replaced cursor is not closed here.
		mCursor = c;

		// Notify about changes in adapter
		notifyDataSetChanged();
	}

	public Cursor getCursor() {
		return mCursor;

	}
}
