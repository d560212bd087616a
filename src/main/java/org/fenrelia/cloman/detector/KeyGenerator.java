package org.fenrelia.cloman.detector;

/**
 * A pseudo generator of keys for the purpose of using those for token (keyword) name substitution.
 *  
 *
 */
public final class KeyGenerator
{
	private int currentKeyVal = 1;
	private int endPoint = Integer.MAX_VALUE;
	
	public KeyGenerator(){}
	
	public KeyGenerator(int startingPoint){
		currentKeyVal = startingPoint;
	}
	
	public KeyGenerator(int startingPoint, int endPoint){
		currentKeyVal = startingPoint;
		this.endPoint = endPoint;
	}
	
	
	public Key getNextKey(){
		// endPoint itself is never issued. Reaching it reports the error and returns null.
		if(currentKeyVal == this.endPoint){
			System.err.println("Key exhausted, returning null");
			return null;
		}
		Key key = new Key(this.currentKeyVal);
		currentKeyVal++;
		return key;
	}
	
	
	public void setEndPoint(int val){
		endPoint = val;
	}
	
	public void setStartingPoint(int val){
		this.currentKeyVal = val;
	}
	
	public void reset(){
		// Restarts at 0, whereas a new generator starts at 1.
		currentKeyVal = 0;
	}
	
	public void reset(int val){
		currentKeyVal = val;
	}
}
