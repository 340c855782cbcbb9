/*
 * Turns a clicked album tab into a category choice and hands it to the album screen.
 */
package unnamed;

import android.view.View;

import com.ralletro.shakesfidgetclassic.albumView;

public final class AlbumPageClickListener implements View.OnClickListener {
	private albumView album;

	private AlbumPageClickListener(albumView album) {
		this.album = album;
	}

	public AlbumPageClickListener(albumView album, byte unused) {
		this(album);
	}

	public final void onClick(View view) {
		String tag = (String)view.getTag();
		// "x_3" selects category 3, a tag without "_" selects 0, and a non-numeric second part
		// throws NumberFormatException.
		String[] parts = tag.split("_");
		int category = 0;
		if (parts.length > 1) {
			category = Integer.parseInt(parts[1]);
		}

		albumView.selectCategory(this.album, category);
	}
}
