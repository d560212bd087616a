package org.fenrelia.cloman.views;

import java.util.ArrayList;
import java.util.List;

/**
 * A named node holding its children in order: a clone group, or the root of what the view
 * shows. A child added gets this node as its parent.
 */
public class CloneGroupTreeNode implements TreeNodable {

	private String name;
	private TreeNodable parent = null;
	private final List<TreeNodable> children = new ArrayList<TreeNodable>();

	public CloneGroupTreeNode(String name) {
		this.name = name;
	}

	/**
	 * Makes the root whose children are the given nodes.
	 */
	public CloneGroupTreeNode(List<? extends TreeNodable> children) {
		this("");
		for (TreeNodable child : children) {
			addChild(child);
		}
	}

	public void addChild(TreeNodable child) {
		children.add(child);
		child.setParent(this);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}

	public List<TreeNodable> getChildren() {
		return children;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public TreeNodable getParent() {
		return parent;
	}

	public void setParent(TreeNodable node) {
		parent = node;
	}
}
