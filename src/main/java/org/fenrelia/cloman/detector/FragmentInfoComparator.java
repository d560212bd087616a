package org.fenrelia.cloman.detector;

import java.util.Comparator;

/**
 * This class helps sorting an arrya of FragmentInfo instances in descending order of 
 * nChar (could also do "nToken" or "nLine") by default.
 *
 */
public class FragmentInfoComparator implements Comparator<FragmentInfo>{

	/**
	 * @param m1 FragmentInfo
	 * @param m2 FragmentInfo
	 * @return if m2 = m1, 0; if m2 < m1, -ve; if m2 > m1, +ve.
	 */


	@Override
	public int compare(FragmentInfo m1, FragmentInfo m2) {
		
		// Longest first, in the preference-selected unit. The preference store is read twice per
		// comparison.
		return m2.getMethodLength()-m1.getMethodLength();

	}
}
