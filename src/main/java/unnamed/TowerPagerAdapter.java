/*
 * Provides the pages for the tower pager. Normal mode has an entrance page followed by three level
 * pages; other modes have three level pages. The mode is read on every call.
 */
package unnamed;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralletro.shakesfidgetclassic.dungeonsTowerView;

public final class TowerPagerAdapter extends FragmentPagerAdapter {
	int currentPage = 0;

	public TowerPagerAdapter(FragmentManager manager) {
		super(manager);
	}

	public final int getCount() {
		byte count;
		if (dungeonsTowerView.getMode().equals("normal")) {
			count = 4;
		} else {
			count = 3;
		}

		return count;
	}

	public final Fragment getItem(int position) {
		Object fragment;
		if (dungeonsTowerView.getMode().equals("normal") && position == 0) {
			fragment = TowerEntranceFragment.newInstance();
		} else {
			fragment = TowerLevelFragment.newInstance(position);
		}

		return (Fragment)fragment;
	}

	public final int getItemPosition(Object object) {
		// Returns PagerAdapter.POSITION_NONE (-2), so the pager re-instantiates the page on
		// notifyDataSetChanged, for level pages unless normal mode is on page 0. It does the same
		// for the entrance page only in that case. Everything else returns POSITION_UNCHANGED
		// (-1).
		return ((!dungeonsTowerView.getMode().equals("normal") || this.currentPage != 0) && object instanceof TowerLevelFragment || (dungeonsTowerView.getMode().equals("normal") && this.currentPage == 0) && object instanceof TowerEntranceFragment) ? -2 : -1;
	}
}
