/*
 * Opens or closes an expandable entry in CharacterAttributesFragment and closes whichever entry
 * was open before. The characterView activity's pendingSlot records the open index, or -1 when
 * none is open. The clicked header's item_index tag identifies the entry, and the fragment's
 * editable flag decides whether the entry's extra row toggles as well.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.characterView;

final class DropdownClickListener implements View.OnClickListener {
    private CharacterAttributesFragment fragment;

    private DropdownClickListener(CharacterAttributesFragment f) {
        this.fragment = f;
    }

    DropdownClickListener(CharacterAttributesFragment f, byte b) {
        this(f);
    }

    // Each entry occupies three children of the parent: header, content and an optional extra row.
    public final void onClick(View v) {
        // For example, index 2 uses children 6, 7 and 8; if entry 0 was open, children 1 and 2 are
        // hidden and child 0's label gets the closed icon back.
        int index = ((Integer) v.getTag(R.id.item_index)).intValue();
        int previousIndex = ((characterView) fragment.getActivity()).pendingSlot;
        View sibling;
        // The previous entry is closed first, so at most one entry stays open.
        if (previousIndex >= 0 && previousIndex != index) {
            sibling = ((ViewGroup) v.getParent()).getChildAt((previousIndex * 3) + 1);
            sibling.setVisibility(View.GONE);
            ((ViewGroup) v.getParent()).getChildAt((previousIndex * 3) + 2).setVisibility(View.GONE);
            ((TextView) ((ViewGroup) ((ViewGroup) v.getParent()).getChildAt(previousIndex * 3)).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dropdown, 0, 0, 0);
        }
        View content = ((ViewGroup) v.getParent()).getChildAt((index * 3) + 1);
        // Visibility decides the direction: hidden content opens and records the index, while
        // visible content closes and resets pendingSlot to -1.
        if (content.getVisibility() != View.VISIBLE) {
            ((TextView) ((ViewGroup) v).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dropdown_open, 0, 0, 0);
            content.setVisibility(View.VISIBLE);
            ((characterView) fragment.getActivity()).pendingSlot = index;
        } else {
            ((TextView) ((ViewGroup) v).getChildAt(0)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dropdown, 0, 0, 0);
            content.setVisibility(View.GONE);
            ((characterView) fragment.getActivity()).pendingSlot = -1;
        }
        // Only an editable fragment toggles the extra row, and that row flips on each click.
        if (!fragment.editable) return;
        sibling = ((ViewGroup) v.getParent()).getChildAt((index * 3) + 2);
        if (sibling.getVisibility() != View.VISIBLE) {
            sibling.setVisibility(View.VISIBLE);
        } else {
            sibling.setVisibility(View.GONE);
        }
    }
}
