package org.fenrelia.cloman.preferences;

/**
 * This class contains fields names for GUI widget used in the ClomanPreferencePage.
 */
public class PreferenceConstants
{
	// Preference key name for Temporary Path
	public static final String TEMP_PATH = "pathPreference";
	
	// Preference key names for clone preferences
	public static final String THRESHOLD = "similarityThreshold";
	/**
	 * These strings are the preference-store keys. Renaming one leaves values already saved under
	 * the old name unread.
	 */
	public static final String MATCH_UNIT = "matchUnit";
	public static final String MIN_TOKEN_COUNT = "minTokenCount";
	public static final String MIN_LINE_COUNT = "minLineCount";
	public static final String GRANULARITY = "granularity";
	
	/**
	 * Boolean keys. The page enables or disables dependent fields from them.
	 */
	public static final String IS_TYPE_1 = "isType1";
	public static final String IS_TYPE_2 = "isType2";
	public static final String IS_TYPE_3 = "isType3";

	public static final String SHOULD_NORMALIZE_DATA_TYPES = "shouldNormalizeDataTypes";
	public static final String SHOULD_NORMALIZE_IDENTIFIERS = "shouldNormalizeIdentifiers";
	
	
}
