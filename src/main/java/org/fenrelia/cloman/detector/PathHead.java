package org.fenrelia.cloman.detector;

/**
 * The head of a path in the {@link DifferenceMatrix}: the text column it reached on its diagonal,
 * the head it came from and the transition (-1, 0 or 1) that led from there to here.
 */
public final class PathHead {

	private final int column;
	private int diagonal;
	private PathHead parent = null;
	private int transition = 0;

	public PathHead(int column) {
		this.column = column;
	}

	public int getColumn() {
		return column;
	}

	public void setDiagonal(int diagonal) {
		this.diagonal = diagonal;
	}

	/**
	 * Returns the pattern position on the given diagonal: column - diagonal.
	 */
	public int getRow(int diagonal) {
		return column - diagonal;
	}

	public PathHead getParent() {
		return parent;
	}

	public void setParent(PathHead parent) {
		this.parent = parent;
	}

	public int getTransition() {
		return transition;
	}

	public void setTransition(int transition) {
		this.transition = transition;
	}

	public PathHead clone() {
		PathHead copy = new PathHead(column);
		copy.diagonal = diagonal;
		copy.parent = parent;
		copy.transition = transition;
		return copy;
	}
}
