package org.fenrelia.cloman.detector;

import java.util.Map;

/**
 * A node of the {@link SuffixTree}. The edge from its parent is the run [edgeStart, edgeEnd) of
 * one row; a leaf's edge ends with the terminator of its row.
 */
public final class Node {

	Node parent;
	final int row;
	int edgeStart;
	final int edgeEnd;
	/**
	 * The number of symbols on the path from the root, a leaf's terminator included.
	 */
	final int depth;
	/**
	 * Children by their edge's first symbol; null for a leaf.
	 */
	Map<Long, Node> children;

	Node(Node parent, int row, int edgeStart, int edgeEnd, int depth) {
		this.parent = parent;
		this.row = row;
		this.edgeStart = edgeStart;
		this.edgeEnd = edgeEnd;
		this.depth = depth;
	}

	/**
	 * Returns the number of keys on the path from the root to this node.
	 */
	public int getStringDepth() {
		return children == null ? depth - 1 : depth;
	}
}
