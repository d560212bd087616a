package org.fenrelia.cloman.detector;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Convenient data-structure to be used with a PathHead.
 * @see PathHead
 * 
 *
 */
public final class Indices
{
	/**
	 * A set, so a pair equal to one already held is stored once.
	 */
	private Set<IndexPair> indexPairs;
	
	public Indices(){
		indexPairs = new HashSet<IndexPair>();
	}
	
	public Collection<IndexPair> getIndices(){
		return indexPairs;
	}
	
	public void add(IndexPair pair){
		indexPairs.add(pair);
	}
	
	public void remove(IndexPair pair){
		indexPairs.remove(pair);
	}
	
	public int numberOfIndices(){
		return indexPairs.size();
	}
	
	/**
	 * Receive an arbitrary element from the collection.
	 */
	public IndexPair getAnElement(){
		// Throws NoSuchElementException when empty. Which element comes back follows HashSet
		// iteration order.
		Iterator<IndexPair> iter = indexPairs.iterator();
		return iter.next();
	}
}
