/*
 * Contract for one album section: its index range, which positions are real entries, its counts,
 * identifiers and display groups.
 */
package unnamed;

import java.util.ArrayList;

interface AlbumItemSource {
	public boolean isValidIndex(int position);
	
	public int getFirstIndex();
	
	public int getLastIndex();
	
	public int getTotalCount();
	
	public int getOwnedCount();
	
	public String getIdentifier(int position);
	
	public ArrayList getGroups();
	
	public ArrayList getExtra();
}
