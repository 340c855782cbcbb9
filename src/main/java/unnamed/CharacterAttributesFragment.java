/*
 * Builds the attribute panel for the character held by the hosting characterView. onCreate
 * restores the editable and otherChar flags that newInstance put in the arguments. onCreateView
 * walks the layout three child rows per attribute, filling in the total, a derived stat (a damage
 * range, a halved total, life, or a capped resistance percentage), a breakdown of where the total
 * comes from and, when editable, the upgrade price. Header rows and upgrade rows are tagged with
 * the attribute index, and the character field set here is what AttributeIncreaseListener reads on
 * a tap.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.characterView;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.Arrays;

public final class CharacterAttributesFragment
        extends Fragment
{

    /**
     * Holds one upgrade price per attribute index 0 to 4, filled only in editable mode; prices
     * above 9999 are stored rounded down to whole hundreds.
     */
    private final long[] damageValues = new long[5];
    /**
     * Read from the arguments in onCreate; when false, the inner upgrade row under each attribute
     * is hidden.
     */
    boolean editable = false;
    /**
     * When true, the expiry parts of temporary bonuses and the underworld critical damage line are
     * left out of the breakdown.
     */
    private boolean otherChar = false;
    /**
     * Taken from the hosting characterView in onCreateView and read by AttributeIncreaseListener
     * to compute the value passed to startFight.
     */
    GameState character;

    /**
     * The flags go into the argument bundle, which Fragment keeps across recreation by the
     * framework, and onCreate reads them back from there.
     */
    public static CharacterAttributesFragment newInstance(boolean edit, boolean other)
    {
        CharacterAttributesFragment frag = new CharacterAttributesFragment();
        Bundle args = new Bundle();
        args.putBoolean("editable", edit);
        args.putBoolean("otherChar", other);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        editable = getArguments().getBoolean("editable");
        otherChar = getArguments().getBoolean("otherChar");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_char_attributes,
                container, false);
        ViewGroup attributesView = (ViewGroup) rootView;
        // The hosting activity must be a characterView; its character is cached in the field so
        // the click listeners can reach it later.
        character = ((characterView) getActivity()).character;
        // Without a character, the inflated layout is returned unfilled. Otherwise each
        // explanation picks an own_class or other_class text key from categoryCodes[0]: 1, 5 or 6
        // for the first, 3, 4 or 7 for the second, and 2 for the third. The first explanation also
        // switches to its _new_rev_1 key when getCurrentBuildSlot() exceeds 5.
        if (character != null) {


            ((TextView) rootView.findViewById(R.id.label_60)).setText(genericView.getTxt(60));
            ((TextView) rootView.findViewById(R.id.label_65)).setText(genericView.getTxt(65));
            ((TextView) rootView.findViewById(R.id.attribute_explanation_1)).setText(genericView.getStringTrimmed(
                    "attribute_explanation_1_" + (
                            ((character.categoryCodes[0].equals("1")) ||
                                    (character.categoryCodes[0]
                                            .equals("5")) ||
                                    (character.categoryCodes[0]
                                            .equals("6"))) ?
                                    "own_class" : "other_class")
                            + (character.getCurrentBuildSlot() > 5 ?
                            "_new_rev_1" :
                            "_new")));
            ((TextView) rootView.findViewById(R.id.label_61)).setText(genericView.getTxt(61));
            ((TextView) rootView.findViewById(R.id.label_66)).setText(genericView.getTxt(66));
            ((TextView) rootView.findViewById(R.id.attribute_explanation_2)).setText(genericView.getStringTrimmed(
                    "attribute_explanation_2_" + (
                            ((character.categoryCodes[0]
                                            .equals("3")) ||
                                    (character.categoryCodes[0]
                                            .equals("4")) ||
                                    (character.categoryCodes[0]
                                            .equals("7"))) ?
                                    "own_class" : "other_class")
                            + "_new_2"));
            ((TextView) rootView.findViewById(R.id.label_62)).setText(genericView.getTxt(62));
            ((TextView) rootView.findViewById(R.id.label_67)).setText(genericView.getTxt(67));
            ((TextView) rootView.findViewById(R.id.attribute_explanation_3)).setText(genericView.getStringTrimmed(
                    "attribute_explanation_3_" + (
                            character.categoryCodes[0].equals("2") ?
                                    "own_class" : "other_class")));
            ((TextView) rootView.findViewById(R.id.label_63)).setText(genericView.getTxt(63));
            ((TextView) rootView.findViewById(R.id.label_68)).setText(genericView.getTxt(68));
            ((TextView) rootView.findViewById(R.id.attribute_explanation_4)).setText(genericView.getStringTrimmed("attribute_explanation_4"));
            ((TextView) rootView.findViewById(R.id.label_64)).setText(genericView.getTxt(64));
            ((TextView) rootView.findViewById(R.id.label_69)).setText(genericView.getTxt(69));
            ((TextView) rootView.findViewById(R.id.attribute_explanation_5)).setText(genericView.getStringTrimmed("attribute_explanation_5"));
            // Elements 0 and 1 give the low and high ends that every damage range below is scaled
            // from.
            int[] attValues = character.resourceCounts;
            int i = 0;
            // i indexes the layout's child rows and grows by 3 at the end of the body, while
            // baseVal counts attributes in the loop header, so the 15 rows give five passes with
            // baseVal 0 to 4.
            int baseVal = 0;
            // every attribute occupies three child rows: header, description and upgrade row
            for (i = 0; i < 15; baseVal++)
            {
                ViewGroup mainRow = (ViewGroup)attributesView.getChildAt(i);
                ViewGroup bottomRow = (ViewGroup)attributesView.getChildAt(i + 1);
                ViewGroup footerRow = (ViewGroup)((ViewGroup)attributesView.getChildAt(i + 2)).getChildAt(0);
                // Both tags carry the attribute index. The header row's tag is for the dropdown
                // listener, and the upgrade row's tag is for AttributeIncreaseListener, which
                // reads it from the tapped button's parent.
                mainRow.setTag(R.id.item_index, Integer.valueOf(baseVal));
                mainRow.setOnClickListener(new DropdownClickListener(this, (byte)0));
                footerRow.setTag(R.id.item_index, Integer.valueOf(baseVal));
                footerRow.getChildAt(2).setOnClickListener(new AttributeIncreaseListener(this, (byte)0));


                String statName = "";
                String statValue = "";
                String capNote = "";
                // This is the sum of columns 0 and 1 of the attribute's grid row; it is shown as
                // the total and feeds every derived stat below. For example, 40 + 12 gives 52.
                int withoutBonus = character.grid[baseVal][0] + character.grid[baseVal][1];
                if (editable)
                {
                    // The price comes from column 2 of the grid row. Above 9999 it is cut to whole
                    // hundreds: 12345 becomes 12300, which shows as 123 in the first cell with the
                    // second cell hidden. A price of 250 shows as 2 and 50.
                    damageValues[baseVal] = GameState.attributePrice(character.grid[baseVal][2]);
                    if (damageValues[baseVal] > 9999L) {
                        damageValues[baseVal] = damageValues[baseVal] / 100L * 100L;
                    }
                    // the price is shown split into its hundreds and its remainder
                    if (damageValues[baseVal] / 100L > 0L) {
                        ((TextView) footerRow.getChildAt(0)).setText(sfApplication.grouped.format(damageValues[baseVal] / 100L));
                        footerRow.getChildAt(0).setVisibility(View.VISIBLE);
                    } else {
                        footerRow.getChildAt(0).setVisibility(View.GONE);
                    }
                    if (damageValues[baseVal] % 100L > 0L) {
                        ((TextView) footerRow.getChildAt(1)).setText(sfApplication.grouped.format(damageValues[baseVal] % 100L));
                        footerRow.getChildAt(1).setVisibility(View.VISIBLE);
                    } else {
                        footerRow.getChildAt(1).setVisibility(View.GONE);
                    }
                    // The upgrade button is shown only while character.expireAt is at least the
                    // price.
                    if (character.expireAt < damageValues[baseVal]) {
                        footerRow.getChildAt(2).setVisibility(View.GONE);
                    } else {
                        footerRow.getChildAt(2).setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    // Only the inner upgrade row is hidden; its container is still made visible
                    // below when this attribute is the expanded one.
                    footerRow.setVisibility(View.GONE);
                }
                // Marks rows that show a damage range; for those rows the breakdown later gets the
                // DamageBonusGroup line.
                boolean begriff2 = false;
                switch (baseVal)
                {
                // factor1 = 1 + total / 10 is scaled by (1 + DamageBonusGroup / 100) and
                // multiplied into both range ends. A total of 50 with a group bonus of 10 gives 6
                // * 1.1 = 6.6, so ends of 10 and 20 show about 66 - 132. Other category codes show
                // the total halved by integer division, so 51 gives 25.
                case 0:
                    if ((character.categoryCodes[0]
                                    .equals("1")) ||
                            (character.categoryCodes[0]
                                    .equals("5")) ||
                            (character.categoryCodes[0]
                                    .equals("6")))
                    {
                        begriff2 = true;
                        float factor1 = 1.0F + withoutBonus / 10.0F;
                        float bonusDmg = factor1 + factor1 * (character.bonusMap2
                                .get("DamageBonusGroup")).longValue() / 100.0F;
                        statName = genericView.getTxt(160);
                        statValue = Math.round(attValues[0] * bonusDmg) + " - " + Math.round(
                                attValues[1] * bonusDmg);
                    }
                    else
                    {
                        statValue = withoutBonus / 2 + "";
                    }
                    break;
                case 1:
                    if ((character.categoryCodes[0]
                                    .equals("3")) ||
                            (character.categoryCodes[0]
                                    .equals("4")) ||
                            (character.categoryCodes[0]
                                    .equals("7")))
                    {
                        int[] wpVals;
                        boolean zweihändig = false;
                        float handfaktor = 1.0F;
                        // Category code 4 scales the range by 0.625. When the stats unpacked from
                        // rawData have element 156 equal to 1, elements 158 and 159 are first
                        // added to the two ends. For example, ends 10 and 20, added values 6 and
                        // 8, and bonusDmg 4 (total 30, no group bonus) give 16 * 4 * 0.625 = 40
                        // and 28 * 4 * 0.625 = 70.
                        if (character.categoryCodes[0]
                                .equals("4"))
                        {
                            // An empty rawData gives zeros, so zweihändig stays false and only the
                            // 0.625 factor applies.
                            if (!character.rawData.equals(""))
                            {
                                String[] liste = GameState.unpackStats(character.slashPattern
                                        .split(character.rawData), 156);
                                wpVals = new int[] { Integer.parseInt(liste[158]), Integer.parseInt(liste[159]), Integer.parseInt(liste[156]) };
                            }
                            else
                            {
                                wpVals = new int[] { 0, 0, 0 };
                            }
                            zweihändig = wpVals[2] == 1;
                            handfaktor = 0.625F;
                        }
                        else
                        {
                            // Two elements are enough here because zweihändig stays false for
                            // codes 3 and 7.
                            wpVals = new int[] { attValues[0], attValues[1] };
                        }
                        float factor1 = 1.0F + withoutBonus / 10.0F;
                        float bonusDmg = factor1 + factor1 * (character.bonusMap2
                                .get("DamageBonusGroup")).longValue() / 100.0F;

                        statName = genericView.getTxt(160);
                        if (zweihändig)
                        {
                            statValue = Math.round((wpVals[0] + (float) attValues[0]) * bonusDmg * handfaktor) + " - " + Math.round(
                                    ((float) attValues[1] + wpVals[1]) * bonusDmg * handfaktor);
                        }
                        else
                        {
                            statValue = Math.round(attValues[0] * bonusDmg * handfaktor) + " - " + Math.round(
                                    attValues[1] * bonusDmg * handfaktor);
                        }
                        begriff2 = true;
                    }
                    else
                    {
                        statValue = withoutBonus / 2 + "";
                    }
                    break;
                // Category code 2 uses the same formula as case 0, without any hand factor.
                case 2:
                    if (character.categoryCodes[0]
                            .equals("2"))
                    {
                        float factor1 = 1.0F + withoutBonus / 10.0F;
                        float bonusDmg = factor1 + factor1 * (character.bonusMap2
                                .get("DamageBonusGroup")).longValue() / 100.0F;

                        statName = genericView.getTxt(160);
                        statValue = Math.round(attValues[0] * bonusDmg) + " - " + Math.round(
                                attValues[1] * bonusDmg);
                        begriff2 = true;
                    }
                    else
                    {
                        statValue = withoutBonus / 2 + "";
                    }
                    break;
                case 3:
                    // Life comes from the character's own computation and is formatted with digit
                    // grouping.
                    statValue = sfApplication.grouped.format(character.computeLifeBonus());
                    break;
                case 4:
                    // Resistance is 25 * total / (levelData[0] * 10), clamped to 0 to 50. With
                    // total 200 and levelData[0] 20 that is 25%. A zero levelData[0] with a
                    // positive total gives Infinity, which clamps to 50.
                    float resistance_value = 25.0F * withoutBonus / (character.levelData[0] * 10.0F);

                    resistance_value *= 100.0F;

                    resistance_value /= 100.0F;

                    if (resistance_value < 0.0F) {
                        resistance_value = 0.0F;
                    }

                    if (resistance_value > 50.0F) {
                        resistance_value = 50.0F;
                    }
                    // The cap note is set only on the resistance row and is appended after the
                    // explanation text at the end.
                    capNote = "(" + genericView.getTxt(215) + " " +
                            50 + "%)";
                    statValue = sfApplication.decimal1.format(resistance_value) + "%";
                }
                ((TextView) mainRow.getChildAt(3)).setText(statValue);
                // The text already in the description row is captured before it is overwritten, so
                // it can be re-appended below the computed breakdown.
                TextView text = (TextView) bottomRow.getChildAt(0);
                String bonusText = (String) text.getText();
                int PetLifebonusFromForge = 0;
                // With familyIds present, the pet share is that many percent of the total,
                // truncated by integer arithmetic: 10 percent of 255 gives 2550 / 100 = 25. The
                // percentage is found by looking up elementOrder[baseVal] in elementNames.
                if (character.familyIds != null) {
                    int customLifeBonus = Integer.parseInt(character.familyIds[Arrays.asList(GameState.elementNames)
                            .indexOf(GameState.elementOrder[baseVal])]);

                    double LifeBonusFromPets = Math.floor(customLifeBonus * (character.grid[baseVal][0] + character.grid[baseVal][1]) / 100);
                    PetLifebonusFromForge = (int) LifeBonusFromPets;
                }
                // For example, column 3 of 10 with a total of 220 gives 220 / 1.1 * 0.1 = 20, the
                // share of a total that already includes the boost. Column 3 of 40 is taken as 40.
                int tempBonus = 0;
                if (character.grid[baseVal][3] > 0) { // up to 25 the value is a percentage of the total, above it is taken as it is
                    tempBonus = character.grid[baseVal][3] <= 25 ? Math.round((character.grid[baseVal][0] + character.grid[baseVal][1])/((100+character.grid[baseVal][3])/100f)*(character.grid[baseVal][3]/100f)) : character.grid[baseVal][3];
                }
                // A positive column 3 adds a " + " bonus part, and a negative one adds a ", " part
                // with the absolute value as a percentage. Unless otherChar is set, both append a
                // time made from column 4 times 1000 plus timeOffset, formatted by formatDateTime.
                String PetPlusBonus = character.grid[baseVal][3] > 0 ? " + " + genericView.getTxt(313) + " " + tempBonus +
                        (otherChar ? "" :
                                " (" + genericView.getTxt(314) + " " + GameState.formatDateTime(character.grid[baseVal][4] * 1000L + character.timeOffset) + ")") : "";
                String PetMinusBonus = character.grid[baseVal][3] < 0 ? ", " + genericView.getTxt(313) + " " + Math.abs(character.grid[baseVal][3]) + "%" +
                        (otherChar ? "" :
                                " (" + genericView.getTxt(314) + " " + GameState.formatDateTime(character.grid[baseVal][4] * 1000L + character.timeOffset) + ")") : "";

                // The breakdown lists the base, then the bonus column minus the temporary and pet
                // parts so they are not counted twice, then the pet part, the temporary part, a
                // LifeBonusSingle line on the life row (index 3) and a DamageBonusGroup line on
                // damage rows. Each part appears only when its value is above zero.
                String details = "";
                details = details + genericView.getTxt(167) + " " + character.grid[baseVal][0] +
                        " + " + genericView.getStringTrimmed("attribute bonus").replace("%1$s",
                        character.grid[baseVal][1] - tempBonus - PetLifebonusFromForge + "") +
                        ((PetLifebonusFromForge > 0) ?
                                new StringBuilder().append(" + ").append(genericView.getStringTrimmed("attribute pet bonus").replace("%1$s", "" + PetLifebonusFromForge)).toString() :
                                "") +
                        ((character.grid[baseVal][3] > 0) ?
                                new StringBuilder().append(PetPlusBonus).toString() :
                                (character.grid[baseVal][3] < 0) ?
                                        new StringBuilder().append(PetMinusBonus).toString() :
                                        "")
                        + (
                        ((baseVal == 3) &&
                                (character.bonusMap2.get("LifeBonusSingle")
                                        .longValue() > 0L)) ?
                                new StringBuilder().append("\n").append(genericView.getTxt(12010).replace("%1$s",
                                        new StringBuilder()
                                                .append(character.bonusMap2
                                                        .get("LifeBonusSingle"))
                                                .toString())).toString() :
                                "")
                        + (
                        ((begriff2) &&
                                (character.bonusMap2.get("DamageBonusGroup")
                                        .longValue() > 0L)) ?
                                new StringBuilder().append("\n").append(genericView.getTxt(12008).replace("%1$s",
                                        new StringBuilder().append(
                                                character.bonusMap2
                                                        .get("DamageBonusGroup"))
                                                .toString())).toString() :
                                "");
                // Only the resistance row (index 4) gets critical damage lines. The first gives 5
                // per level from element 6 of the underworldbuildinglevel entry, for the own
                // character only. The second uses stats element 746 when element 745 equals 11.
                String test = "";
                if (baseVal == 4) {
                    int glabonus = 0;
                    if (!otherChar) {
                        if (character.underworldStrings.get("underworldbuildinglevel") != null) {
                            glabonus = 5 * Integer.parseInt((character.underworldStrings
                                    .get("underworldbuildinglevel"))[6]);
                        }
                    }
                    int critbonus = 0;
                    if (!character.rawData.equals("")) {
                        String[] liste = GameState.unpackStats(character.slashPattern.split(character.rawData), 144);
                        int[] items = {
                                Integer.parseInt(liste[745]),
                                Integer.parseInt(liste[746]) };
                        critbonus = items[0] == 11 ? items[1] : 0;
                    }
                    if (glabonus > 0) {
                        test = test + "\n" +
                                genericView.getStringTrimmed("gladiator critical damage bonus").replace("%1$s", glabonus + "");
                    }
                    if (critbonus > 0) {
                        test = test + "\n" +
                                genericView.getStringTrimmed("enchantment critical damage bonus").replace("%1$s", critbonus + "");
                    }
                }
                // The final text runs breakdown, critical damage lines, a blank line, the captured
                // explanation, then the cap note if there is one.
                details = details + test +
                        "\n\n" + bonusText +

                        (capNote.equals("") ? "" : " " + capNote);
                ((TextView) bottomRow.getChildAt(0)).setText(details);


                // Only the attribute matching the activity's pendingSlot is expanded: its
                // description and upgrade container are shown and its header gets the open
                // dropdown icon. Every other attribute has only its description row hidden.
                if (((characterView) getActivity()).pendingSlot == baseVal)
                {
                    bottomRow.setVisibility(View.VISIBLE);
                    ((ViewGroup) attributesView.getChildAt(i + 2)).setVisibility(View.VISIBLE);
                    ((TextView) mainRow.getChildAt(0))
                            .setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_dropdown_open, 0, 0, 0);
                }
                else
                {
                    bottomRow.setVisibility(View.GONE);
                }
                // statName is set only on damage rows; other rows keep the label from the layout.
                if (!statName.equals("")) {
                    ((TextView) mainRow.getChildAt(2)).setText(statName);
                }
                ((TextView) mainRow.getChildAt(1)).setText(withoutBonus + "");
                // Moves to the next attribute's header row; baseVal advances in the loop header.
                i += 3;
            }
        }
        return rootView;
    }
}
