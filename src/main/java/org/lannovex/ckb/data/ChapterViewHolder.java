/*
 * Holds the single text view that shows a chapter number.
 */
package org.lannovex.ckb.data;

import android.widget.TextView;

public class ChapterViewHolder {
	public TextView textViewChapterNumber;
}
