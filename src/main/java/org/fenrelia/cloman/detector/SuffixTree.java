package org.fenrelia.cloman.detector;

import java.util.HashMap;

/**
 * A generalized suffix tree over all the rows of a <tt>Key[][]</tt>, one row a fragment. Each row
 * ends in its own terminator, so no common extension runs past the end of a row. A row's
 * suffixes are inserted one by one, so building takes at most the sum of each row's length
 * squared, and each suffix ends at its own leaf.
 */
public final class SuffixTree {

	private final Key[][] texts;
	private final int[][] values;
	private final Node root = new Node(null, -1, 0, 0, 0);
	/**
	 * leaves[row][position] is the leaf of the suffix of that row starting at that position.
	 */
	private final Node[][] leaves;

	public SuffixTree(Key[][] texts) {
		this.texts = texts;
		values = new int[texts.length][];
		leaves = new Node[texts.length][];
		root.children = new HashMap<Long, Node>();
		for (int row = 0; row < texts.length; row++) {
			values[row] = new int[texts[row].length];
			for (int i = 0; i < texts[row].length; i++) {
				values[row][i] = texts[row][i].getValue();
			}
			leaves[row] = new Node[texts[row].length];
			for (int position = 0; position < texts[row].length; position++) {
				leaves[row][position] = insertSuffix(row, position);
			}
		}
	}

	/**
	 * The symbol at a position of a row: its key's value, or past the last key the row's own
	 * terminator, which lies below every int.
	 */
	private long symbol(int row, int position) {
		return position < values[row].length ? values[row][position] : Long.MIN_VALUE + row;
	}

	private Node insertSuffix(int row, int position) {
		Node node = root;
		int i = position;
		while (true) {
			long first = symbol(row, i);
			Node child = node.children.get(first);
			if (child == null) {
				return addLeaf(node, row, i);
			}
			int edgeLength = child.edgeEnd - child.edgeStart;
			int matched = 1;
			while (matched < edgeLength && symbol(child.row, child.edgeStart + matched) == symbol(row, i + matched)) {
				matched++;
			}
			if (matched == edgeLength) {
				node = child;
				i += edgeLength;
				continue;
			}
			// split the edge where the suffix leaves it
			Node middle = new Node(node, child.row, child.edgeStart, child.edgeStart + matched, node.depth + matched);
			middle.children = new HashMap<Long, Node>();
			node.children.put(first, middle);
			child.parent = middle;
			child.edgeStart += matched;
			middle.children.put(symbol(child.row, child.edgeStart), child);
			return addLeaf(middle, row, i + matched);
		}
	}

	private Node addLeaf(Node node, int row, int position) {
		int end = values[row].length + 1;
		Node leaf = new Node(node, row, position, end, node.depth + end - position);
		node.children.put(symbol(row, position), leaf);
		return leaf;
	}

	/**
	 * Returns row i as given.
	 */
	public Key[] getText(int i) {
		return texts[i];
	}

	/**
	 * Finds the node where the paths of the suffixes row1[position1..] and row2[position2..]
	 * part, their lowest common ancestor, whose string depth is the length of the longest common
	 * prefix of the two suffixes.
	 * 
	 * @return that node, or null when a position lies outside its row
	 */
	public Node findLongestCommonExtension(int row1, int position1, int row2, int position2) {
		if (position1 < 0 || position1 >= values[row1].length || position2 < 0 || position2 >= values[row2].length) {
			return null;
		}
		Node a = leaves[row1][position1];
		Node b = leaves[row2][position2];
		// the deeper node is never an ancestor of the other, so it can move up
		while (a != b) {
			if (a.depth >= b.depth) {
				a = a.parent;
			} else {
				b = b.parent;
			}
		}
		return a;
	}
}
