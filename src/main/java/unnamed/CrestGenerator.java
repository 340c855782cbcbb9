/*
 * Builds a crest from seven part choices and four palette colour slots. The values are picked at
 * random, derived from a numeric seed, or read back from a 22-character hex code that toCode
 * writes in the same order. getTilePath maps a drawing layer to its tile image. getColorMatrix and
 * getArgb turn the colour slots into a 4x5 colour matrix or an opaque ARGB int, and both read
 * colorIndices, which setColorIndex changes.
 */
package unnamed;

import android.graphics.Color;

public final class CrestGenerator {

	/** Amount of parts */
	protected final int partCount = 7;

	/** Crest parts */
	public int[] parts = new int[partCount];

	/**
	 * Per-part values; the last entry of each row is the number of options
	 * available for that part.
	 */
	public final int[][] partOptionCounts = {{ 55, 8, 130,  90, 21 },
	                                         {  0, 50, 240, 150, 34 },
	                                         { 65, 75, 108, 114, 23 },
	                                         { 15, 194, 210, 45, 12 },
	                                         { 85, 17,  73,  70, 24 },
	                                         { 98, 176, 43,  40, 16 },
	                                         { 85, 100, 70,  70, 68 }};

	/**
	 * Four palette slots, each an index into paletteRgb; they stay 0 when the parts are chosen at
	 * random.
	 */
	private final int[] colorIndices = { 0, 0, 0, 0 };

	/** RGB palette */
	public final float[][] paletteRgb =
	{
		{ 0.0f, 0.0f, 1.0f }, // blue
		{ 1.0f, 0.0f, 0.0f }, // red
		{ 0.7f, 0.0f, 0.8f }, // purple
		{ 0.1f, 0.1f, 0.1f }, // black
		{ 0.0f, 0.6f, 0.0f }, // green
		{ 1.0f, 0.8f, 0.0f }, // gold/yellow
		{ 0.9f, 0.9f, 0.9f }, // white
		{ 0.7f, 0.4f, 0.2f }, // light brown
		{ 0.5f, 0.5f, 0.5f }, // grey (slate)
		{ 0.7f, 0.0f, 0.0f }, // dark red
		{ 0.5f, 0.0f, 0.3f }, // dark purple
		{ 1.0f, 0.6f, 0.0f }, // orange
		{ 1.0f, 0.8f, 0.8f }, // light pink
	};

	private int seed = 0;

	String code = "";


	/**
	 * An empty seed picks random parts, and fake derives everything from the seed read as a
	 * number. Otherwise the seed must have at least 22 hex characters, seven part bytes then four
	 * colour bytes, or substring throws; bytes out of range become 0.
	 */
	public CrestGenerator(GameState exoreg, String seed, boolean fake) {
		if (seed.equals("")) {
			this.code = "";
			this.parts = this.randomParts();

		} else if (fake) {
			this.code = "";
			generateFromSeed(seed);

		} else {
			// Code is a sequence of two-digit hex values: parts first, then colour indices
			this.code = seed;
			for (int i = 0; i < parts.length; ++i) {
				String t1 = seed.substring(0, 2);
				seed = seed.substring(2);
				int n = Integer.parseInt(t1, 16);
				if (n < 0) n = 0;
				// Only the last column bounds a part choice; for example, byte 1A (26) for part 0
				// exceeds its 21 options and becomes 0.
				if (n >= this.partOptionCounts[i][4]) n = 0;
				parts[i] = n;
			}
			for (int i = 0; i < 4; ++i) {
				String t1 = seed.substring(0, 2);
				seed = seed.substring(2);
				int n = Integer.parseInt(t1, 16);
				if (n < 0) n = 0;
				if (n >= 13) n = 0;
				colorIndices[i] = n;
			}
		}
	}

	private void generateFromSeed(String seed) {
		this.seed = 0;
		this.parts = new int[this.partCount];

		// A non-numeric seed leaves n at 0, so every part and every colour becomes 0.
		int n = 0;
		try {
			n = Integer.parseInt(seed);
		} catch (Exception ex) { }

		for (int i = 0; i < parts.length; ++i)
			this.parts[i] = nextValue(this.partOptionCounts[i][4], n);

		for (int i = 0; i < 4; ++i)
			this.colorIndices[i] = nextValue(this.paletteRgb.length, n);
	}

    /**
     * Keeps a running sum reduced by each modulus in turn; for example, input 10 gives 10 for part
     * 0 (mod 21), then 20 for part 1 (mod 34). abs keeps a negative input in range.
     */
    private int nextValue(int mod, int input) {
    	this.seed = Math.abs((this.seed + input) % mod);
    	return this.seed;
    }

	private int[] randomParts() {
		int[] result = new int[this.partCount];
		for (int i = 0; i < this.partCount; ++i)
			result[i] = (int) (Math.random() * partOptionCounts[i][4]);

		return result;
	}

	/** Convert 0-255 integer to two digit hex string */
	private static String toHex(int n) {
		String[] h = {"0","1","2","3","4","5","6","7","8","9","A","B","C","D","E","F"};
		if (n > 255) {
			n = 255;
		}
		// For example, 171 gives A (10) and B (11), so AB.
		return h[n / 16] + h[n % 16];
	}


	/**
	 * Set palette color index for a color slot
	 * @return color as ARGB int
	 */
	public final int setColorIndex(int index, int value) {
		this.colorIndices[index] = value;
		return this.getArgb(index);
	}

	/**
	 * Writes the same byte order the constructor reads, so passing the result back recreates this
	 * crest.
	 */
	public final String toCode() {
		String code = "";
		for (int n : this.parts)
			code += toHex(n);
		for (int n : this.colorIndices)
			code += toHex(n);

		return code;
	}

	public final String getTilePath(int part) {
		String path;
		// Layer 3 reuses part 2's choice as a colour tile, and layers above 3 shift down by one,
		// so layer 5 loads crest_5_ with parts[4]+1.
		if (part == 3) {
			path = "res/gfx/scr/gilde/crest/tiles/crest_3_" + (this.parts[2] + 1) + "_color.png";
		} else {
			if (part > 3) part--;
			path = "res/gfx/scr/gilde/crest/tiles/crest_" + (part + 1) + "_" + (parts[part] + 1) + ".png";
		}

		return path;
	}

	public final float[] getColorMatrix(int part) {
        // Android ColorMatrix rows for red, green, blue and alpha. Part 2 mixes slot 1's colour
        // weighted by the source green with slot 2's weighted by the source blue. Other parts
        // scale slot part's colour by the source red, and alpha passes through.
        return part == 2 ?
            new float[] {
    			0.0f, paletteRgb[colorIndices[1]][0], paletteRgb[colorIndices[2]][0], 0.0f, 0.0f,
    			0.0f, paletteRgb[colorIndices[1]][1], paletteRgb[colorIndices[2]][1], 0.0f, 0.0f,
    			0.0f, paletteRgb[colorIndices[1]][2], paletteRgb[colorIndices[2]][2], 0.0f, 0.0f,
    			0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            }
            : new float[] {
                paletteRgb[colorIndices[part]][0], 0.0f, 0.0f, 0.0f, 0.0f,
                paletteRgb[colorIndices[part]][1], 0.0f, 0.0f, 0.0f, 0.0f,
                paletteRgb[colorIndices[part]][2], 0.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            };
	}

	/**
	 * Get index color as argb color
	 * @return color as ARGB int
	 */
	public final int getArgb(int index) {
		// Channels scale from 0–1 to 0–255; for example, 0.7 gives 178.5, which rounds to 179.
		return Color.argb(255, Math.round(paletteRgb[colorIndices[index]][0] * 255.0f),
		                       Math.round(paletteRgb[colorIndices[index]][1] * 255.0f),
		                       Math.round(paletteRgb[colorIndices[index]][2] * 255.0f));
	}
}
