/*
 * Shows an info screen of swipeable pages. The ViewPager is given an InfoPageAdapter built on the
 * support fragment manager, which supplies the pages, and the back button finishes the activity.
 */
package org.lannovex.ckb;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import org.lannovex.ckb.adapters.InfoPageAdapter;
import org.lannovex.ckb.database.DbManager;

public class InfoActivity extends FragmentActivity implements
		View.OnClickListener {

	ViewPager mViewPager;
	DbManager mDbManager = DbManager.getInstance();
	int fontSize;
	private InfoPageAdapter mInfoPageAdapter;
	ImageView backImageView;

	TextView textVerseView;
	TextView textViewCustomBookTitle;
	TextView mTextFontSize;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info);
		mViewPager = (ViewPager) findViewById(R.id.viewPager);
		backImageView = (ImageView) findViewById(R.id.back);
		textViewCustomBookTitle = (TextView) findViewById(R.id.textViewCustomBookTitle);
		textViewCustomBookTitle.setText(R.string.info);
		backImageView.setOnClickListener(this);
		fontSize = mDbManager.getFontSize();
		// The adapter takes the support FragmentManager, which is why this activity extends
		// FragmentActivity rather than Activity.
		mInfoPageAdapter = new InfoPageAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mInfoPageAdapter);
	}


	@Override
	public void onClick(View v) {
		// The identity check is enough because backImageView is the only view that registers this
		// listener.
		if (v == backImageView) {
			finish();
		}
	}


}
