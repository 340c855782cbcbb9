/*
 * Builds the guild pet dungeon screen from the group pet values in the game state and the shared
 * guild data. It loads the pet and boss images and decides whether the fight button appears and
 * whether that fight is free or paid. It then fills the info text from a key chosen by pet and
 * rank, shows upgrade prices, and sets the boss life bar.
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

public final class GuildPetDungeonFragment extends Fragment {

    public static GuildPetDungeonFragment newInstance() {
        return new GuildPetDungeonFragment();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guildpetdungeon, container, false);

        // Haustier-ID
        int groupPetId = Integer.parseInt(sfApplication.gameState.groupPet.get("grouppetid"));
        // Both group pet values are parsed with parseInt, so a missing or non-numeric entry throws
        // and the view is not built.
        int petbosslevel = Integer.parseInt(sfApplication.gameState.groupPet.get("grouppetbosslevel"));
        // Bild des Haustiers anzeigen
        ImageLoadTask imagePet = new ImageLoadTask();
        imagePet.setImageView((ImageView) view.findViewById(R.id.guildpet_image));
        // Pet image and name use 799 plus the pet id, e.g. id 3 gives image 802 and key "monster
        // name 802"; the boss image below uses 1300 plus the boss level.
        imagePet.execute(GameState.monsterImagePath(799 + groupPetId));
        // Namen des Haustiers anzeigen
        ((TextView) view.findViewById(R.id.guildpet_name)).setText(genericView.getStringTrimmed("monster name " + String.format("%03d", 799 + groupPetId)));

        // Bild des Gildenhaustierdungeons anzeigen
        ImageLoadTask imageTask = new ImageLoadTask();
        imageTask.setImageView((ImageView) view.findViewById(R.id.guildpetdungeon_image));
        imageTask.execute(GameState.monsterImagePath(1300 + petbosslevel));

        // Wartezeit nach Gildenwechsel aktiv?
        boolean wait = sfApplication.gameState.hasGuildHopDelay();

        Button fight = (Button) view.findViewById(R.id.guildpetdungeon_buttonFight);

        // The button is hidden on hop delay, without a pet, for a description other than "1", "2"
        // or "3", or with no fights left.
        if (wait || groupPetId <= 0 || (!sfApplication.gameState.description.equals("1") && !sfApplication.gameState.description.equals("2") && !sfApplication.gameState.description.equals("3")) || sfApplication.gameState.petFights <= 0) {
            fight.setVisibility(View.GONE);
        } else {
            fight.setVisibility(View.VISIBLE);
        }

        // A fight time not in the future means the next fight is free and no countdown is needed;
        // otherwise the paid text is shown, and the countdown only while fights remain.
        if (!sfApplication.isInFuture(sfApplication.gameState.petFightTime)) {
            fight.setText(genericView.getStringTrimmed("fight free"));
            view.findViewById(R.id.guildpetdungeon_countdown).setVisibility(View.GONE);

        } else {
            fight.setText(genericView.getStringTrimmed("fight paid"));
            genericView.buildSpannedText(fight);
            if (sfApplication.gameState.petFights > 0) {
                view.findViewById(R.id.guildpetdungeon_countdown).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.guildpetdungeon_countdown)).setText(sfApplication.formatRemaining(sfApplication.gameState.petFightTime));
            }
        }

        // Erreicht mindestens ein Eintrag in petLevels die Stufe 100?
        boolean hasGroupPets = false;
        // petLevels holds numeric strings; any entry at 100 or more selects the leader text
        // without the level-100 requirement.
        if (guildView.getGuildData().petLevels != null)
            for (int position=0; position < guildView.getGuildData().petLevels.length; position++) {
                if (Integer.parseInt(guildView.getGuildData().petLevels[position]) >= 100)
                    hasGroupPets = true;
            }
        // Key choice: a pet gives "guild pet label"; without one, description "1" gets a leader
        // text depending on hasGroupPets, and anyone else gets the "other" text.
        String info = genericView.getString(groupPetId == 0 ? (sfApplication.gameState.description.equals("1") ? (hasGroupPets ? "guild no pet label leader" : "guild no pet label leader need level 100") : "guild no pet label other") : "guild pet label", true, true);

        // Both placeholders receive the same fight count; the result goes on its own line into
        // "%3$s" of the info text, whose "%1$s" takes category and "%2$s" the guild's
        // grouppetlevel.
        String fightsText = genericView.getString(sfApplication.gameState.petFights > 0 ? "pet fights compact" : "no pet fights compact", false, true).replace("%1$s", "" + sfApplication.gameState.petFights).replace("%2$s", "" + sfApplication.gameState.petFights);

        ((TextView) view.findViewById(R.id.guildpetdungeon_info)).setText(info.replace("%1$s", "" + guildView.getGuildData().category)
                .replace("%2$s", (CharSequence) guildView.getGuildData().groupPet.get("grouppetlevel"))
                .replace("%3$s", "\n" + fightsText.trim()));

        genericView.buildSpannedText((TextView) view.findViewById(R.id.guildpetdungeon_info));

        // Verbesserungspreise anzeigen

        // Haustier vorhanden?
        if (groupPetId > 0) {
            // upgradeCosts[4] is gold and [5] mushrooms; e.g. 0 gold and 5 mushrooms gives
            // "5<mushroom>", while 0 and 0 gives the completed text and leaves the increase button
            // at its layout visibility.
            long priceGold = Long.parseLong(guildView.getGuildData().upgradeCosts[4]);
            int priceMushrooms = Integer.parseInt(guildView.getGuildData().upgradeCosts[5]);
            String price = "";
            if (priceGold <= 0 && priceMushrooms <= 0)
                price = genericView.getStringTrimmed("guild pet completed");
            else {
                if (priceGold > 0) {
                    price += sfApplication.formatGoldPlain(priceGold) + " ";
                }
                if (priceMushrooms > 0) {
                    price += priceMushrooms + "<mushroom>";
                }
            }
            ((TextView) view.findViewById(R.id.guildpetdungeon_price)).setText(price);
            genericView.buildSpannedText((TextView) view.findViewById(R.id.guildpetdungeon_price));
            if (priceGold > 0 || priceMushrooms > 0)
                view.findViewById(R.id.guildpetdungeon_buttonIncrease).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.guildpetdungeon_price).setVisibility(View.GONE);
        }

        // Haustiergegner-Lebensbalken anzeigen
        double percent = 100.0;
        // percent stays at a full bar when the maximum is 0 or less, which also avoids dividing by
        // zero.
        double bosslifemax = Double.parseDouble(sfApplication.gameState.groupPet.get("grouppetbosslifemax"));
        if (bosslifemax > 0)
            percent = Double.parseDouble(sfApplication.gameState.groupPet.get("grouppetbosslife")) / bosslifemax * 100;
        ProgressBar enemyLifebar = (ProgressBar) view.findViewById(R.id.lifeBar_guildpetenemy);
        enemyLifebar.setMax(100);
        // Floor before round truncates, e.g. life 339 of 1000 gives 33.9 and shows 33, not 34.
        enemyLifebar.setProgress((int) Math.round(Math.floor(percent)));
        ((TextView) view.findViewById(R.id.guildpetdungeon_life)).setText(genericView.getStringTrimmed("demon life bar").replace("%1$s", "" + Math.round(Math.floor(percent))));

        return view;
    }
}
