/*
 * Handles taps on item slots in CharItemsFragment. In socketing mode it forwards the item to a
 * pending gem action; otherwise it selects the slot and opens the item view.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;

final class ItemClickListener implements View.OnClickListener {
    private CharItemsFragment fragment;
    private ItemClickListener(CharItemsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The byte parameter is ignored; this constructor only delegates to the private one.
     */
    ItemClickListener(CharItemsFragment fragment, byte marker) {
        this(fragment);
    }

    public void onClick(View view)
    {
        int i;
        ViewGroup parent = (ViewGroup)view.getParent();
        int slot = parent.indexOfChild(view);
        ViewGroup container = (ViewGroup)parent.getParent();
        // A row wrapped in a container tagged "scroll_container" is counted by that container's
        // position; any other row is counted by its own position.
        if((container.getTag() != null) && (container.getTag().equals("scroll_container"))) {
            i = ((ViewGroup)container.getParent()).indexOfChild(container);
        } else {
            i = ((ViewGroup)parent.getParent()).indexOfChild(parent);
        }
        int abstand = 0;
        int is40charItem;

        // In socketing mode, the value 6 in either interactionMode or sourceMode sends a slot
        // action instead of an item action.
        if (fragment.gemSocketingMode == true) {
            if ((fragment.interactionMode != 6) && (fragment.sourceMode != 6)) {
                ((genericView) fragment.getActivity()).sendPendingItemAction(((Integer) view.getTag(R.id.item_index)).intValue(), true);

            } else {
                ((genericView) fragment.getActivity()).sendPendingSlotAction(((Integer) view.getTag(R.id.item_index)).intValue(), true);

            }

        } else {

            // The slot position counts five slots per row, so slot 2 in row 1 gives 7.
            abstand = slot + i * 5;
            is40charItem = ((Integer) view.getTag(R.id.item_index)).intValue();
            boolean extBackpack = ((Boolean) view.getTag(R.id.item_extBackpack)).booleanValue();
            ((genericView) fragment.getActivity()).setPendingSlot(is40charItem, extBackpack);
            CharItemsFragment.showItem(fragment, is40charItem, abstand , extBackpack, (Integer)view.getTag(R.id.copycat_index));
        }
    }
}
