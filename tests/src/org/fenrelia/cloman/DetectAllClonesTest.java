/*
 * Builds a project of three sources, runs the detect-all command on it twice as a Package Explorer
 * menu selection, and checks that each run shows exactly one group. That group holds A's and B's
 * total methods at their line ranges. A and B share both methods and differ in one line of total,
 * while C holds an unrelated method. The test also reads the first fragment file that the run
 * leaves in the JVM's temporary directory.
 */
package org.fenrelia.cloman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.fenrelia.cloman.views.Shown;
import org.junit.jupiter.api.Test;

/**
 * "Detect all clones", run as the Package Explorer's pop-up menu runs it on a project.
 */
public class DetectAllClonesTest {

	/**
	 * A method of 7 lines, then one of 3 lines.
	 */
	private static final String TOTAL_AND_ONE = "\tpublic int total(int[] values) {\n"
			+ "\t\tint sum = 0;\n"
			+ "\t\tfor (int value : values) {\n"
			+ "\t\t\tsum += value;\n"
			+ "\t\t}\n"
			+ "\t\treturn sum;\n"
			+ "\t}\n"
			+ "\n"
			+ "\tint one() {\n"
			+ "\t\treturn 1;\n"
			+ "\t}\n"
			+ "}\n";

	private static final String A = "public class A {\n\t/**\n\t * Sums the values.\n\t */\n" + TOTAL_AND_ONE;

	private static final String B = "public class B {\n" + TOTAL_AND_ONE.replace("sum += value;", "sum += 2 * value;");

	private static final String C = "public class C {\n"
			+ "\tpublic String join(String left, String right) {\n"
			+ "\t\tStringBuilder builder = new StringBuilder(left);\n"
			+ "\t\tif (right != null) {\n"
			+ "\t\t\tbuilder.append(right);\n"
			+ "\t\t}\n"
			+ "\t\treturn builder.toString();\n"
			+ "\t}\n"
			+ "}\n";

	@Test
	public void theViewShowsTheOneGroupOfSimilarMethodsAtTheirLines() throws Exception {
		IJavaProject project = Workbench.createProject("allclones", "A.java", A, "B.java", B, "C.java", C);
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewPart view = page.findView("cloman.views.SimpleTreeView");
		// Closes any open Cloman view, so each test starts without one.
		if (view != null) {
			page.hideView(view);
		}
		// The two runs must give the same single group, so nothing left over from the first run
		// may add groups or members.
		for (int run = 0; run < 2; run++) {
			Workbench.execute("cloman.commands.detectAllClones", new StructuredSelection(project));
			List<String> labels = Shown.labels();
			// One group label plus its two members, so neither join nor the identical three-line
			// one methods may appear.
			assertEquals(3, labels.size(), labels.toString());
			assertEquals("group-1", labels.get(0));
			String members = String.join("\n", labels.subList(1, 3));
			// The regex accepts either member order and either tag, and (?s) lets .* cross the
			// newlines of the joined labels.
			assertTrue(members.matches("(?s).*  /allclones/src/A\\.java \\([01]\\) : \\[5, 11\\].*"), members);
			assertTrue(members.matches("(?s).*  /allclones/src/B\\.java \\([01]\\) : \\[2, 8\\].*"), members);
			assertTrue(members.contains("(0)") && members.contains("(1)"), members);
		}
		// each method is written to the temporary directory, the first one visited as 1.pc
		String first = Files.readString(Path.of(System.getProperty("java.io.tmpdir"), "1.pc"));
		// Either total or join may be visited first, and the file holds the method without its
		// leading tab.
		assertTrue(first.startsWith("public int total(int[] values) {") || first.startsWith("public String join("), first);
	}
}
