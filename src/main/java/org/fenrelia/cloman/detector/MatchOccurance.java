package org.fenrelia.cloman.detector;

import java.util.logging.Logger;

import org.fenrelia.cloman.views.TreeNodable;

/**
 * Contains the position of a match within the code-fragment in which it occurs.
 * 
 *
 */
public class MatchOccurance implements TreeNodable{
	private static final Logger LOGGER = Logger.getLogger(MatchOccurance.class.getName());
	private int beginIndex = -1;
	private int endIndex = -1;
	private int k = 0;//match is k-different from the query
	private int hostStringIndex = -1;//index of the argument string in which the substring occurs
	private int matchLength = -1;
	TreeNodable parent = null;
	
	public MatchOccurance(){}
	
	public void setHostStringIndex(int ind){
		hostStringIndex = ind;
	}
	
	public int getHostStringIndex(){
		return hostStringIndex;
	}
	
	public void setMatchDiff(int k){
		this.k = k;
	}
	
	public int getMatchDiff(){
		return k;
	}
	
	public void setMatchLength(int len){
		matchLength = len;
		// The end lies one past the last matched line, as for setEndIndex. Example: begin 2 and
		// setMatchLength(3) give end 5.
		endIndex = beginIndex + len;
	}
	
	public int getMatchLength(){
		return matchLength;
	}
	
	public int getBeginIndex(){
		return beginIndex;
	}
	
	public void setBeginIndex(int index){
		beginIndex = index;
	}
	
	public int getEndIndex(){
		return endIndex;
	}
	
	public void setEndIndex(int index){
		// the end lies one past the last matched line, as each caller gives it
		endIndex = index;
		matchLength = endIndex - beginIndex;
	}
	
	public int getLength(){
		return matchLength;
	}
	
	/**
	 * Uses the content mapping object, which maintains the association between index number and code-fragment,
	 * to return the FragmentInfo that contains this occurance.
	 */
	public FragmentInfo getFragmentInfo(){

		FragmentInfo[] infoArray = ContentMapping.getContentMapping().getAllFragmentInfos();
		// hostStringIndex must index the content mapping's array. It is -1 until set.
		FragmentInfo fragment = infoArray[hostStringIndex];
		LOGGER.fine("With hostStringIndex = "+ hostStringIndex + ", code-fragment is: " + fragment);
		return fragment;	
		
	}
	
	public String toString(){
		// Builds the name through the content mapping and a file line lookup, so it needs
		// hostStringIndex set.
		return getName();
	}

	public String getName() {
		
		StringBuilder builder = new StringBuilder();
		FragmentInfo fragment = this.getFragmentInfo();
		int fragStartCharIndex = fragment.getStartPosition();
		int fragStartLineNum = Utility.lineNumAtCharOffSet(fragment.getFilePath(), fragStartCharIndex);
		// Offsets are added to the fragment's start line, which counts from 0. Example: start line
		// 10, begin 2, length 3 gives lines 13 to 15.
		int matchStartLine = fragStartLineNum + beginIndex + 1;
		int matchEndLine = fragStartLineNum + beginIndex + matchLength;
		
		builder.append(fragment.getFilePath().toString());
		builder.append(" ("+k+")"+" ");
		builder.append(": ["+matchStartLine+", "+matchEndLine+"]");
		return builder.toString();
	}

	public TreeNodable getParent() {
		return parent;
	}

	/**
	 * Not a valid method for a MatchOccurance object.
	 */
	public void setName(String name) {}

	public void setParent(TreeNodable node) {
		parent = node;
	}
	

}
