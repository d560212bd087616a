package org.fenrelia.cloman.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.TreeItem;

/**
 * Reads what the Cloman view shows.
 */
public final class Shown {

	/**
	 * The labels of the view's top level, each followed by its members' labels, indented.
	 */
	public static List<String> labels() {
		SimpleTreeView view = SimpleTreeView.getView();
		view.viewer.expandAll();
		List<String> labels = new ArrayList<String>();
		for (TreeItem item : view.viewer.getTree().getItems()) {
			labels.add(item.getText());
			for (TreeItem member : item.getItems()) {
				labels.add("  " + member.getText());
			}
		}
		return labels;
	}
}
