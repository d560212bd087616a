/*
 * Test helper that drives the workbench from the UI thread. createProject builds a fresh Java
 * project with one source folder holding the given files. execute runs a command through the
 * handler service as a menu would. While the command runs, a display timer polls every 100 ms for
 * visible message dialogs, records their label texts and closes them, so modal dialogs never block
 * the test. execute must be called on the display thread, because it relies on Display.getCurrent.
 */
package org.fenrelia.cloman;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IClasspathEntry;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * What the job tests do in the workbench: make a Java project, run a command through its
 * registration, answer the dialogs it opens.
 */
public final class Workbench {

	/**
	 * Makes a Java project whose source folder src holds the given files, given as name, source,
	 * name, source...
	 */
	public static IJavaProject createProject(String name, String... namesAndSources) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (project.exists()) {
			// Deleting an old project of the same name, content included, lets tests that reuse a
			// name start from just the given files.
			project.delete(true, true, null);
		}
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { JavaCore.NATURE_ID });
		project.setDescription(description, null);
		IFolder src = project.getFolder("src");
		src.create(true, true, null);
		IJavaProject javaProject = JavaCore.create(project);
		// The raw classpath holds only src, with output going to bin.
		javaProject.setRawClasspath(new IClasspathEntry[] { JavaCore.newSourceEntry(src.getFullPath()) },
				project.getFullPath().append("bin"), null);
		// Names sit at even indices with each source right after its name, written as UTF-8.
		for (int i = 0; i < namesAndSources.length; i += 2) {
			src.getFile(namesAndSources[i]).create(
					new ByteArrayInputStream(namesAndSources[i + 1].getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return javaProject;
	}

	/**
	 * Runs the command as its menu does, with the given menu selection (or none), closing every
	 * message dialog it opens; returns the texts that those dialogs showed.
	 */
	public static List<String> execute(String commandId, ISelection menuSelection) throws Exception {
		Display display = Display.getCurrent();
		List<String> texts = new ArrayList<String>();
		// An array lets the anonymous timer see a flag set after it was created, since captured
		// locals must be effectively final.
		boolean[] done = { false };
		display.timerExec(100, new Runnable() {
			public void run() {
				if (done[0]) {
					return;
				}
				for (Shell shell : display.getShells()) {
					// Only shells whose data is a MessageDialog are answered; other windows stay
					// open.
					if (shell.getData() instanceof MessageDialog && shell.isVisible()) {
						collectLabels(shell, texts);
						// The timer fires from the dialog's own event loop on the same display, so
						// closing the shell here lets the command continue.
						shell.close();
					}
				}
				// Rescheduling itself keeps polling every 100 ms until done is set.
				display.timerExec(100, this);
			}
		});
		try {
			IHandlerService handlers = PlatformUI.getWorkbench().getService(IHandlerService.class);
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			IEvaluationContext context = handlers.createContextSnapshot(false);
			if (menuSelection != null) {
				context.addVariable(ISources.ACTIVE_MENU_SELECTION_NAME, menuSelection);
			}
			handlers.executeCommandInContext(new ParameterizedCommand(commands.getCommand(commandId), null), null,
					context);
		} finally {
			// Set in finally so the timer stops even when the command throws; one tick that is
			// already scheduled still runs and returns at once.
			done[0] = true;
		}
		return texts;
	}

	/**
	 * Walks the dialog's widget tree depth first, so labels nested inside composites are found and
	 * texts come in child order.
	 */
	private static void collectLabels(Composite composite, List<String> texts) {
		for (Control control : composite.getChildren()) {
			if (control instanceof Label) {
				texts.add(((Label) control).getText());
			} else if (control instanceof Composite) {
				collectLabels((Composite) control, texts);
			}
		}
	}
}
