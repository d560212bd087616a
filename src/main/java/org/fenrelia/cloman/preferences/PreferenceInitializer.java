package org.fenrelia.cloman.preferences;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;
import org.fenrelia.cloman.Activator;

/**
 * A class used to initialize default preference values.
 * This class is called automatically whenever a value is not found in
 *  the preference store.
 */
public class PreferenceInitializer extends AbstractPreferenceInitializer
{
    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer#initializeDefaultPreferences()
     */
    public void initializeDefaultPreferences()
    {
		// Each default must stay within the page's valid ranges. The threshold must be 0–100, so
		// 20 fits.
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		
		// Initialize clone preferences
		store.setDefault(PreferenceConstants.THRESHOLD, 20);
		store.setDefault(PreferenceConstants.MATCH_UNIT, MatchUnit.LINE.getValue());
		store.setDefault(PreferenceConstants.MIN_TOKEN_COUNT, 30);
		store.setDefault(PreferenceConstants.MIN_LINE_COUNT, 5);
		store.setDefault(PreferenceConstants.GRANULARITY, Granularity.FUNCTION.getValue());
		
		store.setDefault(PreferenceConstants.IS_TYPE_1, true);
		store.setDefault(PreferenceConstants.IS_TYPE_2, false);
		store.setDefault(PreferenceConstants.IS_TYPE_3, false);
		
		store.setDefault(PreferenceConstants.SHOULD_NORMALIZE_DATA_TYPES, false);
		// Defaults to true even though Type-2 defaults to false. Its editor stays disabled until
		// Type-2 is checked.
		store.setDefault(PreferenceConstants.SHOULD_NORMALIZE_IDENTIFIERS, true);
		
		// ContentMapping writes each fragment to <directory>/<id>.pc
		store.setDefault(PreferenceConstants.TEMP_PATH, System.getProperty("java.io.tmpdir"));
    }
}
