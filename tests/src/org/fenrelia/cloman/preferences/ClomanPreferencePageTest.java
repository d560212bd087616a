/*
 * Drives the Cloman preference page in a live workbench by opening it through its registered id in
 * a non-blocking preference dialog. Widgets are found by the text of their labels or check boxes,
 * and the tests fire the Selection events a user would. They then check which fields are enabled
 * and what performOk writes to the plug-in's preference store. That store outlives each test, so
 * the four keys used are reset to their defaults afterwards, and a test that needs a stored value
 * sets it before opening the page.
 */
package org.fenrelia.cloman.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.fenrelia.cloman.Activator;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Cloman preference page, opened from its registration in a preference dialog.
 */
public class ClomanPreferencePageTest {

	private static final String[] KEYS = { PreferenceConstants.MATCH_UNIT, PreferenceConstants.MIN_LINE_COUNT,
			PreferenceConstants.IS_TYPE_2, PreferenceConstants.IS_TYPE_3 };

	@AfterEach
	public void restoreDefaults() {
		// Without this, values stored by performOk would become the starting state of the next
		// test.
		for (String key : KEYS) {
			Activator.getDefault().getPreferenceStore().setToDefault(key);
		}
	}

	/**
	 * The control that follows the label with the given text.
	 */
	private static Control fieldAfter(Composite composite, String label) {
		// Depth-first search: a nested composite is searched before later siblings, and null means
		// no such label anywhere below.
		Control[] children = composite.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof Label && label.equals(((Label) children[i]).getText())) {
				// Fields are found by position, so the control created right after a label in the
				// same parent is taken as its field.
				return children[i + 1];
			}
			if (children[i] instanceof Composite) {
				Control found = fieldAfter((Composite) children[i], label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Button checkBox(Composite composite, String text) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Button && text.equals(((Button) control).getText())) {
				return (Button) control;
			}
			// Check boxes are matched by their own text, since they carry no separate label.
			if (control instanceof Composite && checkBox((Composite) control, text) != null) {
				return checkBox((Composite) control, text);
			}
		}
		return null;
	}

	private static PreferenceDialog openPage() {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				"cloman.preferences.ClomanPreferencePage", null, null);
		// Without this, open would run the dialog's event loop until the dialog closed, and the
		// test could not reach the widgets.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	private static void select(Control control) {
		// In SWT, changing a selection from code sends no Selection event, so the page's listeners
		// are notified by hand after each change.
		control.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void theFieldsFollowTheStoredValuesAndOkStoresThem() {
		PreferenceDialog dialog = openPage();
		ClomanPreferencePage page = (ClomanPreferencePage) dialog.getSelectedPage();
		Composite fields = (Composite) page.getControl();
		Text minLines = (Text) fieldAfter(fields, "Minimum number of LOC in clone:");
		Text minTokens = (Text) fieldAfter(fields, "Minimum number of tokens in clone:");
		Text threshold = (Text) fieldAfter(fields, "Dissimilarity threshold (integer between 0 and 100):");
		// With the stored defaults, only the line-count field starts enabled.
		assertTrue(minLines.isEnabled());
		assertFalse(minTokens.isEnabled());
		assertFalse(threshold.isEnabled());

		minLines.setText("7");
		Combo unit = (Combo) fieldAfter(fields, "Match Unit:");
		// Index 0 is the token unit, as the stored matchUnit check below confirms; choosing it
		// swaps which count field is enabled.
		unit.select(0);
		select(unit);
		assertFalse(minLines.isEnabled());
		assertTrue(minTokens.isEnabled());

		Button type3 = checkBox(fields, "Type-3 clones");
		type3.setSelection(true);
		select(type3);
		assertTrue(threshold.isEnabled());

		// The 7 typed before the switch is still stored, even though its field is now disabled.
		assertTrue(page.performOk());
		dialog.close();
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		assertEquals(7, store.getInt("minLineCount"));
		assertEquals(MatchUnit.TOKEN.getValue(), store.getInt("matchUnit"));
		assertTrue(store.getBoolean("isType3"));
	}

	@Test
	public void theNormalisationFieldsFollowAStoredType2() {
		// This is set before opening because the page reads the store when it builds its controls.
		Activator.getDefault().getPreferenceStore().setValue(PreferenceConstants.IS_TYPE_2, true);
		PreferenceDialog dialog = openPage();
		Composite fields = (Composite) ((ClomanPreferencePage) dialog.getSelectedPage()).getControl();
		assertTrue(checkBox(fields, "Normalize Identifiers").isEnabled());
		assertTrue(checkBox(fields, "Normalize Data Types").isEnabled());
		dialog.close();
	}
}
