/*
 * App-wide constants plus three mutable statics. DB_PATH starts empty and is prefixed to the
 * database name by CHBDatabaseHelper, so it must be assigned before that helper runs. DEBUG gates
 * Util.log. hindiAsciiUnicodeVal starts empty.
 */
package org.lannovex.ckb.util;

import java.util.HashMap;

public class Const {
    public static final String KEY_REFRESH = "key_refresh";
    public static final int RESULT_CODE_REFRESH = 1;

	public static final int DEFAULT_VERSE_NUMBER = 1;
	public final static int VOICE_KEYWORD_LIMIT = 5;
	public final static int UNDEFINED = -1;
	public final static int TRUE = 1;
	public final static int FALSE = 0;
	public final static int MAL_TYPEFACE = 1;
	public static final int DEFAULT_TYPEFACE = 0;
	public static final int DEFAULT_CHAPTER = 1;
	public static final int DEFAULT_INTRO = 0;
	/**
	 * Zoom values run from MIN_ZOOM 3 to MAX_ZOOM 99 inclusive.
	 */
	public final static int MAX_ZOOM = 99;
	public final static int MIN_ZOOM = 3;

	public static HashMap<Integer, String> hindiAsciiUnicodeVal = new HashMap<Integer, String>();

	// backend database folder path
	public static String DB_PATH = "";

	/**
	 * When false, Util.log writes nothing.
	 */
	public static boolean DEBUG = false;

	public static final int HALF_A_SEC_IN_MILLI = 500;
}
