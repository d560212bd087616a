package org.fenrelia.cloman.detector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.PriorityQueue;

/**
 * The class represents a set of disjoint motifs(type SnippetPair) which represents a distinct and maximum(in length) 
 * set of common fragments between the two source files -- pattern and text.
 * 
 *
 *
 */

public class DistinctMotifCollection {

	private PriorityQueue<SnippetPair> motifs = new PriorityQueue<SnippetPair>();
	private int strNum1 = -1;
	private int strNum2 = -1;
	/**
	 * The sum of spans of the motifs currently in the queue, kept in step with every add and
	 * removal.
	 */
	private int cumulativeLength = 0;
	
	public DistinctMotifCollection(){}
	
	public DistinctMotifCollection(int str1, int str2){
		strNum1 = str1;
		strNum2 = str2;
	}
	
	
	/**
	 * Adds this SnippetPair motif into the PQ if no overlapping motif is at least as long,
	 * replacing the overlapping ones.
	 * @param motif
	 */
	public void addMotif(SnippetPair motif){
		
		// The first motif is always accepted.
		if(motifs.isEmpty()){
			
			motifs.add(motif);
			cumulativeLength += motif.getSpan();
			return;
		}
			
		ArrayList<SnippetPair> overlaps = new ArrayList<SnippetPair>();
		Iterator<SnippetPair> iter = motifs.iterator();
		SnippetPair maxSP = motif;
		
		while(iter.hasNext()){
			SnippetPair sp = iter.next();
			if(motif.doesOverlap(sp)){
				overlaps.add(sp);
				// Uses >= so an overlapping motif of equal span keeps its place. The new motif is
				// only taken when it is strictly longer than every motif it overlaps.
				if(sp.getSpan() >= maxSP.getSpan()){
					maxSP = sp;
				}
			}
		}	
		// Otherwise the motif is dropped and nothing changes.
		if(maxSP == motif){
			iter = overlaps.iterator();
			while(iter.hasNext()){
				cumulativeLength -= iter.next().getSpan();
			}
			
			motifs.removeAll(overlaps);
			motifs.add(motif);
			cumulativeLength += motif.getSpan();		
		}
	}
	
	public int getCumulativeLength(){
		return cumulativeLength;
	}

	
	public String toString(){
		StringBuffer sb = new StringBuffer();
		sb.append("\nDistinct motifs between string-"+strNum1+" and string-"+strNum2+":\n");
		
		Iterator<SnippetPair> iter = motifs.iterator();
		while(iter.hasNext()){
			sb.append(iter.next().toString());
		}
		
		return sb.toString();
	}		
}
