/*
 * Shows the information page and lets a pinch on it change the font size kept in DbManager. The
 * scale factor starts from the stored size and is written back after each scale step, but no view
 * here is redrawn with it.
 */
package org.lannovex.ckb.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

import org.lannovex.ckb.InfoActivity;
import org.lannovex.ckb.R;
import org.lannovex.ckb.database.DbManager;
import org.lannovex.ckb.util.Util;

public class InfoFragment extends Fragment {
	InfoActivity mInfoActivity;
	InfoFragment copyrightFragment;
	DbManager mDbManager = DbManager.getInstance();
	Util mUtil = Util.getInstance();
	public double mScaleFactor;
	public ScaleGestureDetector mScaleDetector;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInfoActivity = (InfoActivity) getActivity();
		copyrightFragment = this;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.information, container, false);
		mScaleDetector = new ScaleGestureDetector(getActivity(),
				new ScaleListener());
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// The page takes the whole gesture, so the pinch sees every pointer.
				mScaleDetector.onTouchEvent(event);
				return true;
			}
		});
		// The factor is the stored size divided by 20, so a stored size of 20 starts at 1.0.
		mScaleFactor = 0.05 * mDbManager.getFontSize();
		return v;
	}

	private class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			mScaleFactor *= detector.getScaleFactor();
			// Clamping to 0.1..5.0 keeps the stored size between 2 and 100; for example, a factor
			// of 1.0 pinched by 0.8 stores 16.
			mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor, 5.0f));
			Log.d("JYP", "After ScaleFactor" + String.valueOf(mScaleFactor));
			mDbManager.setFontSize(getActivity(), (int) (mScaleFactor * 20));
			return true;
		}
	}
}
