/*
 * Builds the guild demon portal screen from the shared guild data and game state. It decides
 * whether the fight button or one status text appears, loads the portal image, and fills the
 * monster name, life bar and stage text from bonusMap.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralletro.shakesfidgetclassic.R;
import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.guildView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.Calendar;

public final class GuildDemonsFragment extends Fragment {

    public static GuildDemonsFragment newInstance() {
        return new GuildDemonsFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guilddemonsportal, container, false);

        TextView headline = (TextView) view.findViewById(R.id.hl_guilddemons);
        headline.setText(genericView.getTxt(12001));

        Button buttonFight = (Button) view.findViewById(R.id.guilddemons_buttonFight);
        buttonFight.setText(genericView.getTxt(10501));

        TextView info = (TextView) view.findViewById(R.id.guilddemons_info);
        // Order matters: "##" becomes a blank line before single "#" become spaces, e.g. "A##B#C"
        // gives "A", a blank line, then "B C"; replacing "#" first would turn "##" into two
        // spaces.
        info.setText(genericView.getTxt(10502).replace("##", "\n\n").replace("#", " "));

        // bonusLife[0] mindestens 99?
        boolean boss = guildView.getGuildData().levelData[0] >= 99;
        // Wartezeit nach Gildenwechsel aktiv?
        boolean wait = sfApplication.gameState.hasGuildHopDelay();

        // Liegt expireTime auf dem heutigen Tag?
        Calendar date = Calendar.getInstance();
        Calendar date2 = Calendar.getInstance();
        // expireTime is in seconds and Calendar needs milliseconds, hence the factor 1000; both
        // Calendars use the device's default time zone.
        date2.setTimeInMillis(guildView.getGuildData().expireTime * 1000);
        boolean sameDay = (date.get(Calendar.YEAR) == date2.get(Calendar.YEAR)) &&
                (date.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR));
        // Kampf erlaubt, wenn kein expireTime gesetzt ist oder es nicht heute liegt
        boolean allow = guildView.getGuildData().expireTime == 0 || !sameDay;

        // The checks run in this order, so only one status text is shown: a same-day expireTime
        // wins over a low level, which wins over the hop delay.
        if (!allow) {
            view.findViewById(R.id.guilddemons_buttonFight).setVisibility(View.GONE);

            // Text anstatt Button einblenden
            TextView status = (TextView) view.findViewById(R.id.guilddemons_status);
            status.setText(genericView.getTxt(12004));
        } else if (!boss) {
            view.findViewById(R.id.guilddemons_buttonFight).setVisibility(View.GONE);

            // Text anstatt Button einblenden
            TextView status = (TextView) view.findViewById(R.id.guilddemons_status);
            status.setText(genericView.getTxt(12005));
        } else if (wait) {
            view.findViewById(R.id.guilddemons_buttonFight).setVisibility(View.GONE);

            // Text anstatt Button einblenden
            TextView status = (TextView) view.findViewById(R.id.guilddemons_status);
            status.setText(genericView.getStringTrimmed("guild portal label no hop delay"));
        } else {
            // Text verstecken
            // (Logischerweise wird der Button automatisch angezeigt, weil allow==true, boss==true und wait==false ist)
            view.findViewById(R.id.guilddemons_status).setVisibility(View.GONE);
        }

        // Bild nachladen
        ImageLoadTask imageTask = new ImageLoadTask();
        imageTask.setImageView((ImageView) view.findViewById(R.id.guilddemons_image));
        // E.g. akt 2 and ebene 5 load "monster/monster_portal_2_5.jpg"; a missing key puts "null"
        // into the path.
        imageTask.execute(
                "monster/monster_portal_" +
                        guildView.getGuildData().bonusMap.get("akt") + "_" +
                        guildView.getGuildData().bonusMap.get("ebene") + ".jpg"
        );

        // bonusMap must hold a Long under "level" or the cast throws; e.g. level 3 reads text
        // 11143, and only the part before the first "|" is used as the name.
        TextView field = (TextView)view.findViewById(R.id.guilddemons_name);
        // Monstername holen
        String monstername = genericView.getTxt((int)(11140 + ((Long)guildView.getGuildData().bonusMap.get("level")).longValue()));
        field.setText(genericView.getTxt(12002).replace("%1$s", monstername.split("\\|")[0]));

        ((TextView)view.findViewById(R.id.guilddemons_life)).setText(guildView.getGuildData().bonusMap.get("lifePercent") + "%");
        // lifePercent is shown as text and also cast to Long for the bar, whose maximum of 100
        // makes the value a direct percentage.
        ProgressBar enemyLifebar = (ProgressBar)view.findViewById(R.id.lifeBar);
        enemyLifebar.setMax(100);
        enemyLifebar.setProgress(((Long)guildView.getGuildData().bonusMap.get("lifePercent")).intValue());

        // Bossstufe einsetzen
        field = (TextView)view.findViewById(R.id.guilddemons_level);
        // "%1$s" takes akt and "%2$s" takes ebene, both turned into text by string concatenation.
        field.setText(genericView.getTxt(12000).replace("%1$s", ""+guildView.getGuildData().bonusMap.get("akt")).
                replace("%2$s", ""+guildView.getGuildData().bonusMap.get("ebene")));

        return view;
    }
}
