/*
 * Lets the user search verses by typing or speaking a book name with an optional chapter and
 * verse, and lists the matches from DbManager cursors. Typed text goes to the adapter's filter,
 * whose FilterQueryProvider parses it with processSearchString on the filter's worker thread and
 * hands the new cursor back to the adapter. Spoken text arrives in onActivityResult, is expanded
 * by splitVoiceData into BookVoiceData candidates and is queried in VoiceSearchPageTask.
 * Background work passes its cursor through mCursor and the MESSAGE_HANDLER_INIT message, and
 * handleMessage then builds a new adapter on the main thread. Initial and typed queries also
 * re-check whether this app's input method is the default and post a font and hint change for the
 * search box.
 */
package org.lannovex.ckb;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lannovex.ckb.adapters.SearchVersesCursorAdapter;
import org.lannovex.ckb.data.BookVoiceData;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Const;
import org.lannovex.ckb.util.Util;

public class SearchActivity extends Activity implements Handler.Callback,
		 View.OnClickListener {
	/**
	 * Message what codes dispatched to handleMessage on the main thread through mHandler.
	 */
	private static final int MESSAGE_HANDLER_INIT = 0;
	private static final int MESSAGE_HANDLER_UPDATE_TYPEFACE = 1;
	private static final int MESSAGE_HANDLER_UPDATE_SEARCH_BAR = 2;
	private static final int MESSAGE_HANDLER_SHOW_KEYBOARD_PICKER = 3;
	private static final int MSG_STOP_VOICE_LISTENING = 4;
	private static final int MSG_START_VOICE_LISTENING = 5;
	

	/**
	 * Distinguishes speak's recognizer result in onActivityResult from the input method settings
	 * screen, which is started with request code 0.
	 */
	private static final int VOICE_RECOGNITION_REQUEST_CODE = 1001;

	/**
	 * Every cursor this screen creates, on any thread, is added here so that onDestroy can close
	 * them all; cursors replaced in the adapter are not closed before then.
	 */
	List<Cursor> cursorList = Collections.synchronizedList(new ArrayList<Cursor>());

	TextView textViewCustomBookTitle;

	TextView textViewCustomChapterTitle;

	ListView mListView;

	LinearLayout llLoading;

	TextView mEmptyTextView;

	EditText mSearchEditTextView;

	String mSearchWord;

	String mSearchChapter;

	String mSearchVerse;

	String mFullSearchString;
	DbManager mDbManager = DbManager.getInstance();

	/**
	 * Latest cursor from the init thread, the filter query or VoiceSearchPageTask;
	 * MESSAGE_HANDLER_INIT reads it to build the adapter, so it must be assigned before that
	 * message is sent.
	 */
	Cursor mCursor;

	SearchVersesCursorAdapter mSearchVersesCursorAdapter;

	ProgressBar mProgressBar;

	ProgressBar mSearchProgressBar;

	/**
	 * Resource text queried whenever there is nothing real to search: the first load and an empty
	 * or blank filter constraint.
	 */
	String mDummyUnsearchable;

	Util mUtil = Util.getInstance();

	Thread mSearchThread;

	InputMethodManager imManager;

	ImageView backImageView;
	ImageView speechImageView;

	/**
	 * Created in onCreate, so it is bound to the main looper; worker threads post UI changes
	 * through it.
	 */
	Handler mHandler;
	
	//Voice recognition implemnet.
	SpeechRecognizer speechRecognizer;
	Intent voiceListenIntent;
	
	/**
	 * True from onPause until onResume; while set, startVR posts nothing.
	 */
	boolean onPauseCalled=false;
	
	/**
	 * Candidate book, chapter and verse entries from the latest recognition, refilled in
	 * onActivityResult and read by VoiceSearchPageTask on its worker thread.
	 */
	ArrayList<BookVoiceData> voiceSearchResult = new ArrayList<BookVoiceData>();
	/**
	 * Set by speak so that a cancelled recognition is not taken for a return from the input method
	 * settings screen, which would otherwise bring up the keyboard picker.
	 */
	boolean voiceSearchActivated=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search);
		textViewCustomBookTitle = (TextView) this
				.findViewById(R.id.textViewCustomBookTitle);
		textViewCustomChapterTitle = (TextView) this
				.findViewById(R.id.textViewCustomChapterNumber);
		mListView = (ListView) this.findViewById(R.id.book_list);
		llLoading = (LinearLayout) this.findViewById(R.id.llProgressBar);

		mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);

		mSearchProgressBar = (ProgressBar) this
				.findViewById(R.id.searchProgressBar);

		mEmptyTextView = (TextView) findViewById(R.id.empty_text);
		mSearchEditTextView = (EditText) findViewById(R.id.search_editText);
		mSearchEditTextView.addTextChangedListener(new SearchEditorListener());
		mProgressBar.setVisibility(View.INVISIBLE);
		mEmptyTextView.setText(R.string.no_result);
		// Until the first cursor arrives the list is empty, so the loading layout stands in its
		// place.
		mListView.setEmptyView(llLoading);
		backImageView = (ImageView) findViewById(R.id.back);
		speechImageView = (ImageView) findViewById(R.id.speech);
		mHandler = new Handler(this);
		imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		mDummyUnsearchable = getString(R.string.dummy_unsearchable);
		textViewCustomBookTitle.setText(R.string.search);
		textViewCustomBookTitle.setTypeface(mDbManager
				.getPrajaTypeFace(SearchActivity.this));

		mListView.setDivider(null);
		mListView.setDividerHeight(0);
		backImageView.setOnClickListener(this);
		speechImageView.setOnClickListener(this);

		// Not enabled leads to the settings alert; enabled but not default opens the system
		// picker. The second check runs right after the picker is shown, before the user chooses,
		// so it mainly posts the font for the current default.
		if (!checkforIMEOptions()) {
			mUtil.showAlertDialog(this, new IMESettingClickListener());
		} else if (!checkIfKonkaniKeyboardIsDefault()) {
			imManager.showInputMethodPicker();
			checkIfKonkaniKeyboardIsDefault();
		}

		// load the initial cursor in the background.
		startInit();
		
		checkVoiceRecognition();
	}
    
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so startVR may post again.
		onPauseCalled=false;
		Util.initMusicPlayer(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		onPauseCalled=true;
		stopVR();
		Util.checkToStopMusicPlayer(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Locked because worker threads add to this list; iterating a synchronized list needs the
		// caller to hold its lock.
		synchronized (cursorList) {
			for (Cursor cursor : cursorList) {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		voiceSearchActivated=false;
		stopVR();
		
		Util.checkToStopMusicPlayer(this);
	}
		
	/**
	 * Disable voice search when no speech recognizer is installed.
	 */
	public void checkVoiceRecognition() {
	    // Check if voice recognition is present
	    PackageManager pm = getPackageManager();
	    // With no flags this lists every activity that handles the speech intent; an empty list
	    // means speak's request would find no activity to start.
	    List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(
	        RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
	    if (activities.size() == 0) {
	    	speechImageView.setEnabled(false);
	        Toast.makeText(this, "Voice recognizer not present",
	        		Toast.LENGTH_SHORT).show();
	    }
	}

	/**
	 * Fire an intent to start the speech recognition activity.
	 */
	public void speak() {
		// Set before launching so onActivityResult can tell a cancelled recognition from a
		// cancelled settings screen.
		voiceSearchActivated=true;
	    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// Specify the calling package to identify your application
	    intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getClass().getPackage().getName());

		// Display an hint to the user about what he should say.
	    intent.putExtra(RecognizerIntent.EXTRA_PROMPT,"English BookName with or w/o chapter, verse?");

		// Given an hint to the recognizer about what the user is going to say
	    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
	            RecognizerIntent.LANGUAGE_MODEL_WEB_SEARCH);

		// Specify how many results you want to receive. The results will be
		// sorted where the first result is the one with higher confidence.
	    intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, Const.VOICE_KEYWORD_LIMIT);
	    // Matches come back in onActivityResult under VOICE_RECOGNITION_REQUEST_CODE, best first.
	    startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
	}
		
	/**
	 * Runs the first query off the main thread with the placeholder text; isKonkaniTypefaceSet is
	 * called here too, but it only reads settings and posts a message, so the font change still
	 * happens on the main thread.
	 */
	private void startInit() {
		new Thread() {

			public void run() {

				Cursor newCursor = mDbManager.getSearchVerseCursor(
						SearchActivity.this, mDummyUnsearchable,
						isKonkaniTypefaceSet());

				cursorList.add(newCursor);
				// Assigned before the message is sent so handleMessage finds this cursor.
				mCursor = newCursor;

				mHandler.sendEmptyMessage(MESSAGE_HANDLER_INIT);
			}
		}.start();
	}

	
	/**
	 * Prepares a free-form recognition intent and an in-process SpeechRecognizer, separate from
	 * the activity-based flow in speak.
	 */
	private void initVoiceSearch(){
		voiceListenIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);

		voiceListenIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		voiceListenIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE,this.getApplication().getPackageName());
	 
		speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
	}
	
	private void startVR(){
		if(!onPauseCalled){
			Message msg = new Message();
			msg.what = MSG_START_VOICE_LISTENING;
			mHandler.sendMessage(msg);
		}

	}
	
	private void stopVR() {
		Message msg = new Message();
		msg.what = MSG_STOP_VOICE_LISTENING;
		mHandler.sendMessage(msg);		
	}

	public void startListening(){
		mUtil.raiseToast(this, "Seach for which BookName, chapter or verse?");
		startVR();
	}
	
	/**
	 * Installs the query the adapter's filter runs for each change of the search text; runQuery
	 * runs on the filter's worker thread, so the parsed fields and mCursor are written from that
	 * thread.
	 */
	private void setListeners() {

		mSearchVersesCursorAdapter
				.setFilterQueryProvider(new FilterQueryProvider() {

					@Override
					public Cursor runQuery(CharSequence constraint) {

						Cursor newCursor;
						// Example: "John 3:16" parses to word John, chapter "3" and verse "16",
						// which getIntNumber turns into 3 and 16. Whitespace-only text falls to
						// the else branch and queries the placeholder, restoring the initial list.
						if (constraint != null
								&& constraint.toString().trim().length() > 0) {
							mFullSearchString = constraint.toString().trim();
							String[] searchStringParams = processSearchString(mFullSearchString);
							mSearchWord = searchStringParams[0];
							mSearchChapter = searchStringParams[1];
							mSearchVerse = searchStringParams[2];
							// A chapter or verse of "-1" from processSearchString becomes -1, which
							// means the value was not given.
							newCursor = mDbManager
									.getSearchVerseCursor(SearchActivity.this,
											mFullSearchString, mSearchWord,getIntNumber(mSearchChapter),
											getIntNumber(mSearchVerse),
											isKonkaniTypefaceSet());
						} else {
							// Keeps the untrimmed text, possibly whitespace, as the word and full
							// string.
							mSearchWord = constraint.toString();
							mFullSearchString = mSearchWord;
							CharSequence constraints = mDummyUnsearchable;

							newCursor = mDbManager.getSearchVerseCursor(
									SearchActivity.this, constraints.toString(),
									isKonkaniTypefaceSet());
						}

						cursorList.add(newCursor);

						mCursor = newCursor;
						return mCursor;
					}
				});

	}

	/**
	 * Runs on the main thread. Returning false lets Handler's own handleMessage run as well, and
	 * the base Handler's version does nothing.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MESSAGE_HANDLER_INIT:
			// Every init message wraps the current mCursor in a new adapter, mapping these five
			// columns to the row views, and reinstalls the filter query, so a voice result
			// replaces the typed-search adapter as a whole.
			mSearchVersesCursorAdapter = new SearchVersesCursorAdapter(this,
					R.layout.search_verse, mCursor,
					new String[] { "BookNameKonkani",
							"ChapterNo",
							"VerseNo",
							"Verse",
							"AltVerse" }, new int[] {
							R.id.textViewBookName, R.id.textViewChapterNumber,
							R.id.textViewVerseNumber, R.id.textViewVerse,
							R.id.textViewAltVerse });
			mListView.setAdapter(mSearchVersesCursorAdapter);

			// set listeners
			setListeners();

			mUtil.dismissProgressDialog();

			if (mSearchVersesCursorAdapter.getCount() <= 0) {
				mProgressBar.setVisibility(View.GONE);
				mEmptyTextView.setVisibility(View.VISIBLE);
				mEmptyTextView.setText(R.string.no_result);
			} else {
				mProgressBar.setVisibility(View.INVISIBLE);
				mEmptyTextView.setVisibility(View.GONE);
				mEmptyTextView.setText(R.string.loading);
			}
			break;
		case MESSAGE_HANDLER_UPDATE_TYPEFACE:

			// arg1 is 1 when this app's input method is the default, giving the getPrajaTypeFace
			// font and search hint; 0 restores the default font and the search_eng hint.
			if (msg.arg1 == 1) {
				mSearchEditTextView.setTypeface(mDbManager
						.getPrajaTypeFace(SearchActivity.this));
				mSearchEditTextView.setHint(R.string.search);

			} else if (msg.arg1 == 0) {
				mSearchEditTextView.setTypeface(Typeface.DEFAULT);
				mSearchEditTextView.setHint(R.string.search_eng);
			}
			break;
		case MESSAGE_HANDLER_UPDATE_SEARCH_BAR:
			mSearchProgressBar.setVisibility(View.INVISIBLE);
			break;
		case MESSAGE_HANDLER_SHOW_KEYBOARD_PICKER:
			imManager.showInputMethodPicker();
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * True when any enabled input method comes from this app's package, compared ignoring case;
	 * also reassigns imManager from the system service.
	 */
	private boolean checkforIMEOptions() {
		boolean isInputMethodEnabled = false;
		imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		List<InputMethodInfo> imes = imManager.getEnabledInputMethodList();

		for (int i = 0; i < imes.size(); i++) {
			InputMethodInfo input = imes.get(i);
			if (input.getPackageName().equalsIgnoreCase(getPackageName())) {
				isInputMethodEnabled = true;
				break;
			}
		}

		return isInputMethodEnabled;
	}

	/**
	 * Besides returning the result, this posts a typeface update. Every query calls it through
	 * isKonkaniTypefaceSet, so the search box follows keyboard changes.
	 */
	private boolean checkIfKonkaniKeyboardIsDefault() {

		boolean isInputMethodDefault = false;

		List<InputMethodInfo> ims = imManager.getEnabledInputMethodList();

		String defaultInputMethod = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);

		// A method counts only if it is from this package and its id equals the
		// DEFAULT_INPUT_METHOD secure setting; if that setting is null, equals returns false and
		// so does the method.
		for (InputMethodInfo input : ims) {
			if (input.getPackageName().equalsIgnoreCase(getPackageName())) {
				if (input.getId().equals(defaultInputMethod)) {
					isInputMethodDefault = true;
					break;
				}
			}
		}
		// Both branches post, so each call queues a font update even when nothing changed, and
		// that update applies on the main thread after this method returns.
		if (isInputMethodDefault) {
			Message msg = new Message();
			msg.what = MESSAGE_HANDLER_UPDATE_TYPEFACE;
			msg.arg1 = 1;
			mHandler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = MESSAGE_HANDLER_UPDATE_TYPEFACE;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}

		return isInputMethodDefault;
	}

	/**
	 * Handles the alert shown from onCreate: the positive button opens input method settings with
	 * request code 0, whose return is handled in onActivityResult; the negative button only
	 * cancels the dialog.
	 */
	private class IMESettingClickListener implements
			DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Yes button clicked
				startActivityForResult(new Intent(
						Settings.ACTION_INPUT_METHOD_SETTINGS), 0);
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				dialog.cancel();
				// No button clicked
				break;
			}

		}

	}

	/**
	 * Returns word, chapter and verse as strings, with "-1" for a missing or non-numeric number.
	 * Without a colon a trailing number becomes the chapter: "Genesis 12" gives Genesis, 12, -1,
	 * while "Song of Songs" stays whole. With one colon, "3:16" has no space before the chapter,
	 * so it gives word "3", -1, -1. Three or more colon parts keep the resource placeholder as the
	 * word.
	 */
	private String[] processSearchString(String searchStr) {
		String searchWord = getString(R.string.dummy_unsearchable);
		int searchChapter = -1;
		int searchVerse = -1;

		searchStr = searchStr.trim();

		// check for : divisor signs
		String[] splitByPossibleDelimiters = TextUtils.split(searchStr, ":");

		if (splitByPossibleDelimiters.length == 1) {

			searchWord = splitByPossibleDelimiters[0].trim();

			// check for "space divisor"
			int indexOfWordSpace = searchWord.lastIndexOf(" ");

			if (indexOfWordSpace != -1) {

				String chapter = searchWord.substring(indexOfWordSpace + 1,
						searchWord.length()).trim();

				// apply regex for only number; only a number is taken off the word as its chapter
				try {
					if (chapter != null) {
						searchChapter = Integer.parseInt(chapter.replaceAll(
								" ", ""));
						// Reached only after parseInt succeeds, so a non-numeric last word stays
						// in the book word.
						searchWord = searchWord.substring(0, indexOfWordSpace).trim();
					}
				} catch (Exception e) {
					// do nothing
				}
			}

		} else if (splitByPossibleDelimiters.length == 2) {
			searchWord = splitByPossibleDelimiters[0].trim();

			String verse = splitByPossibleDelimiters[1].trim();

			verse = verse.replaceAll(" ", "");

			// check for "space divisor"
			int indexOfWordSpace = searchWord.lastIndexOf(" ");

			if (indexOfWordSpace != -1) {

				String chapter = searchWord.substring(indexOfWordSpace + 1,
						searchWord.length()).trim();
				// Unlike the no-colon case, the word is cut before the chapter is parsed, and the
				// verse is parsed even if the chapter fails: "Acts x:5" gives Acts, -1, 5.
				searchWord = searchWord.substring(0, indexOfWordSpace);

				// apply regex for only number
				try {
					chapter = chapter.replaceAll(" ", "");
					if (chapter != null && chapter.length() > 0) {
						searchChapter = Integer.parseInt(chapter);
					}
				} catch (Exception e) {
					// do nothing
				}

				try {
					if (verse != null && verse.length() > 0) {
						searchVerse = Integer.parseInt(verse);
					}
				} catch (Exception e) {
					// do nothing
				}
			}

		}

		mUtil.log("SEARCH",
				searchWord + ", " + String.valueOf(searchChapter) + ", "
						+ String.valueOf(searchVerse));
		return new String[] { searchWord, String.valueOf(searchChapter),
				String.valueOf(searchVerse) };
	}

	/**
	 * Returns -1 for null or text that is not a number, matching the "not given" value from
	 * processSearchString.
	 */
	private int getIntNumber(String searchNumber) {
		int number = -1;
		try {
			number = Integer.parseInt(searchNumber);
		} catch (Exception e) {
		}

		return number;
	}

	public String getFullSearchString() {
		return mFullSearchString;
	}

	public String getSearchWord() {
		return mSearchWord;
	}

	/**
	 * A null field yields the text "null" here, since String.valueOf takes the Object overload.
	 */
	public String getSearchChapter() {
		return String.valueOf(mSearchChapter);
	}

	public String getSearchVerse() {
		return String.valueOf(mSearchVerse);
	}

	/**
	 * Each call re-reads the settings and queues a font message; queries pass the result on to
	 * DbManager.
	 */
	public boolean isKonkaniTypefaceSet() {

		return checkIfKonkaniKeyboardIsDefault();
	}

	/**
	 * Only posts the message that hides mSearchProgressBar on the main thread.
	 */
	public void setSearchProgressBar(boolean show) {
		mHandler.sendEmptyMessage(MESSAGE_HANDLER_UPDATE_SEARCH_BAR);

	}

	/**
	 * Shows the small progress bar before each edit and passes the new text to the adapter's
	 * filter; edits made before the first adapter exists are not filtered.
	 */
	private class SearchEditorListener implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			mSearchProgressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (mSearchVersesCursorAdapter != null) {

				Filter filter = mSearchVersesCursorAdapter.getFilter();

				if (filter != null) {
					filter.filter(s);
				}
			}

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	@Override
	public void onClick(View v) {
		if (v == backImageView) {
			finish();
		} else if (v == speechImageView) {
			speak();
		}
	}

	private void processVoiceSearchResults() {

		for (BookVoiceData bookVoiceData : voiceSearchResult) {
		}
	}
	
	/**
	 * Three paths: any RESULT_CANCELED, a recognizer result under VOICE_RECOGNITION_REQUEST_CODE,
	 * and anything else, which only clears voiceSearchActivated. A cancel while
	 * voiceSearchActivated is false is treated as a return from input method settings, and if this
	 * app's keyboard is still not the default the picker is posted after 200 ms.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode==RESULT_CANCELED){
			// check whether the konkani keyboard is set.
			if(!voiceSearchActivated){
				if (!checkIfKonkaniKeyboardIsDefault()) {
					mHandler.sendEmptyMessageDelayed(MESSAGE_HANDLER_SHOW_KEYBOARD_PICKER,200);
				}	
			}else{
				voiceSearchActivated=false;
			}
			
		}else if (requestCode==VOICE_RECOGNITION_REQUEST_CODE) {
		    //If Voice recognition is successful then it returns RESULT_OK
			voiceSearchActivated=false;
		    if(resultCode == RESULT_OK) {
	
		        ArrayList<String> textMatchList = data
		        		.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
	
		        if (!textMatchList.isEmpty()) {
		        	
		        	//remove previous list of bookvoicedata
		        	synchronized (voiceSearchResult) {
		        		voiceSearchResult.clear();	
					}
		        	
	        		//get the first 5 matchess. we would be preparing verse querries with each one.
		        	// At most five recogniser matches are used, best first. Each is split into
		        	// candidate book, chapter and verse entries, and the whole list is queried
		        	// together.
		        	int resultSize=Const.VOICE_KEYWORD_LIMIT;
	        		// resultSize is the smaller of the limit and the match count, so the loop
	        		// never reads past the list.
	        		if(textMatchList.size()<Const.VOICE_KEYWORD_LIMIT){
	        			resultSize=textMatchList.size();
	        		}
		        	for (int i=0;i<resultSize;i++) {
		        		String matchedResultText = textMatchList.get(i);
		    			if(matchedResultText!=null){
		    				// Lowercased before being split into candidates.
		    				String result = matchedResultText.toLowerCase();
		    				
		    				ArrayList<BookVoiceData> allPossibleCombinationResult = splitVoiceData(result);
		    				voiceSearchResult.addAll(allPossibleCombinationResult);
	
		    				Log.i("CKB", " result = "+result);
		    			}
		    			
					}
					
					// Queries every collected candidate off the main thread; the result is shown
					// through MESSAGE_HANDLER_INIT.
					new VoiceSearchPageTask().execute();
		            
		        }
		        //result code for various error.
		    } else if(resultCode == RecognizerIntent.RESULT_AUDIO_ERROR) {
		    	showToastMessage("Audio Error");
		    } else if(resultCode == RecognizerIntent.RESULT_CLIENT_ERROR) {
		    	showToastMessage("Client Error");
		    } else if(resultCode == RecognizerIntent.RESULT_NETWORK_ERROR) {
		    	showToastMessage("Network Error");
		    } else if(resultCode == RecognizerIntent.RESULT_NO_MATCH) {
		    	showToastMessage("No Match");
		    } else if(resultCode == RecognizerIntent.RESULT_SERVER_ERROR) {
		    	showToastMessage("Server Error");
		    }
		}else{
			voiceSearchActivated=false;
		}
		
	}
	
	/**
     * return possible list of combinations to try on database.
     */
	private ArrayList<BookVoiceData> splitVoiceData(String localresult) {
		
		ArrayList<BookVoiceData> list= new ArrayList<BookVoiceData>();
		
		BookVoiceData bookVoiceData = new BookVoiceData();
		BookVoiceData bookVoiceDataNoChapter = new BookVoiceData();
		String[] bookDetails= TextUtils.split(localresult, " ");//avoid space.
		
		switch (bookDetails.length) {
		case 1:
			bookVoiceData.engBookName = bookDetails[0];
			list.add(bookVoiceData);
			break;
			
		case 2:
			bookVoiceData.engBookName = bookDetails[0];
			bookVoiceDataNoChapter.engBookName = bookDetails[0];
			
			try{
    			//check for integer chapter 
    			bookVoiceData.chapter= mUtil.getNumberWordInteger(bookDetails[1]);
    			if(bookVoiceData.chapter<=0){
    				bookVoiceData.chapter = Integer.parseInt(bookDetails[1]);
    			}else{
    				list.add(bookVoiceDataNoChapter);
    			}
    		}catch (Exception e) {e.printStackTrace();}
			
			list.add(bookVoiceData);
			
			break;
			
		default:
			if(bookDetails.length>2){
    			bookVoiceData.engBookName=bookDetails[0];
    			bookVoiceData.chapter=-1;
    			
    			try{
        			//check for integer chapter 
        			bookVoiceData.chapter=mUtil.getNumberWordInteger(bookDetails[1]);
        			if(bookVoiceData.chapter<=0){
        				bookVoiceData.chapter = Integer.parseInt(bookDetails[1]);
        			}
        		}catch (Exception e) {
        			e.printStackTrace();
        		}
    			
    			try{
        			//check for integer verse 
        			bookVoiceData.verse=mUtil.getNumberWordInteger(bookDetails[bookDetails.length-1]);
        			if(bookVoiceData.verse<=0){
        				bookVoiceData.verse = Integer.parseInt(bookDetails[bookDetails.length-1]);
        			}
        		}catch (Exception e) {
        			e.printStackTrace();
        		}
    		}
    		
			list.add(bookVoiceData);
			break;
		}
		
		return list;
	}
	
	
	/**
	 * Queries all candidates in one call off the main thread. A null cursor only shows a toast and
	 * keeps the current list; otherwise the cursor becomes mCursor, is recorded for onDestroy, its
	 * first row's BookNameEng is shown in a toast, and MESSAGE_HANDLER_INIT rebuilds the adapter
	 * on it.
	 */
	public class VoiceSearchPageTask extends AsyncTask<Integer, Void, Cursor>{

		@Override
		protected Cursor doInBackground(Integer... params) {
			return mDbManager.getVoiceVerseCursor(SearchActivity.this,voiceSearchResult);
		}
		
		@Override
		protected void onPostExecute(Cursor localCursor) {
			super.onPostExecute(localCursor);
			
			if(localCursor==null){
				mUtil.raiseToast(SearchActivity.this, "Sorry, searched book not found");
			}else{
				//ned to update this whole screen.
				mUtil.dismissProgressDialog();
				mCursor = localCursor;
				cursorList.add(mCursor);
				
				if(mCursor.moveToFirst()){
					String bookEngName = mCursor.getString(mCursor.getColumnIndex("BookNameEng"));
					mUtil.raiseToast(SearchActivity.this, "Showing result for: "+bookEngName);
				}
				mHandler.sendEmptyMessage(MESSAGE_HANDLER_INIT);
			}
		}

	}

	void showToastMessage(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
}
