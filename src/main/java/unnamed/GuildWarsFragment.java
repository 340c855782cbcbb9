/*
 * Builds the guild wars screen with defense, attack and raid sections from the shared guild data.
 * Each section picks its text, colour, image and clickability from the status arrays and
 * remainingTime. The hop delay from the game state greys or blocks actions that would otherwise be
 * available. For another guild the raid section is hidden and an attack on that guild may be
 * offered instead.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.guildView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.HashMap;

public final class GuildWarsFragment extends Fragment {

    public static GuildWarsFragment newInstance() {
        return new GuildWarsFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guildwars, container, false);

        Button button_attack_other = (Button) view.findViewById(R.id.button_attack_other);
        // Set before the guild data check, so without guild data this label is the only change and
        // every section keeps its layout state.
        button_attack_other.setText(genericView.getTxt(8428));

        // Gildendaten vorhanden?
        if (guildView.getGuildData() != null) {
            // Wartezeit nach Gildenwechsel aktiv?
            boolean wait = sfApplication.gameState.hasGuildHopDelay();

            // Verteidigung
            TextView dfText = (TextView) view.findViewById(R.id.txt_defense);
            ImageView dfImage = (ImageView) view.findViewById(R.id.img_defense);
            // A non-null defStatus[1] means a defense entry exists; "ja" in defStatus[2] shows it
            // green with a check image, otherwise hop delay adds a note, and the remaining case
            // uses the lostFight colour.
            if (guildView.getGuildData().defStatus[1] != null) {
                String defResult = genericView.getTxt(8443);
                // formatSafe fills the 8443 text with dataKey and defStatus[1].
                defResult = sfApplication.formatSafe(defResult, new Object[]{guildView.getGuildData().dataKey, guildView.getGuildData().defStatus[1]});
                if (guildView.getGuildData().defStatus[2].equals("ja")) {
                    dfText.setTextColor(Color.GREEN);
                    dfImage.setImageResource(R.drawable.button_gilde_defend_check);
                } else if (wait) {
                    defResult += "\n" + genericView.getStringTrimmed("guild defense label no hop delay");
                    // On hop delay the defense image keeps its layout drawable but no longer
                    // reacts to clicks.
                    dfImage.setClickable(false);
                } else {
                    dfText.setTextColor(getResources().getColor(R.color.lostFight));
                    dfImage.setImageResource(R.drawable.button_gilde_defend_on);
                }
                dfText.setText(defResult);
            } else {
                // With no defense entry only the 8426 text is set, and the defense image stays as
                // in the layout.
                dfText.setText(genericView.getTxt(8426));
            }

            // Angriff
            TextView atText = (TextView) view.findViewById(R.id.txt_attack);
            ImageView atImage = (ImageView) view.findViewById(R.id.img_attack);
            // Same pattern as the defense, with groupAttack and atkStatus[1] in the 8442 text;
            // here the checked attack image is also made unclickable.
            if (guildView.getGuildData().atkStatus[1] != null) {
                String atkResult = genericView.getTxt(8442);
                atkResult = sfApplication.formatSafe(atkResult, new Object[]{guildView.getGuildData().groupAttack, guildView.getGuildData().atkStatus[1]});
                // A non-null atkStatus[1] requires atkStatus[2] to be set as well, since equals is
                // called on it.
                if (guildView.getGuildData().atkStatus[2].equals("ja")) {
                    atText.setTextColor(Color.GREEN);
                    atImage.setImageResource(R.drawable.button_gilde_attack_check);
                    atImage.setClickable(false);
                } else if (wait) {
                    atkResult += "\n" + genericView.getStringTrimmed("guild attack label no hop delay");
                    atImage.setClickable(false);
                } else {
                    atText.setTextColor(getResources().getColor(R.color.lostFight));
                }
                atText.setText(atkResult);
            } else {
                // With no attack entry, hop delay is checked first and then a cooldown in
                // remainingTime for the own guild; only the last branch can leave the attack image
                // active.
                if (wait) {
                    atText.setText(genericView.getStringTrimmed("guild attack label no hop delay"));
                    atImage.setImageResource(R.drawable.button_gilde_attack_grau);
                    atImage.setClickable(false);
                } else if (!guildView.getGuildData().remainingTime.equals("-1") && !guildView.isOtherGuild((guildView) getActivity())) {
                    // Any remainingTime other than "-1" is inserted as is into the 8425 text, and
                    // the image is greyed.
                    atText.setText(sfApplication.formatSafe(genericView.getTxt(8425), new Object[]{guildView.getGuildData().remainingTime}));
                    atImage.setImageResource(R.drawable.button_gilde_attack_grau);
                    atImage.setClickable(false);
                } else {
                    atText.setText(genericView.getTxt(8427));
                    // Angriff-Button nur aktiv bei Rang 1 oder 2 und ohne laufenden Raid
                    if (!(guildView.getGuildData().description.equals("1") ||
                            guildView.getGuildData().description.equals("2")) ||
                            guildView.getGuildData().dungeonStatus[1] != null) {
                        atImage.setImageResource(R.drawable.button_gilde_attack_grau);
                        atImage.setClickable(false);
                    }
                }
            }

            // For another guild these are hidden; otherwise the checks run in this order: raid
            // limit, running raid, first friendList entry's "lvl" under 50 (the list must be
            // non-empty), hop delay, cooldown.
            TextView raText = (TextView) view.findViewById(R.id.txt_raid);
            ImageView raImage = (ImageView) view.findViewById(R.id.img_raid);

            // fremde Gilde: kein Raid, ggf. Angriff auf diese Gilde anbieten
            if (guildView.isOtherGuild((guildView) getActivity())) {
                raText.setVisibility(View.GONE);
                raImage.setVisibility(View.GONE);

                // The attack-other button and text appear only when this guild has no defense
                // entry and isNoGuildOwned returns true; otherwise they keep their layout
                // visibility.
                if (guildView.getGuildData().defStatus[1] == null && guildView.isNoGuildOwned()) {
                    view.findViewById(R.id.button_attack_other).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.txt_attack_other).setVisibility(View.VISIBLE);
                    // Integer division, e.g. labels[5] "12345" shows 123.
                    String strCity = genericView.getTxt(8437) + " " + sfApplication.grouped.format(Long.parseLong(guildView.getGuildData().labels[5])/100);
                    // On hop delay the button stays visible but disabled, and the delay note is
                    // put above the city text.
                    if (wait) {
                        view.findViewById(R.id.button_attack_other).setEnabled(false);
                        strCity = genericView.getStringTrimmed("guild attack label no hop delay") + "\n" + strCity;
                    } else {
                        view.findViewById(R.id.button_attack_other).setEnabled(true);
                    }
                    ((TextView) view.findViewById(R.id.txt_attack_other)).setText(strCity);
                }
            } else {
                // Nur eigene Gilde

                // Raid-Grenze erreicht (150 ab Version 1223, sonst 50)?
                if (Integer.parseInt(guildView.getGuildData().labels[4]) >= (sfApplication.gameState.serverVersion >= 1223 ? 150 : 50)) {
                    // E.g. labels[4] "100" greys the raid on server 1222, where the limit is 50,
                    // but not on 1223, where it is 150.
                    raImage.setImageResource(R.drawable.button_gilde_raid_grey);
                    raImage.setClickable(false);
                    raText.setText(genericView.getTxt(8837));
                } else if (guildView.getGuildData().dungeonStatus[1] != null) {
                    String raidResult = genericView.getTxt(8833);
                    raidResult = sfApplication.formatSafe(raidResult,
                            new Object[]{guildView.getGuildData().labels[6],
                                    guildView.getGuildData().dungeonStatus[1]});
                    // "ja" gives green and a check image, hop delay greys the image, and otherwise
                    // the lostFight colour is used with the image left clickable.
                    if (guildView.getGuildData().dungeonStatus[2].equals("ja")) {
                        raText.setTextColor(Color.GREEN);
                        raImage.setImageResource(R.drawable.button_gilde_raid_check);
                        raImage.setClickable(false);
                    } else if (wait) {
                        raidResult += "\n" + genericView.getStringTrimmed("guild raid label no hop delay");
                        raImage.setImageResource(R.drawable.button_gilde_raid_grey);
                        raImage.setClickable(false);
                    } else {
                        raText.setTextColor(getResources().getColor(R.color.lostFight));
                    }
                    raText.setText(raidResult);

                } else if (Integer.parseInt((String) ((HashMap) guildView.getGuildData().friendList.get(0)).get("lvl")) < 50) {
                    // Level zu gering
                    raText.setVisibility(View.GONE);
                    raImage.setVisibility(View.GONE);

                } else {
                    if (wait){
                        raText.setText(genericView.getStringTrimmed("guild raid label no hop delay"));
                        raImage.setImageResource(R.drawable.button_gilde_raid_grey);
                        raImage.setClickable(false);
                    } else {
                        // A remainingTime of "-1" shows the next raid from labels[6] with
                        // labels[7] formatted by grouped; any other value is shown through the
                        // 8823 text and the image is greyed.
                        if (guildView.getGuildData().remainingTime.equals("-1")) {
                            raText.setText(genericView.getTxt(8824) + " " + genericView.getTxt(8835) + ": " +
                                    guildView.getGuildData().labels[6] + " (" +
                                    sfApplication.grouped.format(Integer.parseInt(guildView.getGuildData().labels[7])) +
                                    " " + genericView.getTxt(75) + ")");
                            // Raid-Button nur aktiv bei Rang 1 oder 2 und ohne laufenden Angriff
                            if (!(guildView.getGuildData().description.equals("1") ||
                                    guildView.getGuildData().description.equals("2")) ||
                                    guildView.getGuildData().atkStatus[1] != null) {
                                raImage.setImageResource(R.drawable.button_gilde_raid_grey);
                                raImage.setClickable(false);
                            }
                        } else {
                            raText.setText(sfApplication.formatSafe(genericView.getTxt(8823), new Object[]{guildView.getGuildData().remainingTime}));
                            raImage.setImageResource(R.drawable.button_gilde_raid_grey);
                            raImage.setClickable(false);
                        }
                    }
                }
            }
        }

        return view;
    }
}
