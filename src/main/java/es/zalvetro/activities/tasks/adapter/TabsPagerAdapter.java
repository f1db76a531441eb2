package es.zalvetro.activities.tasks.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import es.zalvetro.activities.tasks.AllocationListFragment;
import es.zalvetro.activities.tasks.NewTaskAnteFragment;
import es.zalvetro.activities.tasks.NewTaskFragment;
import es.zalvetro.activities.tasks.TaskNoteFragment;

/**
 * The four pages of TaskTabsActivity, in the order of its tabs: general, predecessors,
 * resources and note.
 */
public class TabsPagerAdapter extends FragmentPagerAdapter {

	public TabsPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int index) {
		switch (index) {
		case 0:
			return new NewTaskFragment();
		case 1:
			return new NewTaskAnteFragment();
		case 2:
			return new AllocationListFragment();
		case 3:
			return new TaskNoteFragment();
		}
		return null;
	}

	@Override
	public int getCount() {
		return 4;
	}
}
