package org.fenrelia.cloman.detector;

import java.util.Comparator;

/**
 * Helps sorting clones by their strength, which is defined as the least number of different lines between the pair of matched code-fragments.
 * 
 *
 */
public class MatchStrengthComparator implements Comparator<MatchOccurance>
{

	/**
	 * 
	 * @param m1 MatchOccurance
	 * @param m2 MatchOccurance
	 * @return if m2 = m1, 0; if m2 < m1, +ve; if m2 > m1, -ve.
	 */
	public int compare(MatchOccurance m1, MatchOccurance m2) {
		// Ascending by difference count, so the closest matches come first.
		return m1.getMatchDiff()- m2.getMatchDiff();

	}
}
