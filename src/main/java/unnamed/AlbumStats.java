/*
 * Decodes a Base64 bit string of album flags, builds five sections over it and prepares summary
 * text. Each section reads the shared bit array to count its owned entries. buildOwned then
 * records owned identifiers so that isOwned can answer lookups. labels[0] holds the overall total,
 * and labels[1] to labels[5] hold one line per section.
 */
package unnamed;

import android.util.SparseArray;

import com.ralletro.shakesfidgetclassic.genericView;
import com.ralletro.shakesfidgetclassic.sfApplication;

import java.util.HashMap;

public final class AlbumStats {
	protected AlbumItemSource[] sections = new AlbumItemSource[5];
	private final SparseArray bits;
	private HashMap owned;
	public final String[] labels = new String[6];
	
	private int totalCount() {
		int total = 0;
		
		for(AlbumItemSource section : this.sections) total += section.getTotalCount();
		
		return total;
	}
	
	/**
	 * Section 0 is skipped, so its identifiers never enter the owned map. The loop includes each
	 * section's last index.
	 */
	private void buildOwned() {
		owned = new HashMap();
		
		for(int section = 1; section < this.sections.length; section++) {
			int position = this.sections[section].getFirstIndex();
			while(position <= this.sections[section].getLastIndex()) {
				if(this.sections[section].isValidIndex(position) && ((Integer) bits.get(position)) == 1) {
					owned.put(this.sections[section].getIdentifier(position), 1);
				} ++position;
			}
		}
	}
	
	public AlbumStats(GameState state, String encoded) {
		// Flag 8 is Base64.URL_SAFE.
		byte[] data = android.util.Base64.decode(encoded, 8);
		SparseArray flags = new SparseArray(data.length * 8);
		int bit = 0;
		
		// one entry per bit, most significant bit first
		for(byte value : data) {
			flags.append(bit++, (value & 0x80) / 0x80);
			flags.append(bit++, (value & 0x40) / 0x40);
			flags.append(bit++, (value & 0x20) / 0x20);
			flags.append(bit++, (value & 0x10) / 0x10);
			flags.append(bit++, (value & 0x8) / 0x8);
			flags.append(bit++, (value & 0x4) / 0x4);
			flags.append(bit++, (value & 0x2) / 0x2);
			flags.append(bit++, (value & 0x1) / 0x1);
		}
		
		bits = flags;
		sections[0] = new SlotLayout(this, bits);
		sections[1] = new WeaponSection(this, bits);
		sections[2] = new IndexMapGroupOne(this, bits);
		sections[3] = new IndexMapGroupTwo(this, bits);
		sections[4] = new IndexMapGroupThree(this, bits);
		
		buildOwned();
		
		int ownedCount = sections[0].getOwnedCount() + sections[1].getOwnedCount() + sections[2].getOwnedCount() +
				 sections[3].getOwnedCount() + sections[4].getOwnedCount();
		
		// The percentage is owned / total * 100, e.g. 138 of 276 gives 50.
		this.labels[0] = genericView.getStringTrimmed("album stats").replace("\n", " ").replace("%1$s", sfApplication.grouped.format(ownedCount)).replace("%2$s", sfApplication.grouped.format(totalCount())).replace("%3$s", "= " + sfApplication.grouped.format((float) ownedCount / totalCount() * 10000.0F / 100.0F)).replace("%%", "%");
		
		for(int section = 0; section < 5; ++section) {
			// Section i uses text id 9116 + i, e.g. section 0 reads 9116.
			labels[section + 1] = genericView.getTxt(9115 + section + 1) + ": " + sections[section].getOwnedCount() + "/" + sections[section].getTotalCount() + " = " + sfApplication.grouped.format((float) sections[section].getOwnedCount() / sections[section].getTotalCount() * 10000.0F / 100.0F) + "%";
		}
	}
	
	/**
	 * An identifier in the owned map is unlocked. Otherwise, type -99 means the type is parsed
	 * from the identifier, and any type outside 1 to 10 counts as unlocked.
	 */
	protected final boolean isUnlocked(String identifier, int type) {
		if(this.owned != null && this.owned.containsKey(identifier)) return true;
		
		if(type == -99) {
			type = (Integer) GameState.parseItemSpec(identifier).get("type");
		}
		
		return type <= 0 || type > 10;
	}
	
	public final boolean isOwned(String identifier) {
		return this.isUnlocked(identifier, -99);
	}
}
