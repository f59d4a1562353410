package org.lannovex.ckb.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Pages of the info screen: the preface first, then the information page.
 */
public class InfoPageAdapter extends FragmentPagerAdapter {

	public InfoPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		if (position == 0) {
			return new PrefaceFragment();
		}
		return new InfoFragment();
	}

	@Override
	public int getCount() {
		return 2;
	}
}
