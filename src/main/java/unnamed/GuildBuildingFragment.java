/*
 * Builds one guild building page, chosen by an index passed in the fragment arguments. newInstance
 * stores the index under "index" and onCreate reads it back. onCreateView then fills the layout
 * from guildView.getGuildData(): a building image, a stats text made from skill values, building
 * levels and the dungeon level capped at 50, and the upgrade cost views. When no guild data is
 * loaded, only the two static labels are set.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.guildView;
import com.ralletro.shakesfidgetclassic.sfApplication;

public final class GuildBuildingFragment extends Fragment
{

    public GuildBuildingFragment()
    {
        // Zero is the value until onCreate reads the argument.
        guildBuildingParam = 0;
    }

    public static GuildBuildingFragment newInstance(int param)
    {
        GuildBuildingFragment guildbuildingfragment = new GuildBuildingFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("index", param);
        guildbuildingfragment.setArguments(bundle);
        return guildbuildingfragment;
    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Arguments are set only by newInstance. A fragment made with the bare constructor has
        // null arguments and fails here.
        guildBuildingParam = getArguments().getInt("index");
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        View view;
        view = layoutinflater.inflate(R.layout.fragment_guildbuilding, viewgroup, false);
        ((TextView)view.findViewById(R.id.vollausgebaut)).setText(genericView.getTxt(306));
        ((TextView)view.findViewById(R.id.ausbauen)).setText(genericView.getTxt(228));
        if(guildView.getGuildData() != null)
        {
            genericView.getTxt(4510);
            genericView.getTxt(4500);
            // Index 0, and any index other than 1 or 2, keeps the first building image.
            int i = R.drawable.gilde_building_1;
            if(guildBuildingParam == 1)
            {
                i = R.drawable.gilde_building_2;
                genericView.getTxt(4501);
                genericView.getTxt(4511);
            } else
            if(guildBuildingParam == 2)
            {
                i = R.drawable.gilde_building_3;
                genericView.getTxt(4502);
                genericView.getTxt(4512);
            }
            // The index is stored on the upgrade button as its item_index tag.
            view.findViewById(R.id.ausbauen).setTag(R.id.item_index, Integer.valueOf(guildBuildingParam));
            ((ImageView)view.findViewById(R.id.image)).setImageResource(i);
            int j;
            // j picks the level and cost slot. Index 1 maps to slot 0 and every other index to
            // slot 1, so indices 0 and 2 share a slot.
            if(guildBuildingParam == 1)
                j = 0;
            else
                j = 1;
            // k is the skill value rounded down plus ten per dungeon level, with the level capped
            // at 50; l is 500 plus the same bonus. Example: skill 123.7 at dungeon level 60 uses
            // level 50, so k = 123 + 500 = 623 and l = 1000. Since 623 < 1000 there is no cyan,
            // and %5$s shows 623 / 5 = 124.
            int k = (int)Math.floor(guildView.getGuildData().skillValues[guildBuildingParam]) + 10 * sfApplication.minOf(((Long)guildView.getGuildData().properties.get("dungeonlevel")).intValue(), 50);
            int l = 500 + 10 * sfApplication.minOf(((Long)guildView.getGuildData().properties.get("dungeonlevel")).intValue(), 50);
            // The title is hidden. The template for this index fills %1$s with the level of slot
            // j, %2$s with the raw skill value, %3$s with the capped dungeon level, %4$s with k
            // (wrapped in cyan tags once k reaches l) and %5$s with k / 5 in integer division.
            view.findViewById(R.id.titel).setVisibility(View.GONE);
            ((TextView)view.findViewById(R.id.daten)).setText(genericView.getString((new StringBuilder()).append("guild skill label ").append(guildBuildingParam).toString(), true, true).replace("%1$s", (new StringBuilder()).append("").append(guildView.getGuildData().buildingLevels[j]).toString()).replace("%2$s", (new StringBuilder()).append("").append(guildView.getGuildData().skillValues[guildBuildingParam]).toString()).replace("%3$s", (new StringBuilder()).append("").append(sfApplication.minOf(((Long)guildView.getGuildData().properties.get("dungeonlevel")).intValue(), 50)).toString()).replace("%4$s", (new StringBuilder()).append(k < l ? "" : "<cyan>").append(k).append(k < l ? "" : "</cyan>").toString()).replace("%5$s", (new StringBuilder()).append("").append(k / 5).toString()));
            // buildSpannedText works on the text already set, so it must come after setText.
            genericView.buildSpannedText((TextView)view.findViewById(R.id.daten));
            // Costs come in pairs per slot: entry 2j feeds kostenGold and entry 2j+1 feeds
            // kostenPilze, so four entries cover both slots. A null or shorter array leaves the
            // cost views as inflated.
            if(guildView.getGuildData().upgradeCosts != null && guildView.getGuildData().upgradeCosts.length >= 4)
                if(Integer.parseInt(guildView.getGuildData().upgradeCosts[j * 2]) <= 0 && Integer.parseInt(guildView.getGuildData().upgradeCosts[1 + j * 2]) <= 0)
                {
                    // When both costs are zero or below, the page counts as fully built: the cost
                    // views and upgrade button are hidden and the vollausgebaut label is shown.
                    view.findViewById(R.id.kostenGold).setVisibility(View.GONE);
                    view.findViewById(R.id.kostenPilze).setVisibility(View.GONE);
                    view.findViewById(R.id.ausbauen).setVisibility(View.GONE);
                    view.findViewById(R.id.vollausgebaut).setVisibility(View.VISIBLE);
                } else
                {
                    view.findViewById(R.id.vollausgebaut).setVisibility(View.GONE);
                    view.findViewById(R.id.ausbauen).setVisibility(View.VISIBLE);
                    // Each cost view is shown only for a positive amount, so one cost can appear
                    // without the other.
                    if(Integer.parseInt(guildView.getGuildData().upgradeCosts[j * 2]) > 0)
                    {
                        // The first cost is divided by 100 in integer division before grouped
                        // formatting, so a stored 123456 is shown as the grouped form of 1234.
                        view.findViewById(R.id.kostenGold).setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.kostenGold)).setText(sfApplication.grouped.format(Integer.parseInt(guildView.getGuildData().upgradeCosts[j * 2]) / 100));
                    } else
                    {
                        view.findViewById(R.id.kostenGold).setVisibility(View.GONE);
                    }
                    if(Integer.parseInt(guildView.getGuildData().upgradeCosts[1 + j * 2]) > 0)
                    {
                        // The second cost is shown as its raw string, with no scaling or grouping.
                        view.findViewById(R.id.kostenPilze).setVisibility(View.VISIBLE);
                        ((TextView)view.findViewById(R.id.kostenPilze)).setText(guildView.getGuildData().upgradeCosts[1 + j * 2]);
                    } else
                    {
                        view.findViewById(R.id.kostenPilze).setVisibility(View.GONE);
                    }
                }
        }
        return view;
    }

    private int guildBuildingParam;
}
