/*
 * Gives the app one shared entry point to a prebuilt SQLite database of books, chapters and
 * verses, along with the fonts, bookmark icons and reader settings that are remembered between
 * sessions. init must run first: it stores the context, sets Const.DB_PATH, loads four typefaces,
 * opens the database, reads the saved book, chapter and font size from the key_value table,
 * prepares Util's lookup lists and scales the bookmark icons. Query methods reopen the database
 * when mDb is null and return open cursors that the caller must close. The setters for book,
 * chapter and font size change the in-memory field at once and write it to key_value later on an
 * AsyncTask.
 */
package org.lannovex.ckb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.lannovex.ckb.R;
import org.lannovex.ckb.data.BookMarkImageData;
import org.lannovex.ckb.data.BookVoiceData;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

/**
 * 
 * This class does all database operation
 *
 */

public class DbManager implements CKBDbTag{
	/**
	 * Last context passed to init or openDatabase; the database helper is built from it.
	 */
	Context mContext;
	
	/**
	 * Created when the class loads, so getInstance returns this same object unless the field is
	 * cleared.
	 */
	private static DbManager _instance = new DbManager();	//make sure that the object of this class is unique
	/**
	 * Static, so every caller shares one helper and one connection; openDatabase only reopens when
	 * mDb is null or closed.
	 */
	private static CHBDatabaseHelper mDbHelper;
	private static SQLiteDatabase mDb;
	private  String mSelectedBookName;
	private int mSelectedChapter;
	private int mSelectedVerseNumber;
	/**
	 * Set from getChapterCount, so it is -1 when the selected book has no row in NewContentMaster.
	 */
	private int mSelectedBookChapterCount;
	/**
	 * Besides text size, this sets the pixel size of the bookmark icons.
	 */
	private int mFontSize;
	Typeface mPrajaTypeFace, mPrajaBoldTypeFace, mPrajaBoldZeroTypeFace, mPrajaZeroTypeFace;

	/**
	 * Caches both bookmark icons together with the font size they were scaled for, so they are
	 * rebuilt only when that size changes.
	 */
	BookMarkImageData mBookMarkImageData;
	
	public static DbManager getInstance(){
		if(_instance==null){
			_instance=new DbManager();
		}
		return _instance;
	}
	
	/**
	 * The order of these steps matters: the database must be open before initSelectedBook reads
	 * key_value, and initBookMarkImageData comes last because it scales icons from the mFontSize
	 * that initSelectedBook loads. DB_PATH is the directory holding DB_NAME, with a trailing
	 * slash.
	 */
	public void init(Context iContext){
		mContext=iContext;
		Const.DB_PATH=mContext.getDatabasePath(DB_NAME).getParent() + "/";
		initFont(iContext);
		openDatabase(iContext);
		initSelectedBook(iContext);
		Util.getInstance().initCommonCharHashMap();
		Util.getInstance().initEngKeyList();
		Util.getInstance().initNumericWordKeyList();
		initBookMarkImageData(iContext);
	}
	
	/**
	 * Does nothing while a connection is open. createDataBase runs before openDataBase. An
	 * IOException becomes an Error that stops the caller, and an SQLException is thrown again
	 * unchanged.
	 */
	private void openDatabase(Context iContext) {
		mContext=iContext;
		if(mDb == null || !mDb.isOpen()){
			Util.getInstance().log("DB", "Opening DB");
			if(mDbHelper==null)
				mDbHelper = new CHBDatabaseHelper(mContext,DB_NAME,null, DB_VERSION);
			
			try {
				mDbHelper.createDataBase();
				Util.getInstance().log("DB", "Created DB");
			} catch (IOException e) {
				Util.getInstance().log("DB", "Unable to create database");
				throw new Error("Unable to create database");
			}
			try {
				mDb = mDbHelper.openDataBase();//make sure the the open always comes after creating
				Util.getInstance().log("DB", "Open Databse successfull");
			}catch(SQLException sQLException) {
				throw sQLException;
			}
		}
	}
	
	/**
	 * A chapter value that is missing or not a number gives 0 (parseInt on null throws, and the
	 * exception is caught), and a negative value is clamped to 0, so "-3" becomes 0. The font size
	 * falls back to 12 in the same way.
	 */
	private void initSelectedBook(Context iContext) {
		mSelectedBookName= getDbKeyValue(iContext, "selected_book");
		String selectedChapter=getDbKeyValue(iContext, "selected_chapter");
		String fontSize=getDbKeyValue(iContext, "font_size");
		int selectedChapterInt;
		
		try{
			selectedChapterInt=Integer.parseInt(selectedChapter);
		}catch(Exception e){
			selectedChapterInt=0;
		}
		
		if(selectedChapterInt<0){
			mSelectedChapter=0;
		}else{
			mSelectedChapter= selectedChapterInt;
		}
		setSelectedBookChapterCount(iContext, getChapterCount(iContext, mSelectedBookName));
			
		int fontSizeInt;
		try{
			fontSizeInt=Integer.parseInt(fontSize);
		}catch(Exception e){
			fontSizeInt=12;
		}
		mFontSize= fontSizeInt;
		
	}
	
	private void initFont(Context iContext) {
		initNormalFont(iContext);
		initBoldFont(iContext);
		initZeroFont(iContext);
		initBoldZeroFont(iContext);
	}
	
	/**
	 * Rebuilds each icon when the font size changed or the icon is missing. fontSize is recorded
	 * only after the "on" icon is rebuilt, so both checks compare against the old size. Recording
	 * it earlier would make the second check skip.
	 */
	private void initBookMarkImageData(Context iContext){
		if(mBookMarkImageData==null)
			mBookMarkImageData=new BookMarkImageData();
		
		if(mBookMarkImageData.fontSize!=mFontSize||mBookMarkImageData.bookMarkOff==null)
			mBookMarkImageData.bookMarkOff=getBookMarkImageSize(iContext, R.drawable.not_selected);
		if(mBookMarkImageData.fontSize!=mFontSize||mBookMarkImageData.bookMarkOn==null){
			mBookMarkImageData.bookMarkOn=getBookMarkImageSize(iContext, R.drawable.selected);
			mBookMarkImageData.fontSize=mFontSize;
		}
		
	}
	
	/**
	 * Scales the resource to a square of one and a half times the font size, or two thirds of it
	 * on low-density screens. Integer arithmetic applies, so a font size of 12 gives 18 px, or 8
	 * px at low density.
	 */
	private Drawable getBookMarkImageSize(Context iContext, int iDrawableID){
		Bitmap yourSelectedImage = BitmapFactory.decodeResource(iContext.getResources(), iDrawableID);
		Bitmap resizedImage;
		int densityDpi=iContext.getResources().getDisplayMetrics().densityDpi;
		
		// the image is scaled relative to the font size; low density (120 dpi) screens get a smaller image
		if(densityDpi!=DisplayMetrics.DENSITY_LOW)
			resizedImage=Bitmap.createScaledBitmap(yourSelectedImage, mFontSize*3/2, mFontSize*3/2, true);
		else
			resizedImage=Bitmap.createScaledBitmap(yourSelectedImage, mFontSize*2/3, mFontSize*2/3, true);
		
		return new BitmapDrawable(iContext.getResources(), resizedImage);
	}
	
	private void initNormalFont(Context iContext){
		mPrajaTypeFace = Typeface.createFromAsset(iContext.getAssets(), "fonts/Praja_Med_latest.ttf");
	}
	
	private void initBoldFont(Context iContext){
		mPrajaBoldTypeFace = Typeface.createFromAsset(iContext.getAssets(), "fonts/Praja_Bold_latest.ttf");
	}
	
	private void initZeroFont(Context iContext){
		mPrajaZeroTypeFace = Typeface.createFromAsset(iContext.getAssets(), "fonts/Praja_Med_0.ttf");
	}
	
	private void initBoldZeroFont(Context iContext){
		mPrajaBoldZeroTypeFace = Typeface.createFromAsset(iContext.getAssets(), "fonts/Praja_Bold_0.ttf");
	}
	
	/**
	 * Each typeface getter loads its font on first use if init has not already done so.
	 */
	public Typeface getPrajaTypeFace(Context iContext){
		if(mPrajaTypeFace==null)
			initNormalFont(iContext);
		return mPrajaTypeFace;
	}
	
	public Typeface getPrajaBoldTypeFace(Context iContext){
		if(mPrajaBoldTypeFace==null)
			initBoldFont(iContext);
		return mPrajaBoldTypeFace;
	}
	
	public Typeface getPrajaZeroTypeFace(Context iContext){
		if(mPrajaZeroTypeFace==null)
			initZeroFont(iContext);
		return mPrajaZeroTypeFace;
	}
	
	public Typeface getPrajaBoldZeroTypeFace(Context iContext){
		if(mPrajaBoldZeroTypeFace==null)
			initBoldZeroFont(iContext);
		return mPrajaBoldZeroTypeFace;
	}
	
	/**
	 * 
	 * @param iContext
	 * @return : Gets the list of all available books
	 */
	public Cursor getAllBooksCursor(Context iContext){
		// Returns every row of NewContentMaster, or null if the query throws.
		Cursor returnCursor=null;
		if(mDb==null)
			openDatabase(iContext);
		
		try {
			returnCursor=mDb.query("NewContentMaster", null, null, null, null, null, null);
		} catch (Exception e) {
		}
		return returnCursor;
	}
	
	/**
	 * 
	 * @param iContext
	 * @param iContType: content type of the books, "OLD" if empty
	 * @return : Gets the list of books of the given content type
	 */
	public Cursor getBooksCursor(Context iContext, String iContType){
		Cursor returnCursor=null;
		if(mDb==null)
			openDatabase(iContext);
		
		try {
			if(iContType==null||iContType.length()<=0)
				iContType="OLD";
			// The ORDER BY is written into the selection string, which query places after WHERE;
			// the orderBy argument is null, so no second ORDER BY is added.
			returnCursor=mDb.query("NewContentMaster", null, "ContType=? ORDER BY ContID ASC ", new String[]{iContType}, null, null, null);
		} catch (Exception e) {
		}
		return returnCursor;
	}
	
	/**
	 * 
	 * @param iContext
	 * @param iBookNameKonkani
	 * @return
	 */
	public Cursor getChapterCursor(Context iContext, String iBookNameKonkani){
		Cursor returnCursor=null;
		if(mDb==null)
			openDatabase(iContext);
		
		try {
			String[] selArgs=new String[]{iBookNameKonkani};
			// GROUP BY returns one row per chapter. This query keeps ChapterNo 0, while the search
			// queries require ChapterNo > 0.
			String query="SELECT * FROM NewBookDetails where BookNameKonkani =? AND ChapterNo >= 0 GROUP BY ChapterNo";

			returnCursor=mDb.rawQuery(query, selArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnCursor;
	}
	
	/**
	 * 
	 * @param iContext
	 * @param iBookNameKonkani
	 * @param iChapter
	 * @return
	 */
	public Cursor getVerseCursor(Context iContext, String iBookNameKonkani, int iChapter){
		Cursor returnCursor=null;
		if(mDb==null)
			openDatabase(iContext);
		
		try {
			// All verses of one chapter in VerseNo order; the chapter is passed as a bound string.
			returnCursor=mDb.query("NewBookDetails", null, "BookNameKonkani =? AND ChapterNo =? ORDER BY VerseNo ASC", new String[]{iBookNameKonkani, String.valueOf(iChapter)}, null, null, null);
		} catch (Exception e) {
		}
		return returnCursor;
	}
	
	/**
	 * Builds three OR groups joined by AND: the English book names as bound arguments, then the
	 * chapters and verses above 0 as literal numbers. For example, (john,3,16) and (acts,0,0) give
	 * "( LOWER (BookNameEng) = ? OR LOWER (BookNameEng) = ? ) AND ( ChapterNo = 3) AND ( VerseNo =
	 * 16)" with the arguments john and acts. Because each group is matched on its own, any listed
	 * book can pair with any listed chapter and verse. The column is lowercased but the arguments
	 * are not, so they must already be lowercase to match. With an empty list the condition is "(
	 * )", which fails to parse; the exception is caught and null is returned.
	 */
	public synchronized Cursor getVoiceVerseCursor(Context iContext, ArrayList<BookVoiceData> iVoiceDataList){
		if(mDb==null)
			openDatabase(iContext);

		StringBuffer bookNameBuffer= new StringBuffer(" ( ");
		StringBuffer chapterBuffer= new StringBuffer(" AND ( ");
		StringBuffer verseBuffer= new StringBuffer(" AND ( ");

		int chCount=0,  verseCount=0;
		String[] selArgs= new String[iVoiceDataList.size()];
		
		for(int i=0; i<iVoiceDataList.size(); i++){
			BookVoiceData data=iVoiceDataList.get(i);
			if(i == iVoiceDataList.size()-1){
				bookNameBuffer.append("LOWER (BookNameEng) = ? ");
				selArgs[i] = data.engBookName;
			}else{
				bookNameBuffer.append("LOWER (BookNameEng) = ? OR ");
				selArgs[i] = data.engBookName;
			}
			
			if(data.chapter>0){
				chapterBuffer.append((chCount>0? " OR " : " ")+"ChapterNo"+" = "+String.valueOf(data.chapter));
				chCount++;
			}
			
			if(data.verse>0){
				verseBuffer.append((verseCount>0? " OR " : " ")+"VerseNo"+" = "+String.valueOf(data.verse));
				verseCount++;
			}
		}
		
		// A group with no entries is dropped completely, so no empty "AND ( )" is left in the
		// query.
		if(chCount == 0){
			bookNameBuffer.append(" ) ");
			chapterBuffer =  new StringBuffer("");
		}else{
			bookNameBuffer.append(" ) ");
			chapterBuffer.append(")");
		}
		
		if(verseCount == 0){
			verseBuffer =  new StringBuffer("");
		}else{
			verseBuffer.append(")");
		}

		StringBuffer qbuf = new StringBuffer();
		Cursor cursor = null;
		
		qbuf.append("Select * FROM NewBookDetails WHERE " + bookNameBuffer.toString() + chapterBuffer.toString() +verseBuffer.toString() +" ORDER BY BookID, ChapterNo, VerseNo");

		try{
			mDb.rawQuery("PRAGMA case_sensitive_like = false",null).close();
			cursor = mDb.rawQuery(qbuf.toString(), selArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("CKB", qbuf.toString());
		return cursor;
	}
	
	/**
	 * Uses only the first row, which is the match with the lowest BookID, ChapterNo and VerseNo.
	 * Returns null when nothing matches or the query failed, and closes the cursor in both cases.
	 */
	public BookVoiceData getVoiceSearchData(Context iContext, ArrayList<BookVoiceData> iVoiceDataList){
		Cursor cursor = getVoiceVerseCursor(iContext, iVoiceDataList);
		BookVoiceData returnData = null;
		if(cursor != null){
			if(cursor.moveToFirst()){
				returnData = new BookVoiceData();
				returnData.konkaniBookName = cursor.getString(cursor.getColumnIndex("BookNameKonkani"));
				returnData.engBookName = cursor.getString(cursor.getColumnIndex("BookNameEng"));
				returnData.chapter = cursor.getInt(cursor.getColumnIndex("ChapterNo"));
				returnData.verse = cursor.getInt(cursor.getColumnIndex("VerseNo"));
			}
		}
		
		try{
			if(cursor != null)	cursor.close();
		}catch (Exception e) {
		}
		
		
		return returnData;
	}
	
	/**
	 * Runs the same query as getVerseCursor and returns a cursor, not a number; the count comes
	 * from its getCount.
	 */
	public Cursor getVersesListCount(Context iContext, String iBookNameKonkani, int iChapter){
		Cursor returnCursor=null;
		if(mDb==null)
			openDatabase(iContext);
		
		try {
			returnCursor=mDb.query("NewBookDetails", null, "BookNameKonkani =? AND ChapterNo =? ORDER BY VerseNo ASC", new String[]{iBookNameKonkani, String.valueOf(iChapter)}, null, null, null);
		} catch (Exception e) {
		}
		return returnCursor;
	}
	
	public Cursor getBookMarkedVerseCursor(Context iContext){
		Cursor returnCursor=null;
		if(mDb==null)
			openDatabase(iContext);
		
		try {
			// Bookmarked verses are the rows with Favourite = 1, listed in book, chapter and verse
			// order.
			returnCursor=mDb.query("NewBookDetails", null, "Favourite =?  ORDER BY BookID, ChapterNo, VerseNo", new String[]{String.valueOf(1)}, null, null, null);
		} catch (Exception e) {
		}
		return returnCursor;
	}
	
	/**
	 * 
	 * @param iContext
	 * @param iId
	 * @param iBookStatus: 
	 * 0: not book marked
	 * 1: book marked
	 */
	public void setBookMarkedVerseCursor(Context iContext, long iId, long iBookStatus){
		if(mDb==null)
			openDatabase(iContext);
		
		ContentValues values = new ContentValues();
		
		values.put("Favourite", iBookStatus);
		
		try {
			mDb.update("NewBookDetails", values, "_id =? ", new String[]{String.valueOf(iId)});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Uses the key as both the search text and the book name, with no chapter or verse limit.
	 */
	public Cursor getSearchVerseCursor(Context iContext, String iSearchKey, boolean iSearchInBooks){
		return getSearchVerseCursor( iContext, iSearchKey, iSearchKey, -1, -1, iSearchInBooks);
	}
	
	/**
	 * 
	 * @param iContext
	 * @param iSearchKey: search text
	 * @param iSearchBookName: book name to be searched for
	 * @param iChapter: if greater than 0, the search is limited to this chapter
	 * @param iVerse: if greater than 0 together with iChapter, the search is limited to this verse
	 * @param iSearchInBooks: if this is set to false, then it searches by the English book name. Otherwise it searches in the verse text
	 * @return
	 */
	public Cursor getSearchVerseCursor(Context iContext, String iSearchKey, String iSearchBookName, int iChapter, int iVerse, boolean iSearchInBooks){
		// In book mode, LIKE is case-sensitive. With a chapter, it matches rows whose Konkani book
		// name contains iSearchBookName within that chapter (and verse), or rows whose verse text
		// contains any variant of that name. Without a chapter, it matches verse text against the
		// variants of iSearchKey. In the other mode, LIKE ignores case and the query keeps verses
		// of books whose lowercased English name contains iSearchBookName. Every query skips
		// chapter 0, returns at most 500 rows, and returns null on failure.
		Cursor returnCursor=null, cursorTemp=null;
		if(mDb==null)
			openDatabase(iContext);
		try{

			StringBuffer qbuf = new StringBuffer();
			if(iSearchInBooks){
				cursorTemp = mDb.rawQuery("PRAGMA case_sensitive_like = true", null);
				qbuf.append("select * from NewBookDetails where (BookNameKonkani LIKE ? AND ChapterNo > 0 ");
			}else{
				cursorTemp = mDb.rawQuery("PRAGMA case_sensitive_like = false", null);
				String subQuery = " select BookNameKonkani from NewContentMaster where LOWER(BookNameEng) LIKE ?";
				qbuf.append("select * from NewBookDetails where BookNameKonkani IN (" + subQuery + ")  AND ChapterNo > 0 ");
			}
			
			if(iChapter>0){
				// Chapter and verse are added as integer literals. The verse limit applies only
				// when a chapter is also given.
				qbuf.append(" AND ChapterNo="+iChapter);
				if(iVerse>0){
					qbuf.append(" AND VerseNo="+iVerse);
				}
			}
			
			if(iSearchInBooks){
				String[] selArgs2=null; 
				
				synchronized (this) {
					// The variant list is rebuilt for each search so variants of an earlier
					// keyword do not carry over. The search key is added first, so the list is
					// never empty here. The lock is this manager, as the list itself is replaced.
					commonCharKeyList = new HashMap<String, String>();
					if(iChapter>0){
						commonCharKeyList.put(iSearchBookName, "");
						
						processCommonChars(iSearchBookName);
						
						// The argument array and the LIKE clause are both sized from the same
						// list, and they must be built from it with nothing added in between. With
						// 3 variants this gives "( Verse LIKE ? OR Verse LIKE ? OR Verse LIKE ? )"
						// and 3 arguments of the form "%word%", after the book name's argument.
						String[] commonParams = getCommonParams();
						String likeStatement=processLikeStatement();
						selArgs2 = new String[commonParams.length + 1];
						selArgs2[0] = "%"+iSearchBookName+"%";
						System.arraycopy(commonParams, 0, selArgs2, 1, commonParams.length);
						// The ")" closes the book-name group opened above, so the verse-text LIKE
						// sits outside it as a second alternative.
						qbuf.append(") OR "+likeStatement+" AND ChapterNo > 0 ");
					}else{
						commonCharKeyList.put(iSearchKey, "");
						
						processCommonChars(iSearchKey);
						
						selArgs2 = getCommonParams();
						
						String likeStatement=processLikeStatement();
						// The buffer is started again so the book-name LIKE clause, and its "("
						// that would otherwise stay open, are dropped. Only verse text is searched
						// here.
						qbuf = new StringBuffer();
						qbuf.append("select * from NewBookDetails where "+likeStatement+" AND ChapterNo > 0 ");
					}
				}

				// LIMIT 500 caps the rows loaded into the cursor, whatever the number of variants.
				qbuf.append(" ORDER BY BookID, ChapterNo, VerseNo LIMIT 500 ");
				Util.getInstance().log( "CTB", "sql: "+(qbuf.toString()));
				try{
					returnCursor=mDb.rawQuery(qbuf.toString(), selArgs2);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				qbuf.append(" ORDER BY BookID, ChapterNo, VerseNo LIMIT 500 ");
				// This mode binds a single argument, the book name wrapped in % for the subquery.
				returnCursor=mDb.rawQuery(qbuf.toString(), new String[]{"%"+iSearchBookName+"%"});
			}

		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursorTemp != null)
				cursorTemp.close();
		}
		return returnCursor;
	}

	/**
	 * Used as a set of keyword spellings, so duplicates collapse and the values are always "".
	 * Iteration order does not matter, because every LIKE placeholder is identical.
	 */
	HashMap<String, String> commonCharKeyList = new HashMap<String, String>();
	/**
	 * For each character of Util.commonCharsHash found in the keyword, replace calls swap every
	 * occurrence of that character for each of its variants, and each new word is added and
	 * expanded again. If x maps to {y}, "xax" gives "yay" but not "yax". A null keyword adds
	 * nothing.
	 */
	public void processCommonChars(String iKeyword){
		if(iKeyword!=null){
			HashMap<Character, Character[]> commonCharsHash = Util.commonCharsHash;

			Set<Character> keys= commonCharsHash.keySet();
			for (Character character : keys) {
				if(iKeyword.indexOf(character)>-1){
					Character variants[]= commonCharsHash.get(character);
					for(int i=0; i<variants.length; i++){
						String newWord = iKeyword.replace(character.charValue(), variants[i].charValue());	// this word should go in the list
						commonCharKeyList.put(newWord, "");	// this word should go in the list
						processCommonChars(newWord);
					}
				}
			}
		}
	}
	
	/**
	 * One "%word%" argument per entry, in the map's iteration order; an empty map gives an empty
	 * array.
	 */
	public String[] getCommonParams(){
		String[] selArgs= new String[commonCharKeyList.size()];
		Set<String> keys= commonCharKeyList.keySet();
		int x=0;
		for (String word : keys) {
			selArgs[x]="%"+word+"%";
			x++;
		}
		return selArgs;
	}
	
	/**
	 * Emits one "Verse LIKE ?" per entry: one at the start, then size-1 more joined by OR. Two
	 * entries give "( Verse LIKE ?  OR Verse LIKE ?  ) ".
	 */
	public String processLikeStatement(){
		StringBuffer buf=new StringBuffer("( Verse LIKE ? ");
		if(commonCharKeyList.size()>1){
			for(int i=0; i<commonCharKeyList.size()-1; i++){
				buf.append(" OR Verse LIKE ? ");
			}
		}
		buf.append(" ) ");
		
		return buf.toString();
	}
	
	
	/**
	 * Returns the map itself. Because each search assigns a new map, a caller keeps the old one
	 * after a later search.
	 */
	synchronized public HashMap<String, String> getCommonCharKeyList() {
		return commonCharKeyList;
	}

	public void setCommonCharKeyList(HashMap<String, String> commonCharKeyList) {
		this.commonCharKeyList = commonCharKeyList;
	}

	/**
	 * Returns the stored value for iKey, or null when the key is absent, the database did not
	 * open, or reading failed (including running out of memory).
	 */
	public String getDbKeyValue(Context iContext, String iKey){
		String selectedKeyValue=null;
		if(mDb==null){
			openDatabase(iContext);
		}
		if(mDb!=null){
			Cursor cursor=null;
			try{
				String[] selArgs={iKey};
				cursor=mDb.rawQuery("SELECT value FROM key_value WHERE key=? LIMIT 1", selArgs);
				
				//getting string can throw out of memory in rare cases. So, for this, still wrap this in try catch 
				if(cursor!=null&&cursor.getCount() > 0){
					cursor.moveToFirst();
					selectedKeyValue=cursor.getString(cursor.getColumnIndexOrThrow("value"));
				}
			}catch(Exception e){
				e.printStackTrace();
				return selectedKeyValue;
			}catch(OutOfMemoryError out){
				System.gc();
				return selectedKeyValue;
			}finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
		
		return selectedKeyValue;
	}
	
	/**
	 * Inserts or updates by first checking whether the key exists and then either updating or
	 * inserting, as two separate statements. Failures are printed or ignored, and the method
	 * returns without writing.
	 */
	public void setDbKeyValue(Context iContext, String iKey, String iValue){
		if(mDb==null){
			openDatabase(iContext);
		}
		if(mDb!=null){
			Cursor cursor = null;
			try{
				String[] selArgs={String.valueOf(iKey)};
				cursor=mDb.rawQuery("SELECT value FROM key_value WHERE key=? LIMIT 1", selArgs);
				ContentValues cValues=new ContentValues();
				cValues.put("key", iKey);
				cValues.put("value", iValue);
				
				if(cursor!=null&&cursor.getCount() > 0){
					mDb.update("key_value", cValues, "key=?", new String[]{String.valueOf(iKey)});
				}else{
					mDb.insert("key_value", null, cValues);
				}
			}catch(Exception e){
				e.printStackTrace();
				return;
			}catch(OutOfMemoryError out){
				System.gc();
				return;
			} finally{
				if(cursor!=null){
					cursor.close();
				}
			}
		}
	}

	/**
	 * If the field is still null, it is reloaded from key_value.
	 */
	public String getSelectedBookName(Context iContext) {
		if(mSelectedBookName==null){
			mSelectedBookName= getDbKeyValue(iContext, "selected_book");
		}
		return mSelectedBookName;
	}

	
	/**
	 * The task reads mSelectedBookName when it runs, not when execute is called, so each save
	 * stores whatever value is current at that moment.
	 */
	public void setSelectedBookName(Context iContext, String iSelectedBookName) {
		mSelectedBookName = iSelectedBookName;
		new SaveBookNameTask().execute(iContext);
	}

	public int getSelectedChapter() {
		return mSelectedChapter;
	}

	
	/**
	 * Saved asynchronously in the same way as the book name, under the key selected_chapter.
	 */
	public void setSelectedChapter(Context iContext, int iSelectedChapter) {
		mSelectedChapter = iSelectedChapter;
		new SaveChapterTask().execute(iContext);
	}

	
	
	
	public int getSelectedVerseNumber() {
		return mSelectedVerseNumber;
	}

	/**
	 * Kept only in memory; none of the tasks below writes it to key_value.
	 */
	public void setSelectedVerseNumber(Context iContext, int iSelectedVerseNumber) {
		this.mSelectedVerseNumber = iSelectedVerseNumber;
	}

	public int getSelectedBookChapterCount() {
		return mSelectedBookChapterCount;
	}

	public void setSelectedBookChapterCount(Context iContext, int iSelectedBookChapterCount) {
		this.mSelectedBookChapterCount = iSelectedBookChapterCount;
	}

	public int getFontSize() {
		return mFontSize;
	}

	
	/**
	 * 
	 * @param iContext
	 * @param iFontSize
	 */
	public void setFontSize(Context iContext, int iFontSize) {
		mFontSize = iFontSize;
		new SaveFontSizeTask().execute(iContext);
	}
	
	/**
	 * 
	 * @param iContext
	 * @param iBookStatus : false: off, true: on
	 * @return
	 */
	public Drawable getBookMarkImage(Context iContext, boolean iBookStatus){
		// Both icons are rebuilt together whenever the font size differs from the size they were
		// scaled for.
		if(mBookMarkImageData==null)
			mBookMarkImageData=new BookMarkImageData();
		if(mBookMarkImageData.fontSize!=mFontSize){
			mBookMarkImageData.fontSize=mFontSize;
			mBookMarkImageData.bookMarkOn=getBookMarkImageSize(iContext, R.drawable.selected);
			mBookMarkImageData.bookMarkOff=getBookMarkImageSize(iContext, R.drawable.not_selected);
		}
		
		if(iBookStatus)
			return mBookMarkImageData.bookMarkOn;
		else 
			return mBookMarkImageData.bookMarkOff;
	}
	
	
	/**
	 * Returns the book's ContID, or 0 if the book is not found or the query fails.
	 */
	public int getBookIndex(Context iContext, String selectedBook) {
		if (mDb == null) {
			openDatabase(iContext);
		}
		int returnIndex=0;
		Cursor cursor = null;
		try{
			String[] selArgs=new String[]{String.valueOf(selectedBook)};
			String query="SELECT ContID FROM NewContentMaster where BookNameKonkani= ? ";
			cursor=mDb.rawQuery(query, selArgs);
			if(cursor.moveToFirst()){
				int colId=cursor.getColumnIndex("ContID");
				returnIndex=cursor.getInt(colId);
			}
		}catch(Exception e){
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return returnIndex;
	}
	
	/**
	 * Same lookup as getBookIndex, reduced modulo 47: ContID 50 gives 3 and ContID 47 gives 0. A
	 * book that is not found also gives 0.
	 */
	public int getBookIndexAccordingToCat(Context iContext, String selectedBook) {
		if (mDb == null) {
			openDatabase(iContext);
		}
		int returnIndex=0;
		Cursor cursor = null;
		try{
			String[] selArgs=new String[]{String.valueOf(selectedBook)};
			String query="SELECT ContID FROM NewContentMaster where BookNameKonkani= ? ";
			cursor=mDb.rawQuery(query, selArgs);
			if(cursor.moveToFirst()){
				int colId=cursor.getColumnIndex("ContID");
				returnIndex=cursor.getInt(colId);
				returnIndex = returnIndex % 47;
			}
		}catch(Exception e){
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return returnIndex;
	}
	
	/**
	 * Returns the book's ContType, or null if the book has no row.
	 */
	public String getBookCat(Context iContext, String selectedBook) {
		if (mDb == null) {
			openDatabase(iContext);
		}
		String returnCat=null;
		Cursor cursor = null;
		try{
			String[] selArgs=new String[]{selectedBook};
			String query="SELECT ContType FROM NewContentMaster where BookNameKonkani= ?";
			cursor=mDb.rawQuery(query, selArgs);
			if(cursor.moveToFirst()){
				int colId=cursor.getColumnIndex("ContType");
				returnCat=cursor.getString(colId);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return returnCat;
	}

	/**
	 * 
	 * @param iContext
	 * @param selectedBook
	 * @return
	 */
	public int getChapterCount(Context iContext, String selectedBook) {
		if (mDb == null) {
			openDatabase(iContext);
		}
		int returnCount=-1;
		Cursor cursor = null;
		
		try{
			String[] selArgs=new String[]{String.valueOf(selectedBook)};
			String query="SELECT Chapters FROM NewContentMaster where BookNameKonkani= ?";
			cursor=mDb.rawQuery(query, selArgs);
			if(cursor!=null&&cursor.moveToFirst()){
				int colId=cursor.getColumnIndex("Chapters");
				returnCount=cursor.getInt(colId);
			}
		}catch(Exception e){
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
		
		return returnCount;
	}
		
	
	/**
	 * async classes for saving values to db
	 * 
	 */
	public class SaveBookNameTask extends AsyncTask<Context, Void, Void>{

		/**
		 * Runs on a background thread and saves mSelectedBookName as it is when the task runs.
		 */
		@Override
		protected Void doInBackground(Context... params) {
			setDbKeyValue(params[0], "selected_book", mSelectedBookName);
			return null;
		}
		
	}
	
	public class SaveChapterTask extends AsyncTask<Context, Void, Void>{

		/**
		 * Stores the chapter as text; initSelectedBook parses it back into a number.
		 */
		@Override
		protected Void doInBackground(Context... params) {
			setDbKeyValue(params[0], "selected_chapter", String.valueOf(mSelectedChapter));
			return null;
		}
		
	}
	
	public class SaveFontSizeTask extends AsyncTask<Context, Void, Void>{
		@Override
		protected Void doInBackground(Context... params) {
			// Stores the font size as text, which initSelectedBook parses back, falling back to
			// 12.
			setDbKeyValue(params[0], "font_size", String.valueOf(mFontSize));
			return null;
		}
		
	}
}
