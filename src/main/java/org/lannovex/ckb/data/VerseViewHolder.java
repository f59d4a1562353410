/*
 * Plain holder for one verse row's views: verse number, heading, verse and alternate text, book
 * name, chapter, colon, and bookmark icon.
 */
package org.lannovex.ckb.data;

import android.widget.ImageView;
import android.widget.TextView;

public class VerseViewHolder {
	public TextView textViewVerseNumber;
	public TextView textViewHeading;
	public TextView textViewVerse;
	public TextView textViewAltVerse;
	
	public TextView textViewBookName;
	public TextView textViewChapterNumber;
	public TextView textViewColon;
	public ImageView imageViewBookmark;
}
