/*
 * Central names for the bundled database: the asset and file name, the schema version that
 * CHBDatabaseHelper compares against the stored user_version, and the table, column and key names
 * queries use. NewBookDetails and NewContentMaster share the column names BookNameKonkani,
 * BookNameEng and VerseNo, so two constants can hold the same string. Key names identify rows of
 * the key_value table, and the testament constants pair a stored text code with a numeric code.
 */
package org.lannovex.ckb.database;

public interface CKBDbTag {
	public static final String DB_NAME = "konkani_bible.db.png";
	/**
	 * Raising this makes CHBDatabaseHelper replace any installed copy with the asset on the next
	 * check.
	 */
	public static final int DB_VERSION = 1;

	/**
	 * Verse-level rows, one per verse, carrying book, chapter, verse text and a Favourite flag.
	 */
	public static final String TABLE_BOOK_DETAILS = "NewBookDetails";
	public static final String COL_DETAILS_HEADING = "Heading";
	public static final String COL_DETAILS_BOOK_NAME_KONKANI = "BookNameKonkani";
	public static final String COL_DETAILS_BOOK_NAME_ENGLISH = "BookNameEng";
	public static final String COL_DETAILS_CHAPTER_NO = "ChapterNo";
	public static final String COL_DETAILS_VERSE = "Verse";
	public static final String COL_DETAILS_VERSE_ID = "VerseID";
	public static final String COL_DETAILS_FAVOURITE = "Favourite";
	public static final String COL_DETAILS_VERSE_CMPR = "VerseCmpr";
	public static final String COL_DETAILS_BOOK_ID = "BookID";
	public static final String COL_DETAILS_ALT_VERSE = "AltVerse";
	public static final String COL_DETAILS_VID = "VID";
	public static final String COL_DETAILS_VERSE_NO = "VerseNo";

	/**
	 * Book-level rows with names, testament type and chapter count.
	 */
	public static final String TABLE_CONTENT_MASTER = "NewContentMaster";
	public static final String COL_CONTENT_ID = "ContID";
	public static final String COL_CONTENT_BOOK_KONKANI_NAME = "BookNameKonkani";
	public static final String COL_CONTENT_SHORT_BOOK_KONKANI_NAME = "shortBookNameKonkani";
	public static final String COL_CONTENT_BOOK_ENG_NAME = "BookNameEng";
	public static final String COL_CONTENT_TYPE = "ContType";
	public static final String COL_CONTENT_CHAPTER_COUNT = "Chapters";
	public static final String COL_CONTENT_VERSE_NO = "VerseNo";

	/**
	 * Generic settings table; the KEY_ constants below are values of its key column.
	 */
	public static final String TABLE_KEY_VALUE = "key_value";
	public static final String COL_ID = "_id";
	public static final String COL_KEY = "key";
	public static final String COL_VALUE = "value";
	
	public static final String KEY_SELECTED_BOOK = "selected_book";
	public static final String KEY_SELECTED_CHAPTER = "selected_chapter";
	public static final String KEY_CHAPTER = "chapter";
	public static final String KEY_FONT_SIZE = "font_size";

	/**
	 * Text form and numeric form of each testament, kept side by side for conversion.
	 */
	public static final String OLD = "OLD";
	public static final int OLD_TESTAMENT = 0;
	public static final String NEW = "NEW";
	public static final int NEW_TESTAMENT = 1;
}
