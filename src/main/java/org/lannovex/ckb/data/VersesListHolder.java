/*
 * Holds the number and text views for one entry in a list of verses.
 */
package org.lannovex.ckb.data;

import android.widget.TextView;

public class VersesListHolder {
	public TextView textViewVerseNumber;
	public TextView textViewVerse;
}
