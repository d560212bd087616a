package org.fenrelia.cloman.detector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import org.fenrelia.cloman.globals.UsageOptions;

/**
 * Implements classical-Ukkonen Algorithm with Suffix tree, to find matched substring(s) with k or fewer differences
 * (k-differences problem).
 * 	
 */
public final class DifferenceMatrix
{
	private static final Logger LOGGER = Logger.getLogger(DifferenceMatrix.class.getName());
	private int textLength = -1;
	private int patternLength = -1;
	private SuffixTree suffixTree;//we use this as a helper
	private ArrayList<MatchOccurance> matches;
	private int kAtMatch = -1;
	private int k = 0;// default for exact matching
	private int textStrNum = 0;
	private int patternStrNum = 1;
	private PathHead[][] matrix;
	
	public DifferenceMatrix(int textStrNum, int patternStrNum, SuffixTree tree, int differenceLimit){
		
		suffixTree = tree;
		this.textStrNum = textStrNum;
		this.patternStrNum = patternStrNum;
		k = differenceLimit;
		textLength = suffixTree.getText(textStrNum).length;
		patternLength = suffixTree.getText(patternStrNum).length;
		
		LOGGER.fine("k="+k+" textStrNum=" + textStrNum +", patternStrNum="+patternStrNum);
		// Row d holds the farthest head on each diagonal reachable with exactly d differences, for
		// d from 0 to k. There is one column per diagonal from -patternLength to textLength, so
		// there are textLength+patternLength+1 columns.
		matrix = new PathHead[k+1][];//one more for initialization purpose
		for(int i=0; i<=k; i++){
			matrix[i] = new PathHead[textLength+patternLength+1];
		}
		// The whole search runs inside the constructor. With this flag set, at most one match is
		// recorded.
		boolean returnAtFirstMatch = true;
		populateMatrix(returnAtFirstMatch);
	}
	
	public DifferenceMatrix(SuffixTree tree, int differenceLimit){
		this(0, 1, tree,differenceLimit);
	}
		
	
	/**
	 * Populate the matrix with dimension dX(textLength,patternLength).
	 * Each cell is populated only in the desired range.
	 */
	private void populateMatrix(boolean shouldReturnAtFirstMatch)
	{
		//initialize the matrix
		for(int diagonal=0; diagonal<=textLength; diagonal++)
		{
			
			// Row 0 only covers diagonals 0..textLength. Cells for negative diagonals stay null,
			// so row 1 cannot start from them.
			int length = 0;//string length extended in case m-shifts
			// Row 0 extends exactly from text position 'diagonal' against pattern position 0.
			Node node = suffixTree.findLongestCommonExtension(textStrNum, diagonal, patternStrNum, 0);

			if(node != null){
				length = node.getStringDepth();
			}
			
			PathHead head = new PathHead(diagonal+length);
			head.setDiagonal(diagonal);
			matrix[0][diagonalToMatrixColumn(diagonal)] = head;

			// A row equal to patternLength means the whole pattern was consumed on this diagonal.
			if(head != null && head.getRow(diagonal) == patternLength){
				// Under CLONES_OF_PATTERN the match is recorded. Under any other goal only
				// kAtMatch is set, and the search stops at once.
				if(UsageOptions.getGoal() == UsageOptions.Goal.CLONES_OF_PATTERN){//a clone is enough
					recordMatch(head,0);
					if(shouldReturnAtFirstMatch){
						return;
					}
				}else{
					kAtMatch = 0;
					return;
				}
			}
		}
			
		// first computes head[d][r] diagonal,then populate the row for
		// the current Diagonal applying the highlighted recurrence
		for(int d=1; d<=k; d++)
		{
			// Each row reads only row d-1, so rows must be filled in increasing d.
			for(int diagonal=-patternLength; diagonal<=textLength; diagonal++)
			{
				
			 	PathHead r1 = findR_diagonalHead(d,diagonal,1);
			 	PathHead r2 = findR_diagonalHead(d,diagonal,-1);
			 	PathHead r3 = findR_diagonalHead(d,diagonal,0);
			 	
			 	// findFartherHead prefers its second argument on equal columns. So the parent on
			 	// diagonal-1 wins ties over the one on diagonal+1, and the one on the same
			 	// diagonal wins ties over both.
			 	PathHead maxHead = findFartherHead(r1,r2);
			 	maxHead = findFartherHead(maxHead,r3);
			 	PathHead newHead = null;
			 	
			 	if(maxHead != null)
			 	{
			 		newHead = maxHead.clone();
			 		newHead.setDiagonal(diagonal);
				}
			 	

			 	matrix[d][diagonalToMatrixColumn(diagonal)] = newHead;
			 			 	
			 	if(newHead != null && newHead.getRow(diagonal) == patternLength){//is still a match
			 		if(UsageOptions.getGoal() == UsageOptions.Goal.CLONES_OF_PATTERN){//a clone is enough
			 			recordMatch(newHead,d);
			 			if(shouldReturnAtFirstMatch){
			 				return;
			 			}
			 		}else{
			 			kAtMatch = d;
			 			return;
			 		}
			 		
			 		
			 	}
			}
		}
	}
	
	public void printMatchedStrNums(int difference){
		System.out.println("\n With difference = " + difference + " Match between strings " 
								+ textStrNum +" and " + patternStrNum);
	}
	
	private int diagonalToMatrixColumn(int diagonal){
		// Shifts diagonals so the leftmost one maps to column 0. Example: patternLength 3 gives
		// diagonal -3 → 0 and diagonal 2 → 5.
		return diagonal + patternLength;
	}
	
	/**
	 * Given two PathHeads, xHead and yHead, it finds the one which is farther from
	 * Diagonal boundaries (0 and m+n for matrix[][0]) in the text.
	 */
	private PathHead findFartherHead(PathHead xHead, PathHead yHead){
		if(xHead == null && yHead == null){
			return null;
		}else if(xHead == null){
			return yHead;
		}else if(yHead == null){
			return xHead;
		}
		// On equal columns yHead is returned.
		return xHead.getColumn() > yHead.getColumn() ? xHead:yHead;
	}

	/**
	 * Return the farthest R(r,Diagonal), which is the max of these three values:
	 * 1. Enter Diagonal+1 (thereby from [r-1, Diagonal+1] on previous row);
	 * 2. Enter Diagonal-1 (thereby from [r-1, Diagonal-1] on previous row);
	 * 3. Enter Diagonal (thereby from [r-1, Diagonal] on previous row) and then slide to next row (thereby r+1).
	 * The parent head is looked up in the previous row of the matrix depending on the transition mode.
	 * A pointer to the parent HEAD inside the matrix is set to the new one
	 * to keep track of the path as needed.
	 * @param k the current number of differences (row of the matrix)
	 * @param diagonal the diagonal of the new head
	 * @param transition -1, 0 or 1, selecting the parent at Diagonal-1, Diagonal or Diagonal+1
	 */
	private PathHead findR_diagonalHead(int k, int diagonal, int transition) {

		PathHead parentHead = null;
		switch(transition){
			case -1:
				// The diagonal left of -patternLength would map to column -1, so there is no
				// parent.
				if(diagonalToMatrixColumn(diagonal-1) < 0){
					parentHead = null;
				}else{
					parentHead = matrix[k-1][diagonalToMatrixColumn(diagonal-1)];
				}
				break;
			case 0:
				parentHead = matrix[k-1][diagonalToMatrixColumn(diagonal)];
				break;
			case 1:
				// The diagonal right of textLength would exceed the last column, so there is no
				// parent.
				if(diagonalToMatrixColumn(diagonal+1) > textLength + patternLength){
					parentHead = null;
				}else{
					parentHead = matrix[k-1][diagonalToMatrixColumn(diagonal+1)];
				}
				break;
			default:
					break;
		}

		if(parentHead == null){
			return null;
		}
		
		int col = -1; int row = -1;
	
		switch(transition){
			
			//
			//           [column+1] newHead K
			//                 /
			// [column] K---- / ParentHead K-1
			//
			case -1://newHead = ParentHead.childAtInsertion(K-1,Diagonal-1)
				row = parentHead.getRow(diagonal-1);//row at location of insertion
				col  = parentHead.getColumn()+1;//SM && INS
				break;
			
			//           [column+1] newHead K
			//                 /-A3 K-1
			// [column] K---- / ParentHead K-1
			//
			case 0://newHead = ParentHead.childAtMismatch(K-1,Diagonal)
				row = parentHead.getRow(diagonal);//row at location of mismatch.
				row++;//this is one-indexed
				col  = parentHead.getColumn()+1;//SM && INS
				break;
			
			//         [column+1] newHead K
			//               /
			//     [column] / ParentHead K-1
			//             /
			// ---K-------
			//
			case 1://newHead = ParentHead.childAtDeletion(K-1, Diagonal+1)
				row = parentHead.getRow(diagonal+1);//row at location of deletion
				row++;//this is one-indexed
				col  = parentHead.getColumn();//this row of new col; do not need +1 esp for SM case since later on we'd go to col+1
				break;
			default:
				break;
		}
		
		// Both values become one-indexed here, and one is subtracted again for the zero-indexed
		// extension call below.
		row++;
		col++;
		//feed row-1, and col-1 (0-indexed characters), and get a new col as the end of the longest common extension 
		Node lastNode = suffixTree.findLongestCommonExtension(textStrNum, col-1, patternStrNum, row-1);

		int dist = 0;
		if(lastNode != null){
			dist = lastNode.getStringDepth();
		}
		// The new column is the last text position covered by the extension. Example: col 5 with
		// dist 3 gives 7, and dist 0 gives 4.
		PathHead newHead = new PathHead(col+dist-1);
		newHead.setParent(parentHead);
		newHead.setTransition(transition);
		return newHead;
	}
	
	
	private void showMatrix(){
		System.out.println("Matrix elements are: ");
		
		for(int i=0; i<matrix.length; i++)
		{
			System.out.println();
			PathHead[] heads = matrix[i];
			
			for(int j=0; j<heads.length; j++)
			{
				if(heads[j]== null){
					System.out.print(", N");
				}else{
					System.out.print(", "+ heads[j].getColumn());
				}
			}
		}
	}
	
	
	/**
	 * The span ends at the head's column, one past its last character, and starts
	 * computeMatchLength characters earlier. The begin is clamped to 0 and the end to textLength.
	 */
	private void recordMatch(PathHead head, int diff){
		LOGGER.fine("Recording a match.. with textStrNum = " + textStrNum);
		if(matches == null){
			matches = new ArrayList<MatchOccurance>();
		}
		
		int matchLength = computeMatchLength(head);
		
		int begin = head.getColumn() - matchLength;
		int end = head.getColumn();
		
		if(begin <0){
			begin = 0;
		}
		if(end > textLength){
			end = textLength;
		}
		
		MatchOccurance aMatch = new MatchOccurance();
		aMatch.setBeginIndex(begin);
		aMatch.setEndIndex(end);
		aMatch.setMatchDiff(diff);
		aMatch.setHostStringIndex(textStrNum);
		matches.add(aMatch);
	}
	
	
	/**
	 * Null until the first match is recorded.
	 */
	public ArrayList<MatchOccurance> getMatchOccurances(){
		return matches;
	}
	
	
	public void displayMatches(){
		if(matches != null && matches.size() != 0){
			
			printMatchedStrNums(k);
			System.out.println(": " + matches.size() + " Clone(s):");
			Iterator<MatchOccurance> iter = matches.iterator();
			while(iter.hasNext()){
				
				MatchOccurance pair = iter.next();
				System.out.print("["+pair.getBeginIndex()+", "+pair.getEndIndex()+"]: ");
				System.out.println();
			}
		}
	}
	
	public void displayMatches(String file1, String file2){
		if(matches!= null){
			System.out.print("\n Clones between files " + file1 +" and " + file2 + ": ");
			displayMatches();
		}
	}
	
	/**
	 * The length is patternLength plus one for each -1 transition on the parent chain, the head
	 * itself included. Example: pattern 10 with two such transitions gives 12.
	 */
	private int computeMatchLength(PathHead head){
		int len = patternLength;
		PathHead currentHead = head;
		do{
			if(currentHead.getTransition() == -1){//-1 consumes an extra text character, hence length+1
				len++;
			}
			currentHead = currentHead.getParent();
		}while(currentHead != null);
		return len;
	}
	
	/**
	 * Stays -1 when no match was found, or when the goal is CLONES_OF_PATTERN.
	 */
	public int getK_AtMatch(){
		return kAtMatch;
	}
}
