package org.fenrelia.cloman.detector;

/**
 * One symbol of a fingerprinted fragment, normally one formatted line: the Rabin fingerprint and
 * the text it was made from. Keys are ordered by their value, and keys of equal value match.
 */
public final class Key implements Comparable<Key> {

	private final int value;
	private String text;

	public Key(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int compareTo(Key other) {
		return Integer.compare(value, other.value);
	}

	public boolean equals(Object obj) {
		return obj instanceof Key && ((Key) obj).value == value;
	}

	public int hashCode() {
		return value;
	}
}
