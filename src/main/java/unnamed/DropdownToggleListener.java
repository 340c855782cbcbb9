/*
 * Click handler that expands or collapses a section in a list where each entry owns three
 * consecutive children of a shared parent. It swaps the header's leading icon to match the new
 * state.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;

public final class DropdownToggleListener implements OnClickListener {
    public DropdownToggleListener() {
	super();
    }

    @Override
    public final void onClick(View v) {
	int i = ((Integer) v.getTag(R.id.item_index)).intValue();
	// The contents of entry i are child i*3+1 of the parent, so entry 2 toggles child 7.
	View contents = ((ViewGroup) v.getParent()).getChildAt(i * 3 + 1);
	// 0 is View.VISIBLE, so contents that are either INVISIBLE or GONE are opened.
	if (contents.getVisibility() != 0) {
	    ((TextView) ((ViewGroup) v).getChildAt(0))
		    .setCompoundDrawablesWithIntrinsicBounds(
			    R.drawable.icon_dropdown_open, 0, 0, 0);
	    contents.setVisibility(View.VISIBLE);
	} else {
	    ((TextView) ((ViewGroup) v).getChildAt(0))
		    .setCompoundDrawablesWithIntrinsicBounds(
			    R.drawable.icon_dropdown, 0, 0, 0);
	    contents.setVisibility(View.GONE);
	}
    }
}
