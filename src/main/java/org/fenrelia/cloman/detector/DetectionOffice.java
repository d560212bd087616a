package org.fenrelia.cloman.detector;

import java.util.ArrayList;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.fenrelia.cloman.Activator;
import org.fenrelia.cloman.globals.UsageOptions;
import org.fenrelia.cloman.views.CloneGroupTreeNode;
import org.fenrelia.cloman.views.TreeNodable;

/**
 * It provides the API that acts as a detection engine to detect clones.
 * 
 */
public class DetectionOffice {

	private static final Logger LOGGER = Logger.getLogger(DetectionOffice.class.getName());

	/**
	 * it is designed as a tool for processing the inputted Strings and subsequent analysis to detect clones.
	 */
	public DetectionOffice() {
	}

	/**
	 * Responsible for detecting clones of only one given pattern fragment (e.g. a method) from a large number of host
	 * fragments of inputStrings. In fact, as the inputStrings is an array of inputStrings, can be used for clone
	 * detection across multiple files. The last index of the array is considered as the pattern fragment, which will
	 * not be used as a host fragment.
	 * 
	 * @param inputStrings
	 *            the array of inputStrings that contains the pattern at the last index, and all others will be host
	 *            inputStrings.
	 */
	public ArrayList<MatchOccurance> detectClonesOfPattern(Key[][] inputStrings) {
		ArrayList<MatchOccurance> allMatches = new ArrayList<MatchOccurance>();

		LOGGER.fine("number of fragments to analyze = " + inputStrings.length);
		SuffixTree suffixTree = new SuffixTree(inputStrings);
		// Creating SuffixTree
		if (suffixTree == null) {
			LOGGER.severe("Suffix Tree construction failed.. !");
			return null;
		}
		if (UsageOptions.getGoal() == UsageOptions.Goal.CLONES_OF_PATTERN) {
			// inputStrings must be non-empty. The last entry is the pattern and is never used as a
			// host.
			int indexOfPattern = inputStrings.length - 1;
			int patternLength = inputStrings[indexOfPattern].length;
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			// Divides by 100.0 so the percentage is not truncated. For example, 20% of a 13-key
			// pattern is 2.6, which rounds up to k = 3.
			double threshold = store.getInt("similarityThreshold") / 100.0;
			int k = (int) Math.ceil(patternLength * threshold);
			for (int indexOfText = 0; indexOfText < inputStrings.length - 1; indexOfText++) {
				int textLength = inputStrings[indexOfText].length;
				// Returns at the first host that is too short, so later hosts are not examined.
				// For example, pattern 10, k 2 and text 7 stop here because 10 > 9.
				if (patternLength > textLength + k) {
					LOGGER.fine("No need to further search, as pattern (patternLength=" + patternLength + ")"
							+ " is much larger than text (textLength=" + textLength + ") plus k (k=" + k + ")");
					return allMatches;
				}
				// create the difference matrix for the current host method fragement
				DifferenceMatrix dm = new DifferenceMatrix(indexOfText, indexOfPattern, suffixTree, k);
				dm.displayMatches();
				ArrayList<MatchOccurance> matches = dm.getMatchOccurances();
				// A host with no matches may yield null, which is skipped.
				if (matches != null) {
					allMatches.addAll(matches);
				}
			}
		} // more to do
		else {
			LOGGER.info("Yet to implement");
		}
		return allMatches;
	}

	public ArrayList<TreeNodable> detectAllClones(Key[][] inputStrings) {
		ArrayList<TreeNodable> cloneGroups = new ArrayList<TreeNodable>();
		SuffixTree suffixTree = new SuffixTree(inputStrings); // Creating SuffixTree
		if (suffixTree == null) {
			System.err.println("Suffix Tree construction failed.. !");
			return null;
		}
		// run detection
		if (UsageOptions.getGoal() == UsageOptions.Goal.ALL_CLONES) {
			// Assumes inputStrings follows the same order and length as this sorted array, because
			// both are indexed by the same position.
			FragmentInfo[] fragmentInfoArray = ContentMapping.getContentMapping().getAllFragmentInfos();
			int groupCount = 0;
			for (int indexOfText = 0; indexOfText < inputStrings.length - 1; indexOfText++) {
				// A group number of -1 means the fragment is not yet in any group.
				if (fragmentInfoArray[indexOfText].getGroupNo() == -1) {
					CloneGroupTreeNode aGroup = new CloneGroupTreeNode("");
					for (int indexOfPattern = indexOfText + 1; indexOfPattern < inputStrings.length; indexOfPattern++) {
						int patternLength = inputStrings[indexOfPattern].length;
						int textLength = inputStrings[indexOfText].length;
						IPreferenceStore store = Activator.getDefault().getPreferenceStore();
						double threshold = store.getInt("similarityThreshold") / 100.0;
						// k is recomputed from each pattern's own length.
						int k = (int) Math.ceil(patternLength * threshold);
						// Uses break, not continue, so later candidates for this text are not
						// compared.
						if (textLength > patternLength + k) {
							System.out.println("skipping due to value of k");
							break;
						}
						if (fragmentInfoArray[indexOfPattern].getGroupNo() != -1) {
							System.out.println("skipping due to already assigned pattern");
							continue;
						}
						// create the difference matrix for the current host method fragement
						DifferenceMatrix dm = new DifferenceMatrix(indexOfText, indexOfPattern, suffixTree, k);
						if (dm.getK_AtMatch() > -1) {
							// assign the pattern to the group that is about to be created
							fragmentInfoArray[indexOfPattern].setGroupNo(groupCount + 1);
							MatchOccurance aMatch = new MatchOccurance();
							aMatch.setBeginIndex(0);
							aMatch.setEndIndex(fragmentInfoArray[indexOfPattern].getMethodLength());
							aMatch.setMatchDiff(dm.getK_AtMatch());
							aMatch.setHostStringIndex(indexOfPattern);
							aGroup.addChild(aMatch);
						}
					} // inner for ends here
					// The text fragment joins a group only if something matched it. It is added
					// last, with a difference of 0.
					if (aGroup.hasChildren()) {
						groupCount++;
						fragmentInfoArray[indexOfText].setGroupNo(groupCount);
						MatchOccurance aMatch = new MatchOccurance();
						aMatch.setBeginIndex(0);
						aMatch.setEndIndex(fragmentInfoArray[indexOfText].getMethodLength());
						aMatch.setMatchDiff(0);
						aMatch.setHostStringIndex(indexOfText);
						aGroup.addChild(aMatch);
						// Group names are 1-based, e.g. "group-1".
						aGroup.setName("group-" + groupCount);
						cloneGroups.add(aGroup);
					}
				} else {
					System.out.println("skipping due to already assigned text");
				}
			}

		} // more to do
		else {
			System.out.println("Yet to implement");
		}
		return cloneGroups;
	}

	@SuppressWarnings("unused")
	private void printAllMatches(ArrayList<MatchOccurance> allMatches) {
		System.out.println("\nTotal " + allMatches.size() + " match(es) found:");
		for (MatchOccurance aMatch : allMatches) {
			System.out.println(aMatch.toString());
		}
	}

}
