/*
 * Keeps the clone detection goal as mutable static state shared by all callers, starting at
 * CLONES_OF_PATTERN, alongside integer codes for the char, token and line units.
 */
package org.fenrelia.cloman.globals;

/**
 * Encodes the possible goals of clone detection.
 * 
 */
public class UsageOptions {
    public enum Goal {
        CLONES_OF_PATTERN,
        ALL_CLONES
    }
    
    public static Goal goal = Goal.CLONES_OF_PATTERN;

    /** Unit constants */
    public static final int UNIT_CHAR  = 0;
    public static final int UNIT_TOKEN = 1;
    public static final int UNIT_LINE  = 2;

	public static void setGoal (Goal val)
    {
    	goal = val;
    }
	
	public static Goal getGoal ()
    {
    	return goal;
    }
    
}
