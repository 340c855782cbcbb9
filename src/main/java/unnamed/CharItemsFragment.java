/*
 * Builds the inventory grid of equipment and backpack slots for the hosting genericView activity.
 * It fills each slot ImageView in the background through ImageLoadTask and sends taps through one
 * ItemClickListener to showItem. The factory methods put gemSocketingMode, interactionMode,
 * sourceMode and selectedCopycat into the arguments Bundle, and onCreate copies them into fields.
 * onCreateView then replaces any that are still -1 with the activity's selectedTab or defaultSlot
 * before it picks a layout. Slot data comes from the activity's shared GameState: the hero and
 * queue arrays, or the portal entry at selectedCopycat when either mode is 6. Every task started
 * is kept in iconTasks so that onStop can cancel it, and onStop saves the scroll offset to the
 * activity's lastIndex for the next onCreateView.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.weaponshopView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.ArrayList;

public final class CharItemsFragment extends Fragment {
    /**
     * The shared GameState, taken from the activity in onCreateView; showItem reads it, so a tap
     * can only be handled after onCreateView has run.
     */
    GameState characterData;
    /**
     * Set only for the small layout, and set back to null in onStop, which is why both the scroll
     * restore and the scroll save check it for null.
     */
    HorizontalScrollView itemScroller;
    ViewGroup itemDescView;
    /**
     * A value of -1 means no argument was given; onCreateView then takes the activity's
     * selectedTab.
     */
    int interactionMode = -1;
    /**
     * Horizontal offset read from the activity's lastIndex; it is restored only when it is
     * positive and hasSavedScroll is true.
     */
    int scrollPosition;
    /**
     * Index into characterData.portals, used whenever interactionMode or sourceMode is 6; it stays
     * -1 until an argument or the activity's defaultSlot sets it.
     */
    int selectedCopycat = -1;
    /**
     * When true, slots whose first spec value is "0" get no image, tags or listener, and
     * onCreateView does not force the third row.
     */
    boolean gemSocketingMode = false;
    /**
     * Holds every ImageLoadTask started by onCreateView so that onStop can cancel them and clear
     * their images.
     */
    private ArrayList iconTasks = new ArrayList();
    private boolean hasSavedScroll = false;
    /**
     * A value of -1 means unset; 6 makes slots read portal data just as interactionMode 6 does,
     * even when interactionMode is different.
     */
    int sourceMode = -1;

    /**
     * Sets no mode keys, so onCreate leaves all three ints at -1 and onCreateView resolves them
     * from the activity.
     */
    public static CharItemsFragment newInstance() {
        CharItemsFragment fragment = new CharItemsFragment();
        Bundle args = new Bundle();
        args.putBoolean("gemSocketingMode", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as newInstance, except that the gem socketing flag is taken from the caller.
     */
    public static CharItemsFragment newGemInstance(boolean gemSocketingMode) {
        CharItemsFragment fragment = new CharItemsFragment();
        Bundle args = new Bundle();
        args.putBoolean("gemSocketingMode", gemSocketingMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fixes sourceMode to 6 and interactionMode to 10, so slots show portal entry portalIndex and
     * onCreateView hides the close_charitems view.
     */
    public static CharItemsFragment newCopycatInstance(boolean gemSocketingMode, int unused, int portalIndex, int unused2) {
        CharItemsFragment fragment = new CharItemsFragment();
        Bundle args = new Bundle();
        args.putBoolean("gemSocketingMode", false);
        args.putInt("sourceMode", 6);
        args.putInt("interactionMode", 10);
        args.putInt("selectedCopycat", portalIndex);
        fragment.setArguments(args);
        return fragment;
    }

    // Shows the details of a tapped item, or a class hint for the locked shield slot.
    static void showItem(CharItemsFragment fragment, int itemIndex, int slotIndex, boolean extendedBackpack, int position) {
        // The branches are tested in order. Slot 9 outside portal view shows a toast when
        // categoryCodes[0] is "5", "6" or "7", with </?white> tags stripped from the text. Mode 7
        // hides the activity's splash text before it shows details. Non-portal views and slots
        // above 9 show hero or queue details, and anything else shows the portal's
        // levelTexts[itemIndex]. Slots from 15 upward read queueDetails[itemIndex - 15], so slot
        // 17 reads queueDetails[2].
        if (slotIndex == 9 && fragment.characterData.categoryCodes[0].equals("5") && fragment.interactionMode != 6 && fragment.sourceMode != 6) {
            // The literal 1 is the value of Toast.LENGTH_LONG, so all three hints show for the
            // same duration.
            Toast.makeText(sfApplication.getAppContext(),
                    genericView.getString("battle_mage_fireball_popup", true, false).replaceAll("</?white>", ""), 1).show();
        } else if (slotIndex == 9 && fragment.characterData.categoryCodes[0].equals("6") && fragment.interactionMode != 6 && fragment.sourceMode != 6) {
            Toast.makeText(sfApplication.getAppContext(),
                    genericView.getString("berserker_rage_attack_popup", true, false).replaceAll("</?white>", ""), 1).show();
        } else if (slotIndex == 9 && fragment.characterData.categoryCodes[0].equals("7") && fragment.interactionMode != 6 && fragment.sourceMode != 6) {
            Context context = sfApplication.getAppContext();
            String hint = genericView.getString("demonhunter_revival_potion_info", true, true);
            Toast.makeText(context, hint.replaceAll("</?white>", ""), Toast.LENGTH_LONG).show();
        } else if (fragment.interactionMode == 7) {
            ((weaponshopView) fragment.getActivity()).hideSplashText();
            ((genericView) fragment.getActivity())
                    .showItemDesc(slotIndex >= 15 ? fragment.characterData.queueDetails[itemIndex - 15] : fragment.characterData.heroStats[itemIndex],
                            new int[]{fragment.interactionMode, fragment.sourceMode}, true, slotIndex, extendedBackpack, position);
        } else if (fragment.interactionMode != 6 && fragment.sourceMode != 6 || slotIndex > 9) {
            ((genericView) fragment.getActivity())
                    .showItemDesc(slotIndex >= 15 ? fragment.characterData.queueDetails[itemIndex - 15] : fragment.characterData.heroStats[itemIndex],
                            new int[]{fragment.interactionMode, fragment.sourceMode}, true, slotIndex, extendedBackpack, slotIndex > 9,
                            fragment.itemDescView, position);
        } else {
            ((genericView) fragment.getActivity())
                    .showItemDesc(fragment.characterData.portals[fragment.selectedCopycat].levelTexts[itemIndex],
                            new int[]{fragment.interactionMode, fragment.sourceMode}, true, slotIndex, false, false, fragment.itemDescView, position);
        }
    }

    /**
     * getArguments() must not be null here, so the fragment has to be created through one of the
     * factory methods; int keys that are absent read as -1.
     */
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.gemSocketingMode = getArguments().getBoolean("gemSocketingMode");
        this.interactionMode = getArguments().getInt("interactionMode", -1);
        this.sourceMode = getArguments().getInt("sourceMode", -1);
        this.selectedCopycat = getArguments().getInt("selectedCopycat", -1);
    }

    /**
     * Resolves unset modes, inflates a layout chosen by mode and screen width, then walks rows
     * rowStart to rowCount-1 of R.id.items. Each row has five slots, and row 2 gets extra backpack
     * views. Every slot that is not skipped gets an image task, its tags and the shared click
     * listener.
     */
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView;
        // No interactionMode argument was given, so the activity's selected tab decides the mode.
        if (this.interactionMode == -1) {
            this.interactionMode = ((genericView) getActivity()).selectedTab;
        }

        // Mode 6 implies portal data; setting sourceMode as well lets later checks test either
        // field.
        if (this.interactionMode == 6 && this.sourceMode == -1) {
            this.sourceMode = 6;
        }

        // Portal data needs an index; the activity's defaultSlot supplies one when no argument
        // did.
        if ((this.interactionMode == 6 || this.sourceMode == 6) && this.selectedCopycat == -1) {
            this.selectedCopycat = ((genericView) getActivity()).defaultSlot;
        }

        this.characterData = ((genericView) getActivity()).gameState;
        // hasPendingChange decides whether the lastIndex offset is restored at the end of this
        // method.
        this.hasSavedScroll = ((genericView) getActivity()).hasPendingChange;
        this.scrollPosition = ((genericView) getActivity()).lastIndex;

        int rowCount;
        int rowStart;
        // Modes 9, 5 and 7 use the klo layouts. The default range 2 to 3 fills only row 2, the
        // backpack.
        if (this.interactionMode == 9 || this.interactionMode == 5 || this.interactionMode == 7) {
            rowCount = 3;
            rowStart = 2;
            if (this.interactionMode == 9) {
                rootView = inflater.inflate(R.layout.fragment_char_items_klo_mini, container, false);
                // A translucent black background, and a width of -1, which is MATCH_PARENT.
                rootView.setBackgroundColor(0xBB000000);
                rootView.getLayoutParams().width = -1;
                rootView.findViewById(R.id.showEquipmentButton).setVisibility(View.GONE);
                rootView.findViewById(R.id.button_close).setVisibility(View.VISIBLE);
            } else if (sfApplication.displayMetrics.widthPixels >= 1200) {
                rootView = inflater.inflate(R.layout.fragment_char_items_klo, container, false);
                rowCount = 2;
                rowStart = 0;
            } else {
                rootView = inflater.inflate(R.layout.fragment_char_items_klo_mini, container, false);
                if (this.interactionMode == 7) {
                    rootView.findViewById(R.id.showEquipmentButton).setVisibility(View.GONE);
                }
            }
        } else {
            // Every other mode uses the small layout; its scroll container is kept so that its
            // offset can be saved and restored.
            rootView = inflater.inflate(R.layout.fragment_char_items_small, container, false);
            rowCount = 2;
            rowStart = 0;
            this.itemScroller = (HorizontalScrollView) rootView.findViewById(R.id.scrollContainer);
        }

        // Any exception here, such as a missing view or one that is not a TextView, is swallowed
        // so the rest of the view still gets built.
        try {
            ((TextView) rootView.findViewById(R.id.showEquipmentButton)).setText(genericView.getTxt(168));
        } catch (Exception e) {

        }

        this.itemDescView = (ViewGroup) rootView.findViewById(R.id.item_desc);
        // Inventory arrays are refreshed before the loop reads them, and the portal display is
        // refreshed too when portal data is shown.
        this.characterData.refreshInventory();
        if (this.interactionMode == 6 || this.sourceMode == 6) {
            this.characterData.portals[this.selectedCopycat].refreshDisplay();
        }

        if (this.interactionMode == 10) {
            rootView.findViewById(R.id.close_charitems).setVisibility(View.GONE);
        }

        ViewGroup inventoryContainer = (ViewGroup) rootView.findViewById(R.id.items);
        // One listener instance is shared by every slot view.
        ItemClickListener itemClickListener = new ItemClickListener(this, (byte) 0);

        // Outside mode 3 and gem socketing, rowCount becomes 3, so the wide klo layout and the
        // small layout both fill rows 0, 1 and 2.
        if (this.interactionMode != 3 && !this.gemSocketingMode) {
            rowCount = 3;
        }

        for (int rowIndex = rowStart; rowIndex < rowCount; rowIndex++) {
            int rowSlotCount;
            ViewGroup rowContainer = (ViewGroup) inventoryContainer.getChildAt(rowIndex);
            // A row tagged scroll_container holds its slot views in its first child.
            if (rowContainer.getTag() != null && rowContainer.getTag().equals("scroll_container")) {
                rowContainer = (ViewGroup) rowContainer.getChildAt(0);
            }

            // Row 2 is the backpack; getLevelCount() gives its size, and the view is grown to fit.
            if (rowIndex == 2) {
                int totalInventorySlots = this.characterData.getLevelCount();
                if (rowContainer instanceof GridLayout) {
                    if (this.interactionMode == 9) {
                        // Mode 9 spreads the slots over three rows; for example, 14 slots give
                        // ceil(14 / 3) = 5 columns, while 9 or fewer keep 3.
                        int columnCount = totalInventorySlots > 9
                                ? (int) Math.ceil((double) ((float) totalInventorySlots / 3.0f))
                                : 3;
                        // Screens 320 pixels wide or narrower are limited to 5 columns.
                        if (columnCount > 5 && sfApplication.displayMetrics.widthPixels <= 320) {
                            columnCount = 5;
                        }
                        ((GridLayout) rowContainer).setColumnCount(columnCount);
                    } else {
                        ((GridLayout) rowContainer).setColumnCount(3);
                    }
                }
                // The layout holds five backpack slots; add views for any further ones
                rowSlotCount = 5;
                // For example, 8 slots inflate 3 snippet_backpack_item views, which gives slot
                // views 0 to 7 in this row.
                while (totalInventorySlots > rowSlotCount) {
                    inflater.inflate(R.layout.snippet_backpack_item, rowContainer, true);
                    rowSlotCount++;
                }
            } else {
                rowSlotCount = 5;
            }

            // Each row starts from the hero arrays; once a backpack slot at position 5 or later is
            // reached, the queue arrays stay in use for the rest of that row.
            String[][] itemSpecs = this.characterData.heroStatValues;
            String[] itemNames = this.characterData.heroSkills;
            String[][] itemDetails = this.characterData.heroStats;
            // itemNames is the GameState's heroSkills array itself, so this assignment writes
            // getDisplayName() into the shared data for slot 9.
            if (this.characterData.categoryCodes[0].equals("7")) {
                itemNames[9] = this.characterData.getDisplayName();
            }

            for (int slotInRow = 0; slotInRow < rowSlotCount; slotInRow++) {
                // Rows hold five slots, so row 1 slot 3 is index 8; extra backpack views continue
                // past 14, so row 2 slot 6 is index 16.
                int absoluteSlotIndex = (rowIndex * 5) + slotInRow;
                int dataIndex = absoluteSlotIndex;
                boolean isExtendedBackpackSlot = false;

                // Extra backpack views map onto the queue arrays; slot 16 reads queue index 16 -
                // 15 = 1.
                if (slotInRow >= 5) {
                    itemSpecs = this.characterData.queueSpecs;
                    itemNames = this.characterData.queueNames;
                    itemDetails = this.characterData.queueDetails;
                    dataIndex = absoluteSlotIndex - 15;
                    isExtendedBackpackSlot = true;
                }

                // In gem socketing, a slot is skipped when its first spec value is "0". Under
                // interactionMode 6, slots 0 to 9 check the portal's rowTexts entry instead.
                // Skipped views get no task, tags or listener in this pass.
                boolean shouldSkipSlot = this.gemSocketingMode
                        && ((this.interactionMode != 6 && itemSpecs[dataIndex][0].equals("0"))
                        || (this.interactionMode == 6
                        && absoluteSlotIndex > 9
                        && itemSpecs[dataIndex][0].equals("0"))
                        || (this.interactionMode == 6
                        && absoluteSlotIndex <= 9
                        && this.characterData.portals[this.selectedCopycat].rowTexts[absoluteSlotIndex][0].equals("0")));

                if (!shouldSkipSlot) {
                    ImageView slotImageView = (ImageView) rowContainer.getChildAt(slotInRow);

                    // In mode 3, an item not marked "Leer." gets the shared fade animation when
                    // the adventure does not report its description as owned. This needs the
                    // application's game state to have an adventure, hasBonus and
                    // hasMinimumGold().
                    if (!itemDetails[dataIndex][0].equals("Leer.")) {
                        String slotDescription = GameState.buildDescription(itemDetails[dataIndex]);
                        if (sfApplication.gameState.adventure != null
                                && !slotDescription.equals("")
                                && this.interactionMode == 3
                                && sfApplication.gameState.hasBonus
                                && sfApplication.gameState.hasMinimumGold()) {
                            if (!sfApplication.gameState.adventure.isOwned(slotDescription)) {
                                slotImageView.startAnimation(sfApplication.fadeAnim);
                            }
                        }
                    }

                    // Each shown slot gets its own task, tagged with the slot index and display
                    // mode 2, and the task is tracked so onStop can cancel it.
                    ImageLoadTask imageLoadTask = new ImageLoadTask();
                    imageLoadTask.setImageView(slotImageView);
                    imageLoadTask.slotIndex = absoluteSlotIndex;

                    // Slots 8 and 9 also pass a variant: the portal's levelText in portal view,
                    // otherwise categoryCodes[0].
                    if (absoluteSlotIndex == 8 || absoluteSlotIndex == 9) {
                        if (this.interactionMode == 6 || this.sourceMode == 6) {
                            imageLoadTask.variant = this.characterData.portals[this.selectedCopycat].levelText;
                        } else {
                            imageLoadTask.variant = this.characterData.categoryCodes[0];
                        }
                    }

                    imageLoadTask.displayMode = 2;
                    this.iconTasks.add(imageLoadTask);

                    // In portal view, slots above 9 still come from the hero or queue arrays,
                    // while slots 0 to 9 come from the selected portal entry.
                    if (this.interactionMode == 6 || this.sourceMode == 6) {
                        if (absoluteSlotIndex > 9) {
                            // A first spec value other than "0" is passed to the task as the gem
                            // value.
                            if (!itemSpecs[dataIndex][0].equals("0")) {
                                imageLoadTask.setGems(true, itemSpecs[dataIndex][0]);
                            }
                            imageLoadTask.execute(new String[]{itemNames[dataIndex]});
                            // The fourth detail value is read with Integer.valueOf, so it must be
                            // a numeric string.
                            slotImageView.setTag(R.id.item_valid_target_slot, Integer.valueOf(itemDetails[dataIndex][3]));
                        } else {
                            if (!this.characterData.portals[this.selectedCopycat].rowTexts[absoluteSlotIndex][0].equals("0")) {
                                imageLoadTask.setGems(true, this.characterData.portals[this.selectedCopycat].rowTexts[absoluteSlotIndex][0]);
                            }
                            // Portal slot 9 whose levelText is "1" shows the no_shield image and
                            // is tagged with target slot -1.
                            if (absoluteSlotIndex == 9 && this.characterData.portals[this.selectedCopycat].levelText.equals("1")) {
                                slotImageView.setTag(R.id.item_valid_target_slot, Integer.valueOf(-1));
                                imageLoadTask.execute(new String[]{"res/gfx/itm/no_shield.png"});
                            } else {
                                slotImageView.setTag(R.id.item_valid_target_slot, Integer.valueOf(this.characterData.portals[this.selectedCopycat].levelTexts[absoluteSlotIndex][3]));
                                imageLoadTask.execute(new String[]{this.characterData.portals[this.selectedCopycat].labels[absoluteSlotIndex]});
                            }
                        }

                        // In portal view, slot 9 is tagged as locked whatever its contents.
                        if (absoluteSlotIndex == 9) {
                            slotImageView.setTag(R.id.item_locked, Boolean.valueOf(true));
                        } else {
                            slotImageView.setTag(R.id.item_locked, Boolean.valueOf(false));
                        }
                    } else {
                        if (!itemSpecs[dataIndex][0].equals("0")) {
                            imageLoadTask.setGems(true, itemSpecs[dataIndex][0]);
                        }

                        imageLoadTask.execute(new String[]{itemNames[dataIndex]});

                        // Outside portal view, slot 9 is locked unless categoryCodes[0] is "1" or
                        // "4".
                        if (absoluteSlotIndex == 9
                                && !this.characterData.categoryCodes[0].equals("1")
                                && !this.characterData.categoryCodes[0].equals("4")) {
                            slotImageView.setTag(R.id.item_locked, Boolean.valueOf(true));
                        } else {
                            slotImageView.setTag(R.id.item_locked, Boolean.valueOf(false));
                        }

                        slotImageView.setTag(R.id.item_valid_target_slot, Integer.valueOf(itemDetails[dataIndex][3]));
                    }

                    // The copycat_index tag is -1 outside portal view and the portal index inside
                    // it.
                    if (this.interactionMode == 6 || this.sourceMode == 6) {
                        slotImageView.setTag(R.id.copycat_index, Integer.valueOf(this.selectedCopycat));
                    } else {
                        slotImageView.setTag(R.id.copycat_index, Integer.valueOf(-1));
                    }

                    slotImageView.setTag(R.id.item_index, Integer.valueOf(absoluteSlotIndex));
                    slotImageView.setTag(R.id.item_extBackpack, Boolean.valueOf(isExtendedBackpackSlot));
                    slotImageView.setOnClickListener(itemClickListener);
                }
            }
        }

        // The restore is posted to the scroller, so it runs on the message queue after this method
        // has returned the view.
        if (this.scrollPosition > 0 && this.hasSavedScroll && this.itemScroller != null) {
            this.itemScroller.post(new ScrollRunnable(this));
        }

        return rootView;
    }

    /**
     * Cancels every tracked task and clears images that hold a bitmap, then starts a new empty
     * task list.
     */
    public final void onStop() {
        super.onStop();
        for (Object taskObject : this.iconTasks) {
            ImageLoadTask task = (ImageLoadTask) taskObject;
            task.cancel(true);
            try {
                // The catch covers views with no drawable and drawables that are not
                // BitmapDrawables.
                BitmapDrawable bitmapDrawable = (BitmapDrawable) task.getImageView().getDrawable();
                if (bitmapDrawable.getBitmap() != null) {
                    task.getImageView().setImageResource(0);
                }
            } catch (Exception e) {

            }
        }
        this.iconTasks = new ArrayList();
        // The offset is saved only outside gem socketing, and the next onCreateView restores it.
        if (!this.gemSocketingMode && this.itemScroller != null) {
            ((genericView) getActivity()).lastIndex = this.itemScroller.getScrollX();
        }
        // Clearing the scroller makes the restore check fail until the small layout sets it again.
        this.itemScroller = null;
    }
}
