package org.fenrelia.cloman;

import java.util.logging.Logger;

import org.eclipse.jdt.core.Flags;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.IType;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * A visitor to traverse over Java Model elements in search of Java files
 * 
 */
public class JavaModelVisitor {

	private static final Logger LOGGER = Logger
			.getLogger(JavaModelVisitor.class.getName());

	/**
	 * Recursively visits the given Java element and extracts methods from the
	 * compilation units of source packages
	 * 
	 * @param element
	 *            the Java element to visit
	 */
	public void visit(IJavaElement element) {
		// Recurses only through the project, its package fragment roots and source packages;
		// binary packages and every other element kind are passed over. A JavaModelException ends
		// the visit of that element after logging.
		try {
			if (element instanceof IJavaProject) {
				LOGGER.fine("Node type = IJavaProject");
				IJavaProject proj = (IJavaProject) element;
				for (IJavaElement e : proj.getChildren()) {
					visit(e);
				}
				return;
			} else if (element instanceof IPackageFragmentRoot) {
				LOGGER.finer("Node type = IPackageFragmentRoot");
				IPackageFragmentRoot fragmentRoot = (IPackageFragmentRoot) element;
				for (IJavaElement e : fragmentRoot.getChildren()) {
					visit(e);
				}
				return;
			} else if (element instanceof IPackageFragment) {
				IPackageFragment pack = (IPackageFragment) element;
				// getKind reports the kind of the enclosing root, so packages from JARs and class
				// folders are skipped.
				if(pack.getKind() == IPackageFragmentRoot.K_SOURCE){
					LOGGER.fine("Node type = IPackageFragment");
					LOGGER.fine("\t package name = " + pack.getElementName());
					LOGGER.fine("invoking extractFunctionsFromJavaFile for all files");
					for (ICompilationUnit unit : pack.getCompilationUnits()) {
						extractFunctionsFromJavaFile(unit);
					}
					return;
				}
			} else if (element instanceof ICompilationUnit) {
				// TODO add later
			} else if (element instanceof IType) {
				// TODO add later
			} else if (element instanceof IMethod) {
				// TODO add later
			} else if (element instanceof IField) {
				// TODO add later
			}
		} catch (JavaModelException e) {
			LOGGER.warning("Exception while visiting IJavaElement " + element);
			e.printStackTrace();
		}
	}

	/**
	 * Extracts methods from each specific Java file by invoking respective
	 * protocols
	 * 
	 * @param iCompUnit
	 */
	private void extractFunctionsFromJavaFile(ICompilationUnit iCompUnit) {
		// process using JDT-AST-BindngResolving
		CompilationUnit compUnit = processUsingAST(iCompUnit);

		// process using JDT-AST-MethodVisitor
		MethodVisitor visitor = new MethodVisitor(iCompUnit, compUnit);
		// Each file is parsed with bindings before MethodVisitor walks it.
		compUnit.accept(visitor);
	}

	/**
	 * extracts and normalizes a de-comment method body
	 * 
	 * @param enclosingMethod
	 *            : an IMethod that represents the method whose signature
	 *            (starting offset) is given
	 */
	protected String extractTargetMethodTextProcessed(IMethod enclosingMethod) {
		// process using JDT-AST-BindngResolving
		ICompilationUnit iCompUnit = enclosingMethod.getCompilationUnit();
		String targetMethodName = enclosingMethod.getElementName(); 
		// If the name range cannot be read, -1 is passed on to TargetMethodVisitor as the name
		// start.
		int targetMethodNameStart = -1;
		try {
			targetMethodNameStart = enclosingMethod.getNameRange().getOffset(); 
			LOGGER.fine("method name's start offset=" + targetMethodNameStart); 
		} catch (JavaModelException e) {
			LOGGER.warning("Exception while obtaining target method's signature");
			e.printStackTrace();
		}
		CompilationUnit compUnit = processUsingAST(iCompUnit); 

		// process using JDT-AST-MethodVisitor
		TargetMethodVisitor targetVisitor = new TargetMethodVisitor(iCompUnit,
				compUnit, targetMethodName, targetMethodNameStart); 
		compUnit.accept(targetVisitor);

		return targetVisitor.getProcessedMethodText(); 
	}

	/**
	 * extracts and normalizes a de-comment method body, and returns the lines
	 * of it that correspond to the user-selected lines
	 * 
	 * @param enclosingMethod
	 *            : an IMethod that represents the method whose signature
	 *            (starting offset) is given
	 * @param selectionStart
	 *            : first selected line
	 * @param selectionEnd
	 *            : last selected line
	 */
	protected String normalizeSelectedText(IMethod enclosingMethod,
			int selectionStart, int selectionEnd) {
		// process using JDT-AST-BindngResolving
		ICompilationUnit iCompUnit = enclosingMethod.getCompilationUnit();
		String targetMethodName = enclosingMethod.getElementName();
		int targetMethodNameStart = -1;
		try {
			targetMethodNameStart = enclosingMethod.getNameRange().getOffset();
			LOGGER.fine("method name's start offset=" + targetMethodNameStart); 
		} catch (JavaModelException e) {
			LOGGER.warning("Exception while obtaining target method's signature");
			e.printStackTrace();
		}
		CompilationUnit compUnit = processUsingAST(iCompUnit); 

		// process using JDT-AST-MethodVisitor
		TargetMethodVisitor targetVisitor = new TargetMethodVisitor(iCompUnit,
				compUnit, targetMethodName, targetMethodNameStart); 
		compUnit.accept(targetVisitor);

		String methodText = targetVisitor.getProcessedMethodText();

		// selection lines relative to the start line of the enclosing method
		int selectionStartWrtMethod = selectionStart
				- targetVisitor.getStartLineOfTargetMethod();
		// Line numbers become indices into the processed text: with the method starting on line
		// 20, selected lines 23 to 25 give indices 3 to 5.
		int selectionEndWrtMethod = selectionEnd
				- targetVisitor.getStartLineOfTargetMethod();

		// split drops trailing empty lines of the processed text.
		String[] lines = methodText.split("\n");

		// A start before the method's first line is clamped to 0 and an end past the last line is
		// cut at lines.length; a start past the end yields an empty string.
		if (selectionStartWrtMethod < 0) {
			selectionStartWrtMethod = 0;
		}

		LOGGER.info("selectionStartWrtMethod = " + selectionStartWrtMethod
				+ ", selectionEndWrtMethod = " + selectionEndWrtMethod + 
				" number of lines in method = " + lines.length);

		// collect the selected lines of the processed method
		StringBuilder sb = new StringBuilder();

		for (int i = selectionStartWrtMethod; i <= selectionEndWrtMethod
				&& i < lines.length; i++) { 
			sb.append(lines[i]);
			// No newline follows the last requested line, but when the loop is cut at lines.length
			// the text ends with a newline.
			if (i < selectionEndWrtMethod) {
				sb.append('\n');
			}
		}

		return sb.toString();
	}

	/**
	 * Uses the ICompilationUnit object to get AST from the JDT resources,
	 * parsing it as a whole compilation unit with statements recovery and
	 * binding resolution enabled. See the javadoc for ICompilationUnit and
	 * ASTParser
	 * 
	 * @param unit
	 *            an object that represents a java file to be processed
	 * @return the root of the parsed AST
	 */
	private CompilationUnit processUsingAST(ICompilationUnit unit) {
		LOGGER.fine("Processing using AST for compilation unit");
		ASTParser parser = ASTParser.newParser(AST.JLS3);

		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setSource(unit);
		// Statement recovery keeps malformed method bodies in the AST instead of dropping them;
		// bindings can resolve because the source comes with its Java project.
		parser.setStatementsRecovery(true);
		parser.setResolveBindings(true);

		return (CompilationUnit) parser.createAST(null);
	}

	/**
	 * Uses the char[] array object to get the AST resources, parsing it as a
	 * sequence of statements. Statement recovery is disabled by default, here
	 * enabled. See the javadoc for ICompilationUnit and ASTParser
	 * 
	 * @param unit
	 *            the char[] array object that represents a code block to be
	 *            processed
	 * @return the root of the parsed AST
	 */
	@SuppressWarnings("unused")
	private ASTNode processUsingAST(char[] unit) {
		LOGGER.fine("Processing using AST with array of characters");
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		// K_STATEMENTS parses bare statements; a plain char array has no project, so bindings
		// cannot resolve unless one is set.
		parser.setKind(ASTParser.K_STATEMENTS);
		parser.setSource(unit);
		parser.setStatementsRecovery(true);
		parser.setResolveBindings(true);
		return parser.createAST(null); // root of the statements
	}

	@SuppressWarnings("unused")
	private void processWithJavaModel(ICompilationUnit cu) {
		LOGGER.fine("Processing using Java Model");
		try {
			IType type = null;
			// Picks the first public type of the file.
			for (int t = 0; t < cu.getAllTypes().length; t++) {
				if (Flags.isPublic(cu.getAllTypes()[t].getFlags())) {
					type = cu.getAllTypes()[t];
					break;
				}
			}
			for (IMethod method : type.getMethods()) {
				LOGGER.fine("-------- Method from Java Model ---------");
				LOGGER.fine(method.getSource());

				LOGGER.fine("Source reference:");
				LOGGER.fine("Oroginal Source: "
						+ cu.getCorrespondingResource()
								.getProjectRelativePath());
				LOGGER.fine("Start =" + method.getSourceRange().getOffset());
				LOGGER.fine("length ="
						+ method.getSourceRange().getLength());

			}
		} catch (JavaModelException e) {
			e.printStackTrace();
		}
	}

}
