/*
 * Keeps the tower pager's indicator dots and shared state in step with the selected page.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ralletro.shakesfidgetclassic.dungeonsTowerView;

public final class TowerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private dungeonsTowerView tower;

	public TowerPageChangeListener(dungeonsTowerView tower) {
		this.tower = tower;
	}

	public final void onPageSelected(int position) {
		super.onPageSelected(position);
		TowerPagerAdapter adapter = dungeonsTowerView.getPagerAdapter(this.tower);
		// currentPage feeds the adapter's getItemPosition decisions.
		adapter.currentPage = position;
		((ImageView)dungeonsTowerView.getPagerIndicator(this.tower).getChildAt(dungeonsTowerView.getSelectedCategory(this.tower))).setImageLevel(0);
		((ImageView)dungeonsTowerView.getPagerIndicator(this.tower).getChildAt(position)).setImageLevel(1);
		// The old dot is dimmed before this call, because setSelectedCategory overwrites the index
		// that identifies it.
		dungeonsTowerView.setSelectedCategory(this.tower, position);
	}
}
