package org.fenrelia.cloman.detector;

/**
 * A begin and an end index; two pairs with the same begin and end are equal.
 */
public final class IndexPair {

	private final int begin;
	private final int end;

	public IndexPair(int begin, int end) {
		this.begin = begin;
		this.end = end;
	}

	public boolean equals(Object obj) {
		return obj instanceof IndexPair && ((IndexPair) obj).begin == begin && ((IndexPair) obj).end == end;
	}

	public int hashCode() {
		return 31 * begin + end;
	}
}
