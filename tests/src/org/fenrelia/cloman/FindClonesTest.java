package org.fenrelia.cloman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.fenrelia.cloman.views.Shown;
import org.fenrelia.cloman.views.SimpleTreeView;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * "Find clones of the selection", run from the Java editor on a selection in A.score: B holds a
 * copy with one line changed, C an exact copy, R a copy with other names, D shorter methods. A is
 * written compactly, so the selection grows when it is formatted. E and F hold the same method
 * with an anonymous class. G and S hold one method with other names: in G its parameter and a local
 * share the names of fields, and an anonymous class stands before the locals' later uses. H holds a
 * method whose last lines close a block and call another method.
 */
public class FindClonesTest {

	private static final String BODY = "\t\tint total = 0;\n"
			+ "\t\tfor (int value : values) {\n"
			+ "\t\t\tif (value > limit) {\n"
			+ "\t\t\t\ttotal += value;\n"
			+ "\t\t\t}\n"
			+ "\t\t}\n"
			+ "\t\treturn total;\n"
			+ "\t}\n"
			+ "}\n";

	private static final String TASK = "\tpublic Runnable task(int[] values) {\n"
			+ "\t\tint size = values.length;\n"
			+ "\t\tRunnable task = new Runnable() {\n"
			+ "\t\t\tpublic void run() {\n"
			+ "\t\t\t\tSystem.out.println(size);\n"
			+ "\t\t\t}\n"
			+ "\t\t};\n"
			+ "\t\treturn task;\n"
			+ "\t}\n"
			+ "}\n";

	private static final String CAP = "\t\tint count = 0;\n"
			+ "\t\tint step = 1;\n"
			+ "\t\tRunnable printer = new Runnable() {\n"
			+ "\t\t\tpublic void run() {\n"
			+ "\t\t\t\tSystem.out.println();\n"
			+ "\t\t\t}\n"
			+ "\t\t};\n"
			+ "\t\twhile (count < limit) {\n"
			+ "\t\t\tcount += step;\n"
			+ "\t\t}\n"
			+ "\t\tprinter.run();\n"
			+ "\t\treturn count;\n"
			+ "\t}\n"
			+ "}\n";

	private static IFolder src;

	@BeforeAll
	public static void createProject() throws Exception {
		src = Workbench.createProject("search",
				"A.java", "public class A {\npublic int score(int[] values,int limit){\nint total=0;\n"
						+ "for(int value:values){\nif(value>limit){\ntotal+=value;\n}\n}\nreturn total;\n}\n}\n",
				"B.java", "public class B {\n\tpublic int count(int[] values, int limit) {\n"
						+ BODY.replace("total += value;", "total += 1;"),
				"C.java", "public class C {\n\tpublic int exact(int[] values, int limit) {\n" + BODY,
				"R.java", "public class R {\n\tpublic int sum(int[] numbers, int bound) {\n"
						+ BODY.replace("total", "result").replace("values", "numbers").replace("value", "number")
								.replace("limit", "bound"),
				"D.java", "public class D {\n"
						+ "\tpublic String name(String first, String last) {\n"
						+ "\t\tString name = first;\n"
						+ "\t\tname = name + \" \" + last;\n"
						+ "\t\treturn name.trim();\n"
						+ "\t}\n"
						+ "\n"
						+ "\tpublic boolean empty(String text) {\n"
						+ "\t\tboolean result = text == null;\n"
						+ "\t\tresult = result || text.isEmpty();\n"
						+ "\t\treturn result;\n"
						+ "\t}\n"
						+ "}\n",
				"E.java", "public class E {\n" + TASK, "F.java", "public class F {\n" + TASK,
				"G.java", "public class G {\n\tint count;\n\tint limit;\n\tpublic int cap(int limit) {\n" + CAP,
				"S.java", "public class S {\n\tpublic int most(int bound) {\n"
						+ CAP.replace("count", "n").replace("step", "inc").replace("printer", "job").replace("limit", "bound"),
				"H.java", "public class H {\n"
						+ "\tprivate int total;\n"
						+ "\tpublic void add(int[] values) {\n"
						+ "\t\tif (values != null) {\n"
						+ "\t\t\tint count = 0;\n"
						+ "\t\t\tfor (int value : values) {\n"
						+ "\t\t\t\tcount += value;\n"
						+ "\t\t\t}\n"
						+ "\t\t\ttotal = count;\n"
						+ "\t\t}\n"
						+ "\t\tcheck();\n"
						+ "\t}\n"
						+ "\tvoid check() {\n"
						+ "\t}\n"
						+ "}\n").getProject().getFolder("src");
	}

	@AfterEach
	public void restorePreferences() {
		Activator.getDefault().getPreferenceStore().setToDefault("isType2");
	}

	/**
	 * Selects the given lines (1-based, both included) in the file's editor and runs the command;
	 * returns the texts of the dialogs it opened.
	 */
	private static List<String> findClonesOfLines(String file, int first, int last) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView(SimpleTreeView.ID);
		if (view != null) {
			page.hideView(view);
		}
		ITextEditor editor = (ITextEditor) IDE.openEditor(page, src.getFile(file));
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		int offset = document.getLineOffset(first - 1);
		int end = document.getLineOffset(last - 1) + document.getLineInformation(last - 1).getLength();
		editor.selectAndReveal(offset, end - offset);
		return Workbench.execute("cloman.commands.findClones", null);
	}

	private static List<String> sortedLabels() {
		List<String> labels = Shown.labels();
		labels.sort(null);
		return labels;
	}

	@Test
	public void theViewListsTheCopiesAndTheSelection() throws Exception {
		findClonesOfLines("A.java", 3, 9);
		assertEquals(Arrays.asList("/search/src/A.java (0) : [3, 9]", "/search/src/B.java (1) : [3, 9]",
				"/search/src/C.java (0) : [3, 9]"), sortedLabels());
	}

	@Test
	public void aSelectionUnderTheMinimumIsRefused() throws Exception {
		List<String> dialogs = findClonesOfLines("A.java", 3, 5);
		assertEquals(true, dialogs.contains("Please select code fragment of 5 lines or more"), dialogs.toString());
		assertNull(SimpleTreeView.getView());
	}

	@Test
	public void withType2ACopyWithOtherNamesIsFound() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("isType2", true);
		findClonesOfLines("A.java", 3, 9);
		assertEquals(Arrays.asList("/search/src/A.java (0) : [3, 9]", "/search/src/B.java (1) : [3, 9]",
				"/search/src/C.java (0) : [3, 9]", "/search/src/R.java (0) : [3, 9]"), sortedLabels());
		// a selection that runs to the method's closing brace matches the copies up to their last line
		findClonesOfLines("A.java", 3, 10);
		assertEquals(Arrays.asList("/search/src/A.java (0) : [3, 10]", "/search/src/B.java (1) : [3, 10]",
				"/search/src/C.java (0) : [3, 10]", "/search/src/R.java (0) : [3, 10]"), sortedLabels());
	}

	@Test
	public void withType2NamesThatShadowFieldsAreRenamedAsTheirUsesAroundAnAnonymousClass() throws Exception {
		Activator.getDefault().getPreferenceStore().setValue("isType2", true);
		List<String> both = Arrays.asList("/search/src/G.java (0) : [5, 16]", "/search/src/S.java (0) : [3, 14]");
		findClonesOfLines("G.java", 5, 16);
		assertEquals(both, sortedLabels());
		findClonesOfLines("S.java", 3, 14);
		assertEquals(both, sortedLabels());
	}

	@Test
	public void aSelectionThatClosesABlockIsSearchedUpToItsEnd() throws Exception {
		findClonesOfLines("H.java", 5, 11);
		assertEquals(Arrays.asList("/search/src/H.java (0) : [5, 9]"), sortedLabels());
	}

	@Test
	public void aSelectionHoldingAnAnonymousClassIsSearchedWhole() throws Exception {
		findClonesOfLines("E.java", 3, 9);
		assertEquals(Arrays.asList("/search/src/E.java (0) : [3, 9]", "/search/src/F.java (0) : [3, 9]"),
				sortedLabels());
	}
}
