/*
 * Checks the shared content mapping, where methods are registered with processTextInString and
 * patterns with fingerprintFragment. A pattern query returns every method except the one in the
 * pattern's file, plus the pattern, and the fragment infos then list those methods with the
 * pattern last. Methods added later are kept, and the sorted fragments come longest first.
 */
package org.fenrelia.cloman.detector;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;

import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The methods that the content mapping hands to the detection jobs, longest first, and for a
 * pattern query without the method that holds the pattern, the pattern last.
 */
public class ContentMappingTest {

	/**
	 * The mapping is one shared instance, so cleaning up after each test and at its start keeps
	 * earlier fragments out.
	 */
	private final ContentMapping mapping = ContentMapping.getContentMapping();

	@AfterEach
	public void cleanUp() {
		mapping.cleanUp();
	}

	private FragmentInfo method(String file, String source) {
		FragmentInfo method = new FragmentInfo(new Path(file), 0, 100);
		mapping.processTextInString(source, method);
		return method;
	}

	private FragmentInfo pattern(String file, String source) {
		FragmentInfo pattern = new FragmentInfo(0, new Path(file), 10, 5);
		mapping.fingerprintFragment(pattern, source);
		return pattern;
	}

	@Test
	public void eachQueryHoldsEveryOtherMethodAndItsOwnPatternAndLaterMethodsAreKept() {
		mapping.cleanUp();
		FragmentInfo a = method("/p/A.java", "a\nb\nc");
		FragmentInfo b = method("/p/B.java", "d\ne");
		FragmentInfo inA = pattern("/p/A.java", "b");
		assertEquals(2, mapping.getAllSortedFingerprintedFragmentsWithPatternAtEnd(inA).length);
		assertEquals(Arrays.asList(b, inA), Arrays.asList(mapping.getAllFragmentInfos()));

		FragmentInfo inB = pattern("/p/B.java", "e");
		assertEquals(2, mapping.getAllSortedFingerprintedFragmentsWithPatternAtEnd(inB).length);
		assertEquals(Arrays.asList(a, inB), Arrays.asList(mapping.getAllFragmentInfos()));

		FragmentInfo c = method("/p/C.java", "f");
		// Three, two and one keys for a, b and c: fragments come out longest first, and the
		// patterns queried before are no longer among them.
		assertEquals(Arrays.asList(3, 2, 1), Arrays.asList(mapping.getAllFingerprintedFragmentsSorted()).stream()
				.map(keys -> keys.length).toList());
		assertEquals(Arrays.asList(a, b, c), Arrays.asList(mapping.getAllFragmentInfos()));
	}
}
