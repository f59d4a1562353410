/*
 * Builds the preface page. The fixed text views get bold or regular Praja typefaces from
 * DbManager, and the preface body is rebuilt as a Spannable in which each occurrence of every key
 * from Util's English key list is drawn in the default sans-serif face. A pinch changes the font
 * size stored in DbManager, starting from the stored size.
 */
package org.lannovex.ckb.adapters;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Set;

import org.lannovex.ckb.InfoActivity;
import org.lannovex.ckb.R;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Util;
import org.lannovex.ckb.view.CustomTypeFaceSpan;

public class PrefaceFragment extends Fragment {
	InfoActivity mInfoActivity;
	PrefaceFragment prefaceFragment;
	DbManager mDbManager = DbManager.getInstance();
	Util mUtil = Util.getInstance();
	public double mScaleFactor;
	public ScaleGestureDetector mScaleDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfoActivity = (InfoActivity) getActivity();
		prefaceFragment = this;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.preface, container, false);
		TextView preFaceHeading = (TextView) v
				.findViewById(R.id.preface_heading);
		// The heading and the fifth sign line use the bold face, and the other lines use the
		// regular one.
		preFaceHeading.setTypeface(mDbManager
				.getPrajaBoldTypeFace(mInfoActivity));
		TextView preFaceContent = (TextView) v
				.findViewById(R.id.preface_content);
		preFaceContent.setTypeface(mDbManager
				.getPrajaTypeFace(mInfoActivity));
		TextView lastSign1 = (TextView) v
				.findViewById(R.id.last_sign_1);
		lastSign1.setTypeface(mDbManager
				.getPrajaTypeFace(mInfoActivity));
		TextView lastSign2 = (TextView) v
				.findViewById(R.id.last_sign_2);
		lastSign2.setTypeface(mDbManager
				.getPrajaTypeFace(mInfoActivity));
		TextView lastSign3 = (TextView) v
				.findViewById(R.id.last_sign_3);
		lastSign3.setTypeface(mDbManager
				.getPrajaTypeFace(mInfoActivity));
		TextView lastSign5 = (TextView) v
				.findViewById(R.id.last_sign_5);
		lastSign5.setTypeface(mDbManager
				.getPrajaBoldTypeFace(mInfoActivity));
		TextView lastSign6 = (TextView) v
				.findViewById(R.id.last_sign_6);
		lastSign6.setTypeface(mDbManager
				.getPrajaTypeFace(mInfoActivity));
		String preFaceContentString = getString(R.string.preface_content);
		// Spans go on this copy while indexes come from the plain string; both hold the same
		// characters, so the positions line up.
		Spannable wordtoSpan = new SpannableString(preFaceContentString);

		try {
			// Render the English words in the preface with the default font
			Set<String> set = mUtil.getEngKeyList().keySet();
			Iterator<String> iterator = set.iterator();
			while (iterator.hasNext()) {
				String engVal = iterator.next();
				// Every occurrence of the word gets the default typeface.
				int indexPos = preFaceContentString.indexOf(engVal);
				while (indexPos != -1) {
					wordtoSpan.setSpan(new CustomTypeFaceSpan("sans-serif",
							Typeface.DEFAULT), indexPos, indexPos
							+ engVal.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The search resumes at the end of the match, so matches never overlap: a word
					// of length 3 at index 10 is spanned over 10 to 13, and the next search starts
					// at 13.
					indexPos = preFaceContentString.indexOf(engVal, indexPos + engVal.length());
				}
			}
			// If anything above throws, setText is skipped and the content view keeps the text
			// from the layout, in the Praja face only.
			preFaceContent.setText(wordtoSpan);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mScaleDetector = new ScaleGestureDetector(getActivity(),
				new ScaleListener());
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Returning false leaves scrolling to the page.
				mScaleDetector.onTouchEvent(event);
				return false;
			}
		});
		// The factor is the stored size divided by 20, and onScale clamps it to 0.1..5.0 and
		// stores it times 20, truncated; for example, size 20 gives 1.0, and a 1.5 pinch stores
		// 30.
		mScaleFactor = 0.05 * mDbManager.getFontSize();
		return v;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			mScaleFactor *= detector.getScaleFactor();
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			Log.d("JYP", "After ScaleFactor" + String.valueOf(mScaleFactor));
			mDbManager.setFontSize(getActivity(), (int) (mScaleFactor * 20));

			return true;
		}
	}
}
