package org.fenrelia.cloman.preferences;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.ComboFieldEditor;
import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.fenrelia.cloman.Activator;

/**
 * This class represents a preference page that is contributed
 * to the Preferences dialog. By sub-classing <code>FieldEditorPreferencePage</code>,
 * we can use the field support built into JFace that allows us to create a page that is
 * small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They
 * are stored in the preference store that belongs to
 * the main plug-in class. That way, preferences can
 * be accessed directly via the preference store.
 */

public class ClomanPreferencePage
	extends FieldEditorPreferencePage
	implements IWorkbenchPreferencePage, IPropertyChangeListener
{
	private BooleanFieldEditor   type1Field;
	private BooleanFieldEditor   type2Field;
	private BooleanFieldEditor   type3Field;
	private BooleanFieldEditor   idRenamingField;
	private BooleanFieldEditor   dataTypeNormalizationField;
	private IntegerFieldEditor   minLineField;
	private IntegerFieldEditor   minTokenField;
	private IntegerFieldEditor   thresholdField;
	private ComboFieldEditor     matchUnitField;

	public ClomanPreferencePage()
	{
		// GRID lays the field editors out in columns sized to the widest editor.
		super(GRID);
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		setDescription("Preferences for clone detection");
	}
	
	/**
	 * Creates the field editors. Field editors are abstractions of
	 * the common GUI blocks needed to manipulate various types
	 * of preferences. Each field editor knows how to save and
	 * restore itself.
	 */

	public void createFieldEditors()
	{
		/* ---------------- Clone Preferences -------------------*/
		
		// Unit:
		matchUnitField = new ComboFieldEditor(PreferenceConstants.MATCH_UNIT, "Match Unit:", 
				new String[][] 
				{
					{MatchUnit.TOKEN.getName(),  MatchUnit.TOKEN.getValue()+""},
					{MatchUnit.LINE.getName(),   MatchUnit.LINE.getValue()+""},
				},
		getFieldEditorParent());
		// Each entry is {label, stored value}. The value is the enum's int as a string, which
		// propertyChange parses back.
		addField(matchUnitField);
		matchUnitField.setPropertyChangeListener(this);
		
		// MinTokenCount / MinLineCount:
		minTokenField = new IntegerFieldEditor(PreferenceConstants.MIN_TOKEN_COUNT, "Minimum number of tokens in clone:", getFieldEditorParent());
		// An out-of-range entry marks the field invalid, and the page cannot be applied until it
		// is corrected.
		minTokenField.setValidRange(0, 100);
		minTokenField.setEnabled(true, getFieldEditorParent());
		addField(minTokenField);
	
		
		minLineField = new IntegerFieldEditor(PreferenceConstants.MIN_LINE_COUNT, "Minimum number of LOC in clone:", getFieldEditorParent());
		minLineField.setValidRange(0, 500);
		// initialize makes this enable state follow the stored match unit, and a change of the
		// combo in propertyChange swaps which count is editable.
		minLineField.setEnabled(false, getFieldEditorParent());
		addField(minLineField);
		
		// Granularity:
		ComboFieldEditor granularityField = new ComboFieldEditor(PreferenceConstants.GRANULARITY, "Granularity:", 
				new String[][] 
				{
					{Granularity.BLOCK.getName()   , Granularity.BLOCK.getValue()+""},
					{Granularity.FUNCTION.getName(), Granularity.FUNCTION.getValue()+""},
				},
		getFieldEditorParent());
		addField(granularityField);
		// Nothing on this page enables granularity, so it stays read-only.
		granularityField.setEnabled(false, getFieldEditorParent());

		String text = "The categories of target clones to be detected:";
		createDescriptionLabel(getFieldEditorParent()).setText(text);

		// boolean: isType1
		type1Field = new BooleanFieldEditor(PreferenceConstants.IS_TYPE_1, "Type-1 clones", getFieldEditorParent());
		addField(type1Field);
		// No listener re-enables Type-1, so it is always read-only here.
		type1Field.setEnabled(false, getFieldEditorParent());
		
		// boolean: isType2
		type2Field = new BooleanFieldEditor(PreferenceConstants.IS_TYPE_2, "Type-2 clones", getFieldEditorParent());
		addField(type2Field);
		type2Field.setPropertyChangeListener(this);

		// boolean: shouldNormalizeIdentifiers
		idRenamingField = new BooleanFieldEditor(PreferenceConstants.SHOULD_NORMALIZE_IDENTIFIERS, 
				"Normalize Identifiers", getFieldEditorParent());
		// Follows Type-2, in initialize and in propertyChange.
		idRenamingField.setEnabled(false, getFieldEditorParent());
		addField(idRenamingField);
		
		// boolean: shouldNormalizeDataTypes
		dataTypeNormalizationField = new BooleanFieldEditor(PreferenceConstants.SHOULD_NORMALIZE_DATA_TYPES, 
				"Normalize Data Types", getFieldEditorParent());
		dataTypeNormalizationField.setEnabled(false, getFieldEditorParent());
		addField(dataTypeNormalizationField);
		
		// boolean: isType3
		type3Field = new BooleanFieldEditor(PreferenceConstants.IS_TYPE_3, "Type-3 clones", getFieldEditorParent());
		type3Field.setPropertyChangeListener(this);
		addField(type3Field);
		
		// threshold
		thresholdField= new IntegerFieldEditor(PreferenceConstants.THRESHOLD, "Dissimilarity threshold (integer between 0 and 100):", getFieldEditorParent());
		thresholdField.setValidRange(0, 100);
		// checkState re-enables the threshold from the stored Type-3 value once the fields are
		// loaded.
		thresholdField.setEnabled(false, getFieldEditorParent());
		addField(thresholdField);	
		
		/* ---------------- Other Preferences -------------------*/
		/*
		 * path
		 */
		addField(new DirectoryFieldEditor(PreferenceConstants.TEMP_PATH, "&Temporary directory:", getFieldEditorParent()));
	}

	public void init(IWorkbench workbench)
	{
	}
	
	/**
	 * Once the stored values are loaded, the dependent fields follow them.
	 */
	@Override
	protected void initialize()
	{
		super.initialize();
		boolean isLine = MatchUnit.fromValue(getPreferenceStore().getInt(PreferenceConstants.MATCH_UNIT)).equals(MatchUnit.LINE);
		minLineField.setEnabled(isLine, getFieldEditorParent());
		minTokenField.setEnabled(!isLine, getFieldEditorParent());
		idRenamingField.setEnabled(type2Field.getBooleanValue(), getFieldEditorParent());
		dataTypeNormalizationField.setEnabled(type2Field.getBooleanValue(), getFieldEditorParent());
	}
	
	/**
	 * Events are told apart by source identity. Only the Type-3, Type-2 and match-unit editors
	 * drive dependent fields, and every event ends in checkState.
	 */
	public void propertyChange(PropertyChangeEvent event)
	{
		if (event.getSource() == type3Field)
		{
			if (type3Field.getBooleanValue() == true)
				thresholdField.setEnabled(true, getFieldEditorParent());
			else
				thresholdField.setEnabled(false, getFieldEditorParent());
		}
		else if (event.getSource() == type2Field)
		{
			if (type2Field.getBooleanValue() == true)
			{
				idRenamingField.setEnabled(true, getFieldEditorParent());
				dataTypeNormalizationField.setEnabled(true, getFieldEditorParent());
			}
			else
			{
				idRenamingField.setEnabled(false, getFieldEditorParent());
				dataTypeNormalizationField.setEnabled(false, getFieldEditorParent());

			}
		}
		else if (event.getSource() == matchUnitField)
		{
			System.out.println("matchUnit selected = "+event.getNewValue());
			// The new value is the combo's value string, e.g. "2" gives LINE. An unmatched int
			// gives UNKNOWN, which fits neither branch and changes nothing.
			MatchUnit selected = MatchUnit.fromValue(Integer.parseInt((String) event.getNewValue()));
			
			// Uses the overloaded equals, which compares the name ignoring case and the value.
			if (selected.equals(MatchUnit.LINE))
			{
				System.out.println("matchUnit LINE");
				minLineField.setEnabled(true, getFieldEditorParent());	
				minTokenField.setEnabled(false, getFieldEditorParent());
			}
			else if (selected.equals(MatchUnit.TOKEN))
			{
				System.out.println("matchUnit TOKEN");
				minLineField.setEnabled(false, getFieldEditorParent());	
				minTokenField.setEnabled(true, getFieldEditorParent());
			}
		}
		
		checkState();
	}
	
	@Override
	public void checkState()
	{
		// The superclass recomputes page validity from every field editor. The threshold sync
		// below also runs when the page opens, so it always follows Type-3.
		super.checkState();
		
		if (type3Field.getBooleanValue() == true)
			thresholdField.setEnabled(true, getFieldEditorParent());
		else
			thresholdField.setEnabled(false, getFieldEditorParent());
	}
	
	
}
