package es.zalvetro.activities.resources;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The two pages of ResourceTabsActivity, in the order of its tabs: general data and days off.
 */
public class ResTabsPagerAdapter extends FragmentPagerAdapter {

	public ResTabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new NewResourceFragment();
		case 1:
			return new DaysOffListFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 2;
	}
}
