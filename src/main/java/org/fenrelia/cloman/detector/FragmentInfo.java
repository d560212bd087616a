package org.fenrelia.cloman.detector;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.preference.IPreferenceStore;
import org.fenrelia.cloman.Activator;
import org.fenrelia.cloman.globals.UsageOptions;

/**
 * This class stores information, inlcuding fingerprint and name/location of files, about code-fragments.
 *
 *
 */
public class FragmentInfo implements Comparable<FragmentInfo>{

	private static final Logger LOGGER = Logger.getLogger(FragmentInfo.class.getName());
	private IPath filePath;
	private int start = -1;
	private int nChar = -1;
	private int nToken = -1;
	private int nLine = -1;
	private int pcid = -1;//unique ID for PC, initially set as invalid
	/**
	 * -1 means the fragment belongs to no group.
	 */
	private int groupNo = -1;//that this PC belongs to, if at all.
	
	private ArrayList<Key> fingerprintedSource;
	
	
	public FragmentInfo(int id, IPath filePath, int start, int lengthInChar){
		pcid = id;
		this.filePath = filePath;
		this.start = start;
		this.nChar = lengthInChar;
		fingerprintedSource = new ArrayList<Key>();
	}
	
	/**
	 * pcid stays -1 until setFragmentId or setPcid is called.
	 */
	public FragmentInfo(IPath filePath, int start, int lengthInChar){

		this.filePath = filePath;
		this.start = start;
		this.nChar = lengthInChar;
		fingerprintedSource = new ArrayList<Key>();
	}
	
	
	
	/**
	 * Use when constructing a PC
	 * @param id
	 */
	public void setFragmentId(int id){
		pcid = id;
	}

	/**
	 * Use when constructing a PC
	 * @param val
	 */
	public void addFingerprint(Key val){
		fingerprintedSource.add(val);
	}		
	
	public Key[] getFingerprintedSource(){
		
		// Returns a new array each call, so callers cannot modify the list through it.
		return fingerprintedSource.toArray(new Key[0]);
	}
	
	public int getPcid(){
		return pcid;
	}
	
	public void setPcid(int id){
		pcid = id;
	}
	
	public IPath getFilePath(){
		return filePath;
	}
	
	public int getStartPosition(){
		return start;
	}
	
	public int getEndPosition(){
		// Inclusive end. Example: start 10 with nChar 5 gives 14.
		return start+nChar-1;
	}
	
	/**
	 * Returns the method size in the given unit: lines, tokens, or characters otherwise
	 */
	public int getMethodLength(int unit){
		if(unit == UsageOptions.UNIT_LINE){
			return nLine;
		}else if(unit == UsageOptions.UNIT_TOKEN){
			return nToken;
		}else{//by default
			return nChar;
		}
	}
	
	/**
	 * Wrapper for getMethodLength(int) using the match unit from the preferences
	 */
	public int getMethodLength(){
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		// The preference is read on every call, which requires the plugin activator to be running.
		return getMethodLength(store.getInt("matchUnit"));
	}
	
	
	public void setFilePath(IPath filePath){
		this.filePath = filePath;
	}
	
	public void setStartPosition(int pos){
		start = pos;
	}
	
	public void setMethodLength(int len){
		nChar =  len;
	}
	
	public void setLineCount(int nLine){
		this.nLine = nLine;
	}
	
	public void setTokenCount(int nToken){
		this.nToken = nToken;
	}
	
	
	//helper method for sorting a collection on non-descending order
	public int compareTo(FragmentInfo info){
		// Ascending by character count only, whatever unit the preference selects.
		return  this.nChar - info.nChar;
	}

	
	public void printFingerprintedSource(){
		Iterator<Key> iter = fingerprintedSource.iterator();
		while(iter.hasNext()){
			Key key = iter.next();
			System.out.println(key.getValue());
		}
	}
	
	/**
	 * Set the groupNo that this code-fragment belongs to, if at all.
	 * @param groupNo
	 */
	public void setGroupNo(int groupNo){
		this.groupNo = groupNo;
	}
	
	public int getGroupNo(){
		return groupNo;
	}
	
	public boolean doesSubsume(FragmentInfo other){
		// this.filePath must be non-null here.
		if(!(this.filePath.equals(other.getFilePath()))){
			LOGGER.fine("filePath mismatch: \n" + this.filePath +" vs. " + other.getFilePath());
			return false;
		}else if((this.getStartPosition() <= other.getStartPosition()) && ((this.getEndPosition() >= other.getEndPosition()))){
			 return true;
		 }
		LOGGER.fine("This: " +this.toString() + "\nOther: " + other);
		LOGGER.fine("returning false");
		return false;
	}
	
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null || obj.getClass() != this.getClass())
			return false;
		
		FragmentInfo info = (FragmentInfo) obj;
		// Equality rests on pcid alone. Two fragments both still at pcid -1 are equal even when
		// their files differ.
		if(this.pcid == info.pcid){//these location mismatch is fine (remaining equal fields should also match)
			return true;
		}
		return false;
	}

	public int hashCode() {
		// equal fragments share their pcid
		return pcid;
	}
	
	public String toString(){
		StringBuilder buffer = new StringBuilder();
		//write down the name of file and the length
		
		buffer.append(pcid);
		buffer.append(".pc: "+ this.filePath.toString());
		buffer.append("\nLocation: " + start + " (start), "+ nChar +" (length in chars), Size: "+ nLine + "(nLines)"+"\n");
		Iterator<Key> iter = fingerprintedSource.iterator();
		while(iter.hasNext()){
			Key key = iter.next();
			buffer.append("\t"+key.getValue() + ": "+ key.getText()+"\n");
		}
		return buffer.toString();
	}

}
