package org.fenrelia.cloman.detector;

import java.util.Collection;

/**
 * Represents a {@link CloneGroup} and holds the information of indices (begin and end points) of all occurances in a pair.
 *
 */
public class CloneGroup {
	/**
	 * Every clone group has a number of respective clone (or occurance) locations (i.e., Indices).
	 */
	private Indices clones = new Indices();

	/**
	 * Creates a clone group object providing an index pair. An index pair represents the occurance locations of
	 * fragment(s) in a file, also called as host fragments.
	 * 
	 * @param pair
	 *            An IndexPair object
	 */
	public CloneGroup(IndexPair pair) {
		// The group always starts with exactly this one pair of occurrence locations.
		clones.add(pair);
	}

	/**
	 * Counts the index pairs held, one per occurrence location.
	 */
	public int getNumberOfMembers() {
		return clones.numberOfIndices();
	}

	/**
	 * 
	 * @return the occurance locations held by this group
	 */
	public Collection<IndexPair> getOccuranceLocations() {
		// Returns the collection from Indices as it stands.
		return clones.getIndices();
	}
}
