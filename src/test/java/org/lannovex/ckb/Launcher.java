/*
 * Prints the reader's book title, chapter number and every verse row of the current page, with a
 * bracketed heading line before each row that has one. It makes no assertions, so it passes
 * whenever the app starts and the views are found.
 */
package org.lannovex.ckb;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the app from its launcher activity in Robolectric and prints
 * what the reader shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		VersesPageActivity reader = AppHost.launch();
		System.out.println("Book:    " + text(reader.findViewById(R.id.textViewCustomBookTitle)));
		System.out.println("Chapter: " + text(reader.findViewById(R.id.textViewCustomChapterNumber)));
		ListView list = AppHost.page(reader);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter build every row, including those off screen.
			View row = adapter.getView(i, null, list);
			String heading = text(row.findViewById(R.id.textViewHeading));
			if (heading.length() > 0) {
				System.out.println("  [" + heading + "]");
			}
			System.out.println("  " + text(row.findViewById(R.id.textViewVerseNumber)) + " "
					+ text(row.findViewById(R.id.textViewVerse)));
		}
	}

	private static String text(View view) {
		// Hidden views print as empty, so a row without a heading adds no heading line and a
		// hidden verse number leaves a blank.
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
	}
}
