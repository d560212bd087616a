package org.fenrelia.cloman;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.fenrelia.cloman.detector.ContentMapping;
import org.fenrelia.cloman.detector.DetectionOffice;
import org.fenrelia.cloman.detector.FragmentInfo;
import org.fenrelia.cloman.detector.Key;
import org.fenrelia.cloman.detector.MatchOccurance;
import org.fenrelia.cloman.detector.Utility;
import org.fenrelia.cloman.globals.MyCodeFormatter;
import org.fenrelia.cloman.globals.UsageOptions;
import org.fenrelia.cloman.views.CloneGroupTreeNode;
import org.fenrelia.cloman.views.SimpleTreeView;

/**
 * Handler for the editor pop-up: fingerprints the selected code as the pattern, re-extracts the
 * methods of the editor's project and shows the clones found in the tree view.
 */
public class EditorPopup extends AbstractHandler {

	private static final Logger LOGGER = Logger.getLogger(EditorPopup.class.getName());

	public Object execute(ExecutionEvent event) throws ExecutionException {

		LOGGER.finer("Starting from EditorPopup");

		// The active editor's input must be a FileEditorInput, or the cast below fails.
		IEditorPart editorPart = Activator.getDefault()
				.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor();

		// getting path of input
		FileEditorInput editorInput = (FileEditorInput) editorPart
				.getEditorInput();
		IPath filePath = editorInput.getFile()
				.getFullPath();
		LOGGER.fine("path of input = " + filePath);

		// determine the project name
		String currentProjectName = editorInput.getFile().getProject().getName();
		LOGGER.finer("Currently active project = " + currentProjectName);

		String selectedText = null;
		int offset = 0;
		int length = 0;

		IEditorSite editorSite = editorPart.getEditorSite();
		if (editorSite != null) {
			ISelectionProvider selectionProvider = editorSite
					.getSelectionProvider();
			if (selectionProvider != null) {
				ISelection selection = selectionProvider.getSelection();
				// An empty selection ends the command with null and no message.
				if (selection.isEmpty() == false) {
					ITextSelection textSelection = (ITextSelection) selection;
					length = textSelection.getLength();
					offset = textSelection.getOffset();

					// check if the selection of minimum size
					if (!isValidMinSize(textSelection, event)) {
						return null;
					}

					// double check using JDT whether selection contained in a single method
					final IMethod enclosingMethod = getEnclosingMethod(textSelection,
							event);
					LOGGER.fine("The method enclosing the selection is: " + enclosingMethod);
					if (enclosingMethod == null) {
						return null;
					}

					// Determining start and end lines of the selection
					int selectionStartLine = textSelection.getStartLine() + 1;
					// Editor rows are 0-based, so rows 9 to 13 become lines 10 to 14 here.
					int selectionEndLine = textSelection.getEndLine() + 1;
					LOGGER.finer("selection's startLine=" + selectionStartLine
							+ " endLine=" + selectionEndLine);
					
					String processedSelectedText = "";

					IPreferenceStore preferenceStore = Activator.getDefault()
							.getPreferenceStore();
					// When "isType2" is set, the whole enclosing method is normalized and the
					// selected lines are cut from it, and length stays the editor selection
					// length; otherwise the raw selection is de-commented and formatted.
					boolean isType2 = preferenceStore
							.getBoolean("isType2");
					if (isType2) {

						LOGGER.fine("Type-2 clones are also targets, normalization required");
						// normalize the selected lines of the enclosing method
						processedSelectedText = (new JavaModelVisitor())
								.normalizeSelectedText(enclosingMethod,
										selectionStartLine, selectionEndLine);
						LOGGER.fine("normalized formatted selected text: \n"
								+ processedSelectedText);

					} else {

						LOGGER.fine("Type-2 clones are NOT targets, normalization NOT required");
						selectedText = textSelection.getText();

						LOGGER.finer("original selected text's length in characters = "
								+ length);
						LOGGER.finer("original selected text's offset = " + offset);
						LOGGER.fine("original selected text = \n" + selectedText);

						// remove any comments from the selected text
						String commentLessSelectedText = codeWithoutComment(selectedText);
						LOGGER.finer("selected text's length after discarding comments: \n"
								+ commentLessSelectedText.length());

						// format code
						try {
							processedSelectedText = MyCodeFormatter.getFormatter().formatCode(commentLessSelectedText, 0);
							
						} catch (BadLocationException e) {
							// A formatter failure is taken as a selection that does not cover
							// whole syntactic blocks; the user is told and no search runs.
							LOGGER.severe("FAILED to format selected code");
							e.printStackTrace();
							MessageDialog
									.openInformation(
											HandlerUtil.getActiveShell(event),
											"Information",
											"Please select code fragment within/including boundary of a "
													+ "syntactic block. \nHint: Include/exclude both of "
													+ "corresponding symbol-pairs, such as {, }.");
							return null;
						}

						LOGGER.finer("Formatted commentless selected text's length: \n"
								+ processedSelectedText.length());
						LOGGER.fine("Formatted commentless selected text = \n"
								+ processedSelectedText);
					} // end of -if Type2-
					
					// The pattern is fingerprinted before extractMethods, which calls cleanUp() on
					// the mapping from ContentMapping.getContentMapping(); the search then reads
					// that mapping.
					FragmentInfo patternFragment = 
							new FragmentInfo(0, filePath, offset, length);
					ContentMapping contentMapping = ContentMapping.getContentMapping();	
					contentMapping.fingerprintFragment(patternFragment, processedSelectedText);

					LOGGER.info("Proceeding to method extraction");
					extractMethods(currentProjectName);

					LOGGER.info("Proceeding to clone search");
					searchCloneOfPattern(patternFragment);
				}
			}
		} // logic continues in searchCloneOfPattern()

		return null;
	} // end of execute()

	/**
	 * The method checks whether the selection is of minimum size and
	 * contained within a method
	 * 
	 * @param event
	 *            the triggering event that contains information about
	 *            application state that might be useful
	 * @return true if the selection is of minimum size and enclosed by a method,
	 * false otherwise.
	 */
	@SuppressWarnings("unused")
	private boolean isValidSelection(ISelection selection, ExecutionEvent event) {

		ITextSelection textSelection = (ITextSelection) selection;
		// Each of the two checks shows its own dialog on failure.
		boolean result = isValidMinSize(textSelection, event);

		if (result) {

			// checking if the
			// selection contained in a single method
			// this is where we find which method contains the selection
			// using JDT
			IMethod enclosingMethod = getEnclosingMethod(textSelection, event);
			LOGGER.fine("The method enclosing the selection is "
					+ enclosingMethod);
			if (enclosingMethod == null) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Checks whether the selection is bigger than a user-specified minimum
	 * allowable size
	 * 
	 * @param textSelection
	 *            the selection to check
	 * @param event
	 *            the triggering event
	 * @return true if the selection spans enough lines, false otherwise
	 */
	private boolean isValidMinSize(ITextSelection textSelection,
			ExecutionEvent event) {
		// calculating clone length
		int startLine = textSelection.getStartLine();
		int endLine = textSelection.getEndLine();

		// getting user-defined minimum number of lines
		IPreferenceStore preferenceStore = Activator.getDefault()
				.getPreferenceStore();
		int minCloneSize = preferenceStore
				.getInt("minLineCount");
		LOGGER.fine("Minimum clone size is set to " + minCloneSize + " lines");
		// Inclusive count: rows 4 to 8 are 5 lines and pass a minLineCount of 5, while rows 4 to 7
		// fail. An unset preference reads as 0, so any selection passes.
		if ((endLine - startLine + 1) < minCloneSize) {
			MessageDialog.openInformation(HandlerUtil.getActiveShell(event),
					"Information", "Please select code fragment of "
							+ minCloneSize + " lines or more");
			return false;
		}
		return true;
	}

	/**
	 * Finds the method, using JDT, that encloses the given selection
	 * 
	 * @param textSelection
	 *            the selection to locate
	 * @return an IMethod, null if selection not enclosed by a method
	 */
	private IMethod getEnclosingMethod(ITextSelection textSelection,
			ExecutionEvent event) {
		// Returns the first method, in getAllTypes() and getMethods() order, whose source range
		// holds the whole selection; nested types count. A selection across two methods or outside
		// any method, or a JavaModelException, gives a dialog and null.
		IEditorPart editorPart = Activator.getDefault().getWorkbench()
				.getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		FileEditorInput editorInput = (FileEditorInput) editorPart
				.getEditorInput();

		// isolating selection boundary
		int selectionStartOffset = textSelection.getOffset();
		int selectionEndOffset = selectionStartOffset + textSelection.getLength();
		LOGGER.fine("selectionStartOffset=" + selectionStartOffset
				+ ", selectionEndOffset=" + selectionEndOffset);

		ICompilationUnit iCompUnit = JavaCore.createCompilationUnitFrom(editorInput
				.getFile());
		try {
			for (IType iType : iCompUnit.getAllTypes()) {
				for (IMethod iMethod : iType.getMethods()) {
					// computing method boundary
					ISourceRange iSrcRange = iMethod.getSourceRange();
					String methodName = iMethod.getElementName();
					int methodStartOffset = iSrcRange.getOffset();
					// Inclusive bounds: a method at offset 100 with length 50 ends at 150, so a
					// selection at 120 of length 30 is accepted.
					int methodEndOffset = methodStartOffset + iSrcRange.getLength();
					LOGGER.fine("method: " + methodName + ", methodStart="
							+ methodStartOffset + ", methodEnd=" + methodEndOffset);

					// if selection boundary within method boundary
					if (selectionStartOffset >= methodStartOffset
							&& selectionEndOffset <= methodEndOffset) {
						return iMethod; // matching method found
					}
				} // end of -for-(iMethod)
			} // end of -for-(iType)
		} catch (JavaModelException e) {
			LOGGER.warning("Exception while checking selection in boundary or not");
			e.printStackTrace();
		}
		LOGGER.warning("Selection not within a method");
		MessageDialog.openInformation(HandlerUtil.getActiveShell(event),
				"Information", "Selection must be within a method boundary");
		return null;
	}


	/**
	 * Gets code from given code-fragment, discards any comment in the selected
	 * code by using AST and MethodBodyExtractor
	 * 
	 * @param text
	 *            , the fragment/snippet of code, may contain comments
	 * @return String, the code without any comment
	 */
	private String codeWithoutComment(String text) {

		// Wrapping the snippet as a dummy method body lets the compilation-unit parser take bare
		// statements; the body is then read back as printed from the AST, without comments and
		// with its layout redone.
		StringBuilder code = new StringBuilder();
		code.append("class AClass {");
		code.append("public void aMethod(){");
		code.append(text);
		code.append("}}");

		ASTParser parser = ASTParser.newParser(AST.JLS3);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(code.toString().toCharArray());

		CompilationUnit cu = (CompilationUnit) parser.createAST(null);
		MethodBodyExtractor bodyExtractor = new MethodBodyExtractor();
		cu.accept(bodyExtractor);
		return bodyExtractor.getMethodBody();
	}

	/**
	 * to traverse over all the Java projects in the workspace and extract
	 * methods from Java files under those projects
	 */
	@SuppressWarnings("unused")
	private void extractMethodsOfAllProjects() {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
				.getProjects();
		for (IProject project : projects) {
			processProject(project);
		}
	}

	/**
	 * to traverse over the given project and extract methods from Java files under
	 * the given project
	 * 
	 * @param projectName
	 *            , name of the project that is supposed to get processed
	 */
	private void extractMethods(String projectName) {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject project = root.getProject(projectName);
		if (project != null) {
			processProject(project);
		}
	}

	/**
	 * A utility to convert from IProject to IJavaProject 
	 * 
	 * @param project
	 *            the project to convert
	 * @return IJavaProject, null if the project has no Java nature
	 */
	private IJavaProject toJavaProject(IProject project) {
		try {
			// A missing or closed project makes isNatureEnabled throw; that is caught and treated
			// like a non-Java project, so nothing is extracted.
			if (!project.isNatureEnabled(JavaCore.NATURE_ID)) {
				return null;
			}
		} catch (CoreException ex) {
			ex.printStackTrace();
			return null;
		}
		return JavaCore.create(project);
	}

	private void processProject(IProject iProject) {
		LOGGER.fine("Processing for code extraction");
		IJavaProject javaProject = toJavaProject(iProject);

		// The content mapping is cleared only for Java projects, just before their methods are
		// visited.
		if (javaProject != null) {
			ContentMapping contentMapping = ContentMapping.getContentMapping();
			contentMapping.cleanUp();
			JavaModelVisitor visitor = new JavaModelVisitor();
			visitor.visit(javaProject);
		}
	}

	/**
	 * Detects code clones of a given pattern from all the file-blocks found
	 * in the content mapping
	 * 
	 */
	private void searchCloneOfPattern(FragmentInfo patternFragment) { 

		UsageOptions.setGoal(UsageOptions.Goal.CLONES_OF_PATTERN);

		ContentMapping contentMapping = ContentMapping.getContentMapping();
		// The pattern's row comes last, hence the host index fingerprints.length - 1 below.
		Key[][] fingerprints = contentMapping
				.getAllSortedFingerprintedFragmentsWithPatternAtEnd(patternFragment);
		Utility.printArrayOfKeys(fingerprints);

		LOGGER.fine("Pattern =\n" + patternFragment.toString());
		
		DetectionOffice detectionOffice = new DetectionOffice();

		try {
			ArrayList matches = detectionOffice
					.detectClonesOfPattern(fingerprints);
			
			// This count excludes the pattern, which is appended next.
			LOGGER.info(matches.size() + " clone(s) found");

			// add the pattern as one item - to be displayed in the view
			MatchOccurance matchedPattern = new MatchOccurance();
			// The pattern joins the results as a zero-difference match from 0 to its method
			// length, so the view lists it with its clones.
			matchedPattern.setHostStringIndex(fingerprints.length - 1);
			matchedPattern.setBeginIndex(0);
			matchedPattern.setEndIndex(patternFragment.getMethodLength());
			matchedPattern.setMatchDiff(0);
			matches.add(matchedPattern);

			// preparing to view
			CloneGroupTreeNode root = new CloneGroupTreeNode(matches);
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("cloman.views.SimpleTreeView");
			SimpleTreeView view = SimpleTreeView.getView();
			if (view != null) {
				view.setData(root);
			}
		} catch (Exception e) {

			// Any exception is logged and swallowed; the completion message is logged regardless.
			LOGGER.severe("Exception at searchCloneOfPattern");
			e.printStackTrace();
		}
		LOGGER.info("Clone detection complete");
	}

}
