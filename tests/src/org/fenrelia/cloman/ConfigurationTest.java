/*
 * Runs the Configuration command through Workbench.execute with no menu selection, then checks two
 * effects: a message dialog showed a not-yet-available notice, and the active page now holds the
 * workbench's browser view.
 */
package org.fenrelia.cloman;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.eclipse.ui.IViewReference;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The Configuration command of the Cloman menu.
 */
public class ConfigurationTest {

	@Test
	public void theCommandInformsThenOpensTheBrowserView() throws Exception {
		List<String> dialogs = Workbench.execute("cloman.commands.configuration", null);
		// By now the dialog has been closed by execute's timer, and only its recorded label text
		// is left to check.
		assertTrue(dialogs.contains("This feature is yet to be available"), dialogs.toString());
		IViewReference[] views = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getViewReferences();
		assertTrue(Arrays.stream(views).anyMatch(view -> view.getId().equals("org.eclipse.ui.browser.view")),
				Arrays.toString(views));
	}
}
