package org.fenrelia.cloman.detector;

/**
 * A common run between two rows: where it starts in each and its length (span). Pairs are ordered
 * by span.
 */
public final class SnippetPair implements Comparable<SnippetPair> {

	private final int start1;
	private final int start2;
	private final int span;

	public SnippetPair(int start1, int start2, int span) {
		this.start1 = start1;
		this.start2 = start2;
		this.span = span;
	}

	public int getSpan() {
		return span;
	}

	/**
	 * True when the two runs overlap in either row.
	 */
	public boolean doesOverlap(SnippetPair other) {
		return overlap(start1, other.start1, other.span) || overlap(start2, other.start2, other.span);
	}

	private boolean overlap(int start, int otherStart, int otherSpan) {
		return start < otherStart + otherSpan && otherStart < start + span;
	}

	public int compareTo(SnippetPair other) {
		return Integer.compare(span, other.span);
	}

	public String toString() {
		return "[" + start1 + ", " + start2 + "] span " + span + "\n";
	}
}
