/*
 * Lays out the fort's buildings over a layout. For each entry in buildingOrder it inflates a
 * building snippet, sizes and places it by scaling grid coordinates to the layout's measured size,
 * tags it with its position, attaches the touch listener and loads its overlay, then starts the
 * animations once all buildings are added. It reads measured sizes, so it must run after the
 * layout has been measured.
 */
package unnamed;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.fortView;

public final class FortBuildingsLayoutRunnable implements Runnable {

    private fortView fort;
    private RelativeLayout layout;

    public FortBuildingsLayoutRunnable(fortView fort, RelativeLayout layout) {
        super();
        this.fort = fort;
        this.layout = layout;
    }

    public final void run() {
        int bw = this.layout.getMeasuredWidth();
        int bh = this.layout.getMeasuredHeight();
        int itemCount = this.layout.getChildCount();
        // building coordinates are given on a 1000x700 grid
        float scaleW = ((float) bw) / 1000.0f;
        // For example, a measured width of 2000 gives scaleW 2, so a grid x of 100 becomes a left
        // margin of 200.
        float scaleH = ((float) bh) / 700.0f;
        int i = 0;
        while (i < this.fort.buildingCount) {
            // buildingOrder holds 1-based positions, so each position is shifted down by one to
            // index buildingLevels, defaultTimes and defaultCosts.
            int pos = this.fort.buildingOrder[i];
            int index = pos - 1;
            // Throws NumberFormatException if the level string is not an integer.
            int bid = Integer.parseInt(this.fort.buildingLevels[pos - 1]);
            ViewGroup buildingView = (ViewGroup) fortView.getInflater(this.fort).inflate(R.layout.snippet_fort_building, null);
            ImageView img = (ImageView) buildingView.findViewById(R.id.bld_image);
            fortView.updateSlotFor(this.fort, pos, buildingView);
            // Width and height are read from defaultTimes[index], and left and top from
            // defaultCosts[index].
            RelativeLayout.LayoutParams bldLP = new RelativeLayout.LayoutParams(Math.round(((float) this.fort.defaultTimes[index][0]) * scaleW), Math.round(((float) this.fort.defaultTimes[index][1]) * scaleH));
            bldLP.leftMargin = Math.round(((float) this.fort.defaultCosts[index][0]) * scaleW);
            bldLP.topMargin = Math.round(((float) this.fort.defaultCosts[index][1]) * scaleH);
            buildingView.setLayoutParams(bldLP);
            buildingView.setTag(R.id.item_index, Integer.valueOf(pos));
            fortView.setBuildingTouchListener(this.fort, img);
            // Each building is inserted just before the children that existed when run started, so
            // buildings stay beneath them. With 3 original children, the second building goes at
            // index 1.
            this.layout.addView(buildingView, this.layout.getChildCount() - itemCount);
            fortView.loadOverlayFor(this.fort, img, pos, bid);
            i++;
        }
        fortView.startAnimationsFor(this.fort);
    }
}
