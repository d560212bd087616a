package org.fenrelia.cloman.preferences;

/**
 * Pairs each match unit with a display name and the integer code kept in the preference store;
 * fromValue reverses the code.
 */
public enum MatchUnit
{
	TOKEN("Token", 1),
	LINE("Line", 2),
	UNKNOWN("Unknown", -1);
	
	private String name;
	private int value;

	MatchUnit(String name, int val)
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
	 * An overload, not an override of Object.equals, comparing name ignoring case and code.
	 */
	public boolean equals(MatchUnit other)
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
	 * Codes other than 1 or 2, for example 0, give UNKNOWN.
	 */
	public static MatchUnit fromValue(int val)
	{
		if (val == TOKEN.value)
			return TOKEN;
		else if (val == LINE.value)
			return LINE;
		else 
			return UNKNOWN;
	}
}
