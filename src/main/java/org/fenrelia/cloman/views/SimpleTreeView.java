package org.fenrelia.cloman.views;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * The Cloman view: shows the children of the root it is given as the top level of a tree, each
 * clone group's members under it, every label from {@link TreeNodable#getName()}.
 */
public class SimpleTreeView extends ViewPart {

	public static final String ID = "cloman.views.SimpleTreeView";

	TreeViewer viewer;

	/**
	 * Returns the open view, null while it is not open.
	 */
	public static SimpleTreeView getView() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null) {
			return null;
		}
		return (SimpleTreeView) window.getActivePage().findView(ID);
	}

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ITreeContentProvider() {
			public Object[] getElements(Object input) {
				return getChildren(input);
			}

			public Object[] getChildren(Object element) {
				if (element instanceof CloneGroupTreeNode) {
					return ((CloneGroupTreeNode) element).getChildren().toArray();
				}
				return new Object[0];
			}

			public Object getParent(Object element) {
				return ((TreeNodable) element).getParent();
			}

			public boolean hasChildren(Object element) {
				return element instanceof CloneGroupTreeNode && ((CloneGroupTreeNode) element).hasChildren();
			}
		});
		viewer.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return ((TreeNodable) element).getName();
			}
		});
	}

	/**
	 * Shows the given root's children.
	 */
	public void setData(CloneGroupTreeNode root) {
		viewer.setInput(root);
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
