/*
 * Command handler that tells the user the configuration feature is not yet available and points to
 * the preference page instead. It then opens a fixed web page in a browser shown inside the
 * workbench. Browser and URL failures are logged and printed rather than rethrown, so execute
 * returns null in every case.
 */
package org.fenrelia.cloman;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Logger;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.handlers.HandlerUtil;

public class Configuration extends AbstractHandler {

	private static final Logger LOGGER = Logger.getLogger(Configuration.class.getName());

	public Object execute(ExecutionEvent event) throws ExecutionException {
		// The information dialog is modal, so the browser below opens only after the user
		// dismisses it.
		MessageDialog.openInformation(HandlerUtil.getActiveShell(event), "Information",
				"This feature is yet to be available");
		LOGGER.info("Yet to implement Cloman Configuration, use Eclipse's Preference Page instead");

		// test
		htmlViewTest();
		return null;
	}

	// for testing an internal browser - Viewer
	private void htmlViewTest() {
		String location = "http://www.sample-university.example/~ssample";
		try {
			
			// AS_VIEW places the browser in a workbench view rather than an editor or external
			// window.
			IWebBrowser internalBrowser = PlatformUI.getWorkbench().getBrowserSupport()
					.createBrowser(IWorkbenchBrowserSupport.AS_VIEW,
							"browserId", "Sam Sample's Homepage", "Web Browser");
			// new URL throws MalformedURLException if the location cannot be parsed, and opening
			// can throw PartInitException.
			internalBrowser.openURL(new URL(location));
			
		} catch (PartInitException e) {
			LOGGER.severe("Exception while creating browser");
			e.printStackTrace();
		} catch (MalformedURLException e) {
			LOGGER.severe("Exception while opening URL in browser");
			e.printStackTrace();
		}
	}

}
