/*
 * Two static helpers share only the logger. One prints a two-dimensional array of keys to standard
 * output. The other resolves a character offset in a workspace file to a zero-based line. It does
 * this by opening the file in the workbench's default editor and querying that editor's document.
 */
package org.fenrelia.cloman.detector;

import java.util.logging.Logger;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.internal.ui.javaeditor.CompilationUnitEditor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;

/**
 * Various utility operations
 */
public class Utility
{
    private static final Logger LOGGER = Logger.getLogger(Utility.class.getName());
    
    
    /**
     * Prints the text of every key, grouped by fragment.
     */
    public static void printArrayOfKeys(Key[][] keys)
    {	
    	// Each outer row is one fragment, printed under a header numbered from 0, followed by the
    	// text of each of its keys in order.
    	for (int i=0; i<keys.length; i++)
    	{
    		System.out.println("--------- fragment_"+i+":");
    		for (int j=0; j<keys[i].length; j++)
    		{
    			System.out.println(keys[i][j].getText());
    		}
    	}
    }
    
    
    /**
     * Opens the file in its default editor and returns the line containing
     * the given character offset, or 0 if it cannot be determined.
     */
    public static int lineNumAtCharOffSet(IPath filePath, int charOffset)
    {
    	// Stays 0 when the path is relative or an exception is caught, so those cases give the
    	// same result as an offset on the first line.
    	int lineNum = 0;
    	// Relies on an active workbench window and page being available.
    	IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
    	IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(filePath);
    	
    	IEditorDescriptor desc = PlatformUI.getWorkbench().
                getEditorRegistry().getDefaultEditor(file.getName());
    	
    	// A relative path skips the editor entirely and is only logged.
    	if (filePath.isAbsolute())
    	{
    		try
			{
				IEditorPart editorPart = page.openEditor(new FileEditorInput(file), 
						desc.getId());				
				// The cast assumes the default editor is a Java compilation unit editor; any other
				// editor type raises an uncaught ClassCastException here.
				CompilationUnitEditor editor = ((CompilationUnitEditor) editorPart);
				IDocumentProvider docProvider = editor.getDocumentProvider();
				IEditorInput editorInput = editorPart.getEditorInput();
				IDocument document = docProvider.getDocument(editorInput);				
				lineNum = document.getLineOfOffset(charOffset);
				
			} 
    		catch (PartInitException e)
			{
				// Both handlers only report the error and fall through, returning 0.
				System.err.println("PartInitException in SimpleTreeView.getSelectedItem()");
				e.printStackTrace();
			}
    		catch (BadLocationException e)
			{			
				System.err.println("BadLocationException in SimpleTreeView.getSelectedItem()");
				e.printStackTrace();
			}
    	}
    	else
    	{
    		LOGGER.severe("not absolution path: "+filePath.toString());
    	}
    	
    	return lineNum;
    }
}
