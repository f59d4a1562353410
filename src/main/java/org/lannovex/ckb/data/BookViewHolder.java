/*
 * Plain holder for one book row's four text views and its enclosing layout, with no behavior.
 */
package org.lannovex.ckb.data;

import android.widget.RelativeLayout;
import android.widget.TextView;

public class BookViewHolder {
	public TextView textViewBookName;
	public TextView textViewBookChapterCount;
	public TextView textViewBookEngName;
	public TextView textViewLongBookName;

	public RelativeLayout relativeLayout;

}
