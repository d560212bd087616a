package org.fenrelia.cloman.detector;

import java.util.Comparator;

/**
 * Helper class for Sorting the keys in alphabetical order for fingerprint (Rabin) generation
 *
 *
 */

public final class KeyComparator implements Comparator<Key>{

	public int compare(Key k1, Key k2){
		// Alphabetical by text. Both keys need non-null text.
		return k1.getText().compareTo(k2.getText());
	}
}
