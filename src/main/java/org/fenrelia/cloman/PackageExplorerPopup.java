/*
 * Runs clone detection for each Java element picked in a package explorer popup menu. For each
 * element, the shared content mapping is cleared, the model visitor fills it, and the goal is set
 * to all clones. The sorted fingerprints then go to a new DetectionOffice, and the groups it
 * returns are put under one tree root that is handed to the clone tree view. Selections that are
 * not Java elements are only reported on the console.
 */
package org.fenrelia.cloman;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;
import org.fenrelia.cloman.detector.ContentMapping;
import org.fenrelia.cloman.detector.DetectionOffice;
import org.fenrelia.cloman.detector.Key;
import org.fenrelia.cloman.globals.UsageOptions;
import org.fenrelia.cloman.views.CloneGroupTreeNode;
import org.fenrelia.cloman.views.SimpleTreeView;
import org.fenrelia.cloman.views.TreeNodable;

/**
 * Handler for the package explorer popup menu: visits the selected
 * Java elements, detects all clones and shows them in the clone tree view.
 *
 */
public class PackageExplorerPopup extends AbstractHandler {
	/**
	 * Created once in the constructor and reused for every selected element and every run of
	 * execute.
	 */
	private JavaModelVisitor modelVisitor;
	
	public PackageExplorerPopup() {
		modelVisitor = new JavaModelVisitor();
	}
	
	public Object execute(ExecutionEvent event) throws ExecutionException {
		
		IStructuredSelection selections = (IStructuredSelection) HandlerUtil.getActiveMenuSelection(event);
		Iterator iter = selections.iterator();
		while(iter.hasNext()) {
			Object aChoice = iter.next();
			if(aChoice instanceof IJavaElement) {
				// Detection runs once for each selected Java element, right after that element is
				// visited into a cleared content mapping.
				ContentMapping.getContentMapping().cleanUp();
				modelVisitor.visit((IJavaElement)aChoice);
				UsageOptions.setGoal(UsageOptions.Goal.ALL_CLONES);	
				Key[][] fingerprints = ContentMapping.getContentMapping().getAllFingerprintedFragmentsSorted();
				DetectionOffice detectionOffice = new DetectionOffice();
				ArrayList<TreeNodable> groups =  detectionOffice.detectAllClones(fingerprints);
								
				try {
					System.out.println("\n" + groups.size() + " clone-group(s) found");
					CloneGroupTreeNode root = new CloneGroupTreeNode(groups);
					
					// The view is opened by its id before getView is asked for it; if getView
					// still returns null, the groups are not shown. Each element's groups are
					// passed to the view in turn.
					PlatformUI.getWorkbench( ).getActiveWorkbenchWindow( ).getActivePage( ).showView( "cloman.views.SimpleTreeView" );
					SimpleTreeView view = SimpleTreeView.getView();
					if(view != null) view.setData(root);
				
				} catch (Exception e) {
					// Any exception while building the tree or showing the view is printed, and
					// the loop goes on to the next element.
					System.out.println("Exception at searchCloneOfPattern");
					e.printStackTrace();
				}
				
				System.out.println("Clone detection complete");
			} else {
				System.out.println("unknown object");
			}
		}	
		// Results reach the user only through the view and the console.
		return null;
	}

}
