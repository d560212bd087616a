/*
 * Checks DifferenceMatrix and the suffix tree it reads; each tree is built from rows of Rabin
 * fingerprints of lines, and the DifferenceMatrix calls pass row 0 and row 1. Matches allowed up
 * to k differing lines are checked for begin, end and difference count under CLONES_OF_PATTERN,
 * and for the difference count alone under ALL_CLONES. The goal is static state, so tests set it
 * and every test ends by resetting it. The common-extension lookup is checked by edge cases and by
 * brute force.
 */
package org.fenrelia.cloman.detector;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Random;

import org.fenrelia.cloman.globals.UsageOptions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules both detection jobs rest on: Ukkonen's diagonal method over a suffix tree of
 * fingerprinted lines, built as DetectionOffice builds it.
 */
public class DifferenceMatrixTest {

	/**
	 * Six distinct lines with indexes 0 to 5; each pattern below is cut from these or set against
	 * them.
	 */
	private static final Key[] TEXT = keys("int a = 0;", "int b = 1;", "a = a + b;", "b = a * 2;", "return a;", "}");

	private static Key[] keys(String... lines) {
		Key[] keys = new Key[lines.length];
		for (int i = 0; i < lines.length; i++) {
			keys[i] = Fingerprinter.getRabinFingerprint(lines[i]);
		}
		return keys;
	}

	@AfterEach
	public void restoreGoal() {
		// Tests that never set the goal, such as the first half of
		// anExactRunIsFoundWithNoDifference, rely on starting from this goal.
		UsageOptions.setGoal(UsageOptions.Goal.CLONES_OF_PATTERN);
	}

	@Test
	public void aPatternWithOneLineChangedIsFoundWithOneDifferenceOnly() {
		SuffixTree tree = new SuffixTree(new Key[][] { TEXT, keys("int b = 1;", "a = a - b;", "b = a * 2;") });
		UsageOptions.setGoal(UsageOptions.Goal.CLONES_OF_PATTERN);
		// With a budget of 0, that one changed line leaves no match at all.
		assertNull(new DifferenceMatrix(0, 1, tree, 0).getMatchOccurances());

		MatchOccurance match = new DifferenceMatrix(0, 1, tree, 1).getMatchOccurances().get(0);
		assertEquals(1, match.getMatchDiff());
		// lines 1 to 3 of the text; the end index lies one past the last line, as for the pattern
		assertEquals(1, match.getBeginIndex());
		assertEquals(4, match.getEndIndex());

		UsageOptions.setGoal(UsageOptions.Goal.ALL_CLONES);
		// A budget of 2 still reports the 1 difference actually used.
		assertEquals(1, new DifferenceMatrix(0, 1, tree, 2).getK_AtMatch());
	}

	@Test
	public void anExactRunIsFoundWithNoDifference() {
		SuffixTree tree = new SuffixTree(new Key[][] { TEXT, keys("b = a * 2;", "return a;") });
		MatchOccurance match = new DifferenceMatrix(0, 1, tree, 0).getMatchOccurances().get(0);
		assertEquals(0, match.getMatchDiff());
		assertEquals(3, match.getBeginIndex());
		assertEquals(5, match.getEndIndex());

		UsageOptions.setGoal(UsageOptions.Goal.ALL_CLONES);
		assertEquals(0, new DifferenceMatrix(0, 1, tree, 1).getK_AtMatch());
	}

	@Test
	public void anUnrelatedPatternIsNotFound() {
		SuffixTree tree = new SuffixTree(new Key[][] { TEXT, keys("x = 1;", "y = 2;", "z = 3;") });
		assertNull(new DifferenceMatrix(0, 1, tree, 1).getMatchOccurances());
		UsageOptions.setGoal(UsageOptions.Goal.ALL_CLONES);
		// Under ALL_CLONES a miss is reported as -1 rather than null.
		assertEquals(-1, new DifferenceMatrix(0, 1, tree, 1).getK_AtMatch());
	}

	@Test
	public void aCommonExtensionStopsAtTheEndOfARow() {
		Key[] abc = keys("a", "b", "c");
		SuffixTree tree = new SuffixTree(new Key[][] { abc, keys("b", "c"), keys("b", "c", "d"), abc, {} });
		assertEquals(2, tree.findLongestCommonExtension(0, 1, 1, 0).getStringDepth());
		// Row 0 ends after b, c while row 2 goes on to d, so the shorter row's end caps the length
		// at 2.
		assertEquals(2, tree.findLongestCommonExtension(0, 1, 2, 0).getStringDepth());
		// Identical separate rows give 3, the full row, and not a run that continues into the next
		// row.
		assertEquals(3, tree.findLongestCommonExtension(0, 0, 3, 0).getStringDepth());
		assertEquals(3, tree.findLongestCommonExtension(0, 0, 0, 0).getStringDepth());
		// Position 3 is one past the end of row 0; it, a negative position, and any position in
		// the empty row 4 all give null.
		assertNull(tree.findLongestCommonExtension(0, 3, 1, 0));
		assertNull(tree.findLongestCommonExtension(0, 0, 1, -1));
		assertNull(tree.findLongestCommonExtension(0, 0, 4, 0));
	}

	@Test
	public void everyCommonExtensionHasTheLengthOfTheCommonPrefix() {
		Random random = new Random(7);
		Key[][] rows = new Key[6][];
		for (int row = 0; row < rows.length; row++) {
			// Lengths of 5 to 29 over only three key values make repeated runs frequent, and the
			// fixed seed keeps the rows the same on every run.
			rows[row] = new Key[5 + random.nextInt(25)];
			for (int i = 0; i < rows[row].length; i++) {
				rows[row][i] = new Key(random.nextInt(3));
			}
		}
		SuffixTree tree = new SuffixTree(rows);
		for (int r1 = 0; r1 < rows.length; r1++) {
			for (int r2 = 0; r2 < rows.length; r2++) {
				for (int p1 = 0; p1 < rows[r1].length; p1++) {
					for (int p2 = 0; p2 < rows[r2].length; p2++) {
						int common = 0;
						// The expected length is counted by direct comparison, stopping at either
						// row's end, for every pair of positions, including pairs within one row.
						while (p1 + common < rows[r1].length && p2 + common < rows[r2].length
								&& rows[r1][p1 + common].equals(rows[r2][p2 + common])) {
							common++;
						}
						assertEquals(common, tree.findLongestCommonExtension(r1, p1, r2, p2).getStringDepth());
					}
				}
			}
		}
	}
}
