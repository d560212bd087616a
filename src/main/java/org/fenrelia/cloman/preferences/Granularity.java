/*
 * Pairs each granularity with a display name and the integer code that preferences store;
 * fromValue turns a stored code back.
 */
package org.fenrelia.cloman.preferences;

public enum Granularity
{
	BLOCK("Blocks", 0), 
	FUNCTION("Functions", 1), 
	UNKNOWN("Unknown", -1);
	
	private String name;
	private int value;

	Granularity(String name, int val)
	{
		this.name = name;
		value = val;
	}
	
	public String getName()
	{
		return name;
	}
	
	public int getValue()
	{
		return value;
	}
	
	/**
	 * Overloads rather than overrides Object.equals, matching on name ignoring case and on code.
	 */
	public boolean equals(Granularity other)
	{
		if (this.name.equalsIgnoreCase(other.getName()) && 
				this.value == other.getValue())
		{
			return true;
		}
		else
			return false;
	}
	
	/**
	 * Any code other than 0 or 1, for example 5, gives UNKNOWN.
	 */
	public static Granularity fromValue(int val)
	{
		if (val == BLOCK.value)
			return BLOCK;
		else if (val == FUNCTION.value)
			return FUNCTION;
		else 
			return UNKNOWN;
	}
}
