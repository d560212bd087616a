package org.fenrelia.cloman.views;

/**
 * A node of the clone tree shown in {@link SimpleTreeView}: a clone group or one match.
 */
public interface TreeNodable {

	public String getName();

	public TreeNodable getParent();

	public void setName(String name);

	public void setParent(TreeNodable node);
}
