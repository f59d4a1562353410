/*
 * Holds the drawables for a bookmark's on and off states together with a font size.
 */
package org.lannovex.ckb.data;

import android.graphics.drawable.Drawable;

public class BookMarkImageData {

	public Drawable bookMarkOn;
	public Drawable bookMarkOff;
	public int fontSize;
}
