package org.fenrelia.cloman.globals;

import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.ToolFactory;
import org.eclipse.jdt.core.formatter.CodeFormatter;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.text.edits.TextEdit;

/**
 * One shared formatter around JDT's code formatter, with the workspace's Java settings, so that
 * every fragment is laid out the same way before it is fingerprinted line by line.
 */
public final class MyCodeFormatter {

	private static MyCodeFormatter formatter = null;

	private final CodeFormatter codeFormatter;

	private MyCodeFormatter() {
		codeFormatter = ToolFactory.createCodeFormatter(JavaCore.getOptions());
	}

	public static MyCodeFormatter getFormatter() {
		if (formatter == null) {
			formatter = new MyCodeFormatter();
		}
		return formatter;
	}

	/**
	 * Formats a method declaration, a block or a sequence of statements, with lines ending in
	 * '\n'.
	 * 
	 * @param code
	 *            the code to format
	 * @param indentationLevel
	 *            the indentation of the code's first level
	 * @return the formatted code
	 * @throws BadLocationException
	 *             if the formatter cannot take the code
	 */
	public String formatCode(String code, int indentationLevel) throws BadLocationException {
		TextEdit edit = codeFormatter.format(CodeFormatter.K_UNKNOWN, code, 0, code.length(),
				indentationLevel, "\n");
		if (edit == null) {
			throw new BadLocationException("The formatter cannot take this code");
		}
		IDocument document = new Document(code);
		edit.apply(document);
		return document.get();
	}
}
