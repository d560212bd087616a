package org.fenrelia.cloman.detector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Logger;

import org.eclipse.jface.preference.IPreferenceStore;
import org.fenrelia.cloman.Activator;
import org.fenrelia.cloman.globals.UsageOptions;

/**
 * Mapping and reversed-mapping of string or other objects. Currently using only String type. Since this is a singleton
 * class, as long as some mappings are stored, a user cannot use this mapping paradigm with another new set of String or
 * other objects between the same or different language types or corpora.
 * 
 */
public final class ContentMapping {

	private static final Logger LOGGER = Logger.getLogger(ContentMapping.class.getName());
	/**
	 * This stores all the fragment/method info
	 */
	private ArrayList<FragmentInfo> allFragmentInfos = new ArrayList<FragmentInfo>();
	private FragmentInfo[] fragmentInfoArray;
	private int methodCounter = 0;
	/**
	 * Mapping of keys to their original text
	 */
	private Map<Key, String> map;
	/**
	 * Set of all Keys encountered from all input files.
	 */
	private Set<Key> allKeys;
	/**
	 * Intended to compare two Key objects efficiently
	 */
	private KeyComparator keyComparator;
	/**
	 * Array of all Keys encountered from all input files. For each input file, there is an array containing all mapped
	 * Keys from that file.
	 */
	private Key[][] allMappedStrings;
	/**
	 * Name of directory containing all the input files.
	 */
	private String directory = null;
	/**
	 * Names of the input files.
	 */
	private String[] fileNames;
	/**
	 * One instance is shared by every caller. Fragment state stays until cleanUp, and key state is
	 * never cleared.
	 */
	private static ContentMapping contentMapping = null;
	
	/**
	 * Private constructor; use {@link #getContentMapping()} to obtain the single instance.
	 */
	private ContentMapping() {
		// The comparator must exist before allKeys is built, because the TreeSet orders and
		// de-duplicates keys with it. The map instead uses the natural ordering of Key.
		keyComparator = new KeyComparator();
		map = new TreeMap<Key, String>();
		allKeys = new TreeSet<Key>(keyComparator);
	}

	/**
	 * Returns the single instance of this class, creating it on first use.
	 * 
	 * @return ContentMapping object that is singleton
	 */
	public static ContentMapping getContentMapping() {
		if (contentMapping == null) {
			contentMapping = new ContentMapping();
		}
		return contentMapping;
	}

	/**
	 * Computes the Rabin fingerprint <tt>Key</tt> for a given text.
	 * 
	 * @param text
	 *            String to be mapped
	 * @return A reference to a Key object for the String
	 */
	private Key obtainKey(String text) {
		return Fingerprinter.getRabinFingerprint(text);
	}

	/**
	 * Can be used to process the fetched source code fragments (i.e., the contents of the files).
	 * 
	 * @param dir
	 *            Directory containing the input files.
	 * @param fileNames
	 *            List of the names of the input files.
	 */
	public void processInputFiles(String dir, String[] fileNames) {
		// Every file gets its own slot by index. Files are read from last to first, but each
		// stores into slot i, so the layout does not depend on reading order.
		allMappedStrings = new Key[fileNames.length][];
		this.directory = dir;
		this.fileNames = fileNames;
		for (int i = fileNames.length - 1; i >= 0; i--) {
			processTextInFile(i);
		}
		System.out.println("Number of distinct lines = " + map.size());
	}

	/**
	 * Processes the input file to read the text line by line, encode text/lines, and then store these.
	 * 
	 * @param fileNameIndex
	 *            the index to indicate the file
	 */
	private void processTextInFile(int fileNameIndex) {
		String fileName = directory + "/" + fileNames[fileNameIndex];
		ArrayList<Key> elementBuffer = new ArrayList<Key>();
		try {
			BufferedReader reader = new BufferedReader(new FileReader(new File(fileName)));
			String line;
			while ((line = reader.readLine()) != null) {
				// skip comment lines and empty lines
				if (line.startsWith("//"))
					continue;
				// Only zero-length lines are skipped. A line of spaces is kept and fingerprinted.
				if (line.length() == 0)
					continue;

				// line encoding depends upon the match unit setting
				IPreferenceStore store = Activator.getDefault().getPreferenceStore();
				// In line mode the untrimmed line is fingerprinted, so indentation changes the
				// key. Other modes only compute word keys; elementBuffer is left empty.
				if (store.getInt("matchUnit") == UsageOptions.UNIT_LINE) {
					Key code = obtainKey(line);
					elementBuffer.add(code);
				} else {
					StringTokenizer tokenizer = new StringTokenizer(line.trim());
					while (tokenizer.hasMoreTokens()) {
						String word = tokenizer.nextToken().trim();
						obtainKey(word);
					}
				}
			} // done
			reader.close();
		} catch (Exception e) {
			// On a read error the keys gathered so far are still stored below, so a file can end
			// up partially mapped.
			e.printStackTrace();
		}
		// An empty or unreadable file gives a zero-length array, not null.
		allMappedStrings[fileNameIndex] = elementBuffer.toArray(new Key[0]);
		elementBuffer = null;
	}

	/**
	 * Rabin-Karp fingerprinting of a given source code text (string).
	 * <p>
	 * This method is for processing fragments on time to support incremental clone detection.
	 * </p>
	 * 
	 * @param source
	 *            the code that will be fingerprinted
	 */
	public void processTextInString(String source, FragmentInfo fragmentInfo) {
		// Incremented before use, so fragment ids start at 1. cleanUp resets it to 0.
		methodCounter++;
		// all information are saved in FragmentInfo
		writeTempFile(methodCounter, source);
		fragmentInfo.setFragmentId(methodCounter);

		// IMPORTANT : fingerprint the code text
		fingerprintFragment(fragmentInfo, source);
		// after this the fragmentInfo contains all the required
		// information including fingerprint of the fragment

		allFragmentInfos.add(fragmentInfo);
		// the sorted array is built again with this fragment
		fragmentInfoArray = null;
	}

	/**
	 * Rabin-Karp fingerprinting of a given source code text (string). Parameter 'source' typically is the source code
	 * (should we better pass a 'FragmentInfo' object instead?)
	 * 
	 * @param source
	 *            source code string
	 */
	public void fingerprintFragment(FragmentInfo fragmentInfo, String source) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		int unit = store.getInt("matchUnit");
		if (unit == UsageOptions.UNIT_LINE) {
			// Splitting on "\n" yields no empty tokens, so blank lines are not counted. For
			// example, "a\n\nb" gives a line count of 2.
			StringTokenizer tokenizer = new StringTokenizer(source.trim(), "\n");
			fragmentInfo.setLineCount(tokenizer.countTokens());
			while (tokenizer.hasMoreTokens()) {
				String line = tokenizer.nextToken();
				Key hashCode = obtainKey(line.trim());
				fragmentInfo.addFingerprint(hashCode);
			}
		} else {
			// With any unit other than lines, the fragment gets no fingerprints and no line count.
			LOGGER.info("Yet to implement");
		}
	}

	/**
	 * Persistent file storing of fragment/method
	 * 
	 * @param methodCounter
	 * @param source
	 */
	private void writeTempFile(int methodCounter, String source) {
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		String tempPath = store.getString("pathPreference");
		// For example, id 3 becomes "<pathPreference>/3.pc". The id is reused after cleanUp, so
		// the file is overwritten.
		String pcFilePath = tempPath + "/" + methodCounter + ".pc";
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(pcFilePath)));
			writer.write(source);
			writer.flush();
			writer.close();
		} catch (Exception e) {
			LOGGER.warning("Exception from ContentMapping#writeTempFile()");
			e.printStackTrace();
		}
	}

	/**
	 * Returns sorted list of fingerprinted sources
	 * 
	 * @return an array containing 2D arrays of Keys (to be used for Suffix Tree)
	 */
	public Key[][] getAllSortedFingerprintedFragmentsWithPatternAtEnd(FragmentInfo patternFragment) {
		// The query works on a copy of the list, which keeps every fragment and no pattern.
		ArrayList<FragmentInfo> fragmentInfos = new ArrayList<FragmentInfo>(allFragmentInfos);
		int indexOfPatternHost = -1;
		for (int i = 0; i < fragmentInfos.size(); i++) {
			// Only the first fragment that subsumes the pattern is taken as its host.
			if (fragmentInfos.get(i).doesSubsume(patternFragment)) {
				LOGGER.fine("finding host of pattern-fragment from the list of all fragments");
				indexOfPatternHost = i;
				break;
			}
		}
		if (indexOfPatternHost >= 0) {
			LOGGER.fine("excluding host of pattern-fragment from the list of all fragments");
			// The host is left out of this query, so the pattern is not reported as a clone of its
			// own enclosing fragment.
			fragmentInfos.remove(indexOfPatternHost);
		}
		fragmentInfos.add(patternFragment);

		Key[][] fingerprints = new Key[fragmentInfos.size()][];
		// The sorted array is built anew for each pattern, and the accessors below read it until
		// the next change. The methods are sorted and the pattern stays last.
		fragmentInfoArray = fragmentInfos.toArray(new FragmentInfo[0]);
		Arrays.sort(fragmentInfoArray, 0, fragmentInfoArray.length - 1, new FragmentInfoComparator());
		int i = 0;
		for (FragmentInfo fragmentInfo : fragmentInfoArray) {
			LOGGER.fine(fragmentInfo.toString());
			fingerprints[i] = fragmentInfo.getFingerprintedSource();
			i++;
		}
		LOGGER.fine("returning " + fingerprints.length + " fingerprinted sources including pattern at the end");
		return fingerprints;
	}

	/**
	 * Returns the fingerprinted sources with the pattern at the end. Also be sure about the order of the sources ! TODO
	 * currently there is not such specialty with the ordering
	 * 
	 * @return an array containing 2D arrays of Keys (to be used for Suffix Tree)
	 */
	public Key[][] getAllFingerprintedFragmentsWithPatternAtEnd(FragmentInfo patternFragment) {
		// The result is one longer than the list and keeps list order. The list itself is not
		// changed.
		Key[][] fingerprints = new Key[allFragmentInfos.size() + 1][];
		int i = 0;
		for (FragmentInfo fragmentInfo : allFragmentInfos) {
			fingerprints[i] = fragmentInfo.getFingerprintedSource();
			i++;
		}
		fingerprints[i] = patternFragment.getFingerprintedSource();
		LOGGER.fine("returning " + fingerprints.length + " fingerprinted sources including pattern at the end");
		return fingerprints;
	}

	/**
	 * Returns sorted list of fingerprinted sources
	 * 
	 * @return an array containing 2D arrays of Keys (to be used for Suffix Tree)
	 */
	public Key[][] getAllFingerprintedFragmentsSorted() {
		Key[][] fingerprints = new Key[allFragmentInfos.size()][];
		int i = 0;
		// Shares the same cached sorted array as the other accessors, so indices returned here
		// match getFragmentAt.
		if (fragmentInfoArray == null) {
			fragmentInfoArray = allFragmentInfos.toArray(new FragmentInfo[0]);
			Arrays.sort(fragmentInfoArray, new FragmentInfoComparator());
		}
		for (FragmentInfo fragmentInfo : fragmentInfoArray) {
			fingerprints[i] = fragmentInfo.getFingerprintedSource();
			i++;
		}
		return fingerprints;
	}

	public FragmentInfo[] getAllFragmentInfos() {
		if (fragmentInfoArray == null) {
			LOGGER.warning("fragmentInfoArray is NULL (which should not be)! re-sorting and re-creating");
			fragmentInfoArray = allFragmentInfos.toArray(new FragmentInfo[0]);
			Arrays.sort(fragmentInfoArray, new FragmentInfoComparator());
		}
		return fragmentInfoArray;
	}

	public void printAllFragmentsInfo() {
		if (fragmentInfoArray == null) {
			LOGGER.warning("fragmentInfoArray is NULL (which should not be)! re-sorting and re-creating");
			fragmentInfoArray = allFragmentInfos.toArray(new FragmentInfo[0]);
			Arrays.sort(fragmentInfoArray, new FragmentInfoComparator());
		}
		LOGGER.fine("size of fragmentInfoArray = " + fragmentInfoArray.length);
		for (FragmentInfo frag : fragmentInfoArray) {
			LOGGER.fine(frag.toString());
		}
	}

	/**
	 * Clears only the fragment state. The key map, allKeys and the per-file arrays survive.
	 */
	public void cleanUp() {
		this.allFragmentInfos.clear();
		this.methodCounter = 0;
		this.fragmentInfoArray = null;
	}

	/**
	 * Currently does nothing.
	 */
	public void removeAllStrings() {
	}

	/**
	 * Displays the mapped Strings for each file. The best way to use this method is after processing the files.
	 */
	public void showMappedContent() {
		// Requires processInputFiles to have run; otherwise fileNames is null.
		for (int i = 0; i < fileNames.length; i++) {
			System.out.println("File: " + directory + '/' + fileNames[i]);
			Key[] mapped = allMappedStrings[i];
			for (int j = 0; j < mapped.length; j++) {
				System.out.println("key = " + mapped[j] + " mapped to:" + mapped[j].getText());
			}
			System.out.println();
		}
	}

	/**
	 * Displays the original Strings mapped for the files. The best way to use this method is after processing the
	 * files.
	 */
	public void showKeyMapping() {
		for (Key key : allKeys) {
			System.out.println("key = " + key + " mapped to:" + key.getText());
		}
	}

	/**
	 * Shows the given file with original content.
	 * 
	 * @param fileNumber
	 *            The file number to show in the original form.
	 */
	public void showOriginalContent(int fileNumber) {
		// fileNumber is the index into the fileNames array given to processInputFiles.
		Key[] mapped = allMappedStrings[fileNumber];
		for (int i = 0; i < mapped.length; i++) {
			Key key = mapped[i];
			System.out.print("key =" + key);
			String word = map.get(key);
			System.out.println("--> " + word);
		}
	}

	/**
	 * Returns a pointer to the array holding all files with the mapped Strings contained in it.
	 * 
	 * @return Key[][]
	 */
	public Key[][] getAllMappedStrings() {
		return allMappedStrings;
	}

	/**
	 * Returns the name of a file as a <tt>String</tt>.
	 * 
	 * @param strNum
	 *            Index Number of the String/file
	 * @return Name of the String/file
	 */
	public String getFileName(int strNum) {
		if (fragmentInfoArray == null) {
			// lazy initialize
			fragmentInfoArray = allFragmentInfos.toArray(new FragmentInfo[0]);
			Arrays.sort(fragmentInfoArray, new FragmentInfoComparator());
		}
		// strNum is 1-based, so strNum 1 reads element 0.
		return fragmentInfoArray[strNum - 1].getFilePath().lastSegment();
	}

	/**
	 * Unlike getFileName, index is 0-based.
	 */
	public FragmentInfo getFragmentAt(int index) {
		if (fragmentInfoArray == null) {
			fragmentInfoArray = allFragmentInfos.toArray(new FragmentInfo[0]);
			Arrays.sort(fragmentInfoArray, new FragmentInfoComparator());
		}
		return fragmentInfoArray[index];
	}

	/**
	 * Prints the names of all the files on the standard output.
	 */
	public void showFileNames() {
		for (int i = 0; i < fileNames.length; i++) {
			System.out.println(fileNames[i]);
		}
	}

}
