package org.fenrelia.cloman;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IExtendedModifier;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.fenrelia.cloman.detector.ContentMapping;
import org.fenrelia.cloman.detector.FragmentInfo;
import org.fenrelia.cloman.globals.MyCodeFormatter;

/**
 * This class is used for visiting each method, pre-processing it, 
 * extracting its text content, and passing the content to 
 * detector components for further processing. 
 * 
 * Given a method declaration, this class pre-processes it according 
 * to the given renaming policy. Currently we are mapping
 * all parameters, local variables, and class variables to unique 
 * identifiers so that renamed identifiers do not affect tokenized 
 * output in the following processing steps, which is primarily used
 * for Type-2 clone detection.
 * 
 * Once the method declaration is preprocessed, the method description
 * is rebuilt, formatted, and passed to an instance of {@link ContentMapping}
 * for further processing.
 * 
 * @see MyCodeFormatter
 * @see ContentMapping
 *
 */
public class MethodVisitor extends ASTVisitor {
	private static final Logger LOGGER = Logger.getLogger(MethodVisitor.class.getName());
	private ICompilationUnit iCompUnit; //used to extract full path of source code
	private CompilationUnit compUnit;	
	// contains mapping from unique identifiers to unique indices
	private Map<String, Integer> paramVariablesMap = new HashMap<String, Integer>();
	/**
	 * Parameter and local indices restart at 0 for each method because endVisit clears both maps
	 * once the outermost method ends.
	 */
	private Map<String, Integer> localVariablesMap = new HashMap<String, Integer>();
	/**
	 * This map is never cleared, so field indices keep growing across all methods visited by one
	 * instance.
	 */
	private Map<String, Integer> classVariablesMap = new HashMap<String, Integer>();
	// we use unique identifier for parameters as well as local
	// and class (a.k.a global) variables in order to ensure 
	// proper handling of parameter/local/global type also during
	// the token-based detection process
	private static final String paramVarNamePrefix = "_P";
	private static final String localVarNamePrefix = "_L";
	private static final String classVarNamePrefix = "_G";
	// a flag to detect whether we are inside a visit of a field declaration
	// for a class-level-variable (a variable declared in a class)
	private boolean isVisitingClassVariable = false;
	// the last method that visit rejected for its line count; endVisit passes it over
	private MethodDeclaration rejectedMethod = null;
	// how many methods are being visited, one inside another (a method of a class in a method)
	private int methodDepth = 0;

	public MethodVisitor(ICompilationUnit iCompUnit, CompilationUnit compUnit) {
		this.iCompUnit = iCompUnit;
		this.compUnit = compUnit;
	}

	@Override
	public boolean visit(FieldDeclaration node) {
		// Every VariableDeclarationFragment met before endVisit resets this flag is numbered as a
		// field with the _G prefix. That includes fragments inside the field's initializer.
		isVisitingClassVariable = true;
		return super.visit(node);
	}

	@Override
	public void endVisit(FieldDeclaration node) {
		isVisitingClassVariable = false;
	}

	public boolean visit(MethodDeclaration node) {
		LOGGER.fine("Visiting a method declaration node");
		methodDepth++;

		// get position of start line and end line
		int startChar = node.getStartPosition();
		int lengthInChar = node.getLength();
		LOGGER.finer("startChar = " + startChar + ", lengthInChar = " + lengthInChar);		
		// This is the offset of the method's last character, inclusive. A start of 100 and a
		// length of 50 give 149.
		int end = startChar + lengthInChar - 1;
		
		// skip Javadoc preceding the method body and
		// update startChar and adjust the method length
		Javadoc javaDoc = node.getJavadoc();
		if (javaDoc != null) {
			// Move the start past the Javadoc and the one character after it, so the first counted
			// line is the signature's. A 40-character Javadoc at offset 100 moves the start to
			// 141.
			startChar += javaDoc.getLength() + 1;
			lengthInChar -= javaDoc.getLength();
		}
		
		int startLine = compUnit.getLineNumber(startChar);
		int endLine = compUnit.getLineNumber(end);
		LOGGER.finer("Start line = " + startLine + ", end line = " + endLine);

		// ignore fragments smaller than user-defined minLineCount
		IPreferenceStore store = Activator.getDefault().getPreferenceStore();
		int minLine = store.getInt("minLineCount");
		// Both end lines count, so lines 10 to 14 make 5 lines. Returning false only skips the
		// children. JDT still calls endVisit for this node, which then passes it over.
		if (endLine - startLine + 1 < minLine) {
			rejectedMethod = node;
			return false;
		}
		
		// only Type-2 detection needs the children visited for renaming
		if(store.getBoolean("isType2") == true) {
			// The parameters are only logged here. Renaming happens when the children are visited.
			List<SingleVariableDeclaration> paramList = node.parameters();
			for(SingleVariableDeclaration aParam : paramList) {
				LOGGER.fine("parameter = " + aParam);
				LOGGER.fine("parameterName = " + aParam.getName());
			}
			
			LOGGER.fine("Type-2 clones are target, renaming required");
			// Visiting the children renames declarations and their uses. Parameters are children
			// that come before the body, so each one is mapped before the body refers to it.
			return super.visit(node);
			
		} else {	
			// The children are skipped, so the body keeps its original names when endVisit
			// extracts it.
			return false;
		}
	}	
	
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SimpleName)
	 * we are visiting any simple name and we assume that each source element's simple-name 
	 * is either a parameter or a local variable. If the simple name is not yet renamed
	 * and found in our list of params or local-variables, then we are renaming it.
	 */
	@Override
	public boolean visit(SimpleName name) {
		// The maps are keyed by original names. A declaration renames its own name node before
		// that node reaches this method, so an identifier such as _P0 is not found and is not
		// renamed twice.
		String prevName = name.getIdentifier();
		// The lookup order gives parameters precedence over locals, and locals precedence over
		// fields, when one name is in several maps. The method's own name is visited too and
		// changes if it equals a mapped name.
		Integer idCount = paramVariablesMap.get(prevName);
		if ( idCount != null ) {
			String newName = paramVarNamePrefix + idCount;
			name.setIdentifier(newName);
			LOGGER.fine("mapped " + prevName + " --> " + newName);
		} else {
			idCount = localVariablesMap.get(prevName);
			if ( idCount != null ) {
				String newName = localVarNamePrefix + idCount;
				name.setIdentifier(newName);
				LOGGER.fine("mapped " + prevName + " --> " + newName);
			} else {
				//all global vars will show up here
				idCount = classVariablesMap.get(prevName);
				if ( idCount != null ) {
					String newName = classVarNamePrefix + idCount;
					name.setIdentifier(newName);
					LOGGER.fine("mapped " + prevName + " --> " + newName);
				}
				//don't do anything as there can be other simple-names like class names,
				//we assumed that each source element's simple-name is either a parameter 
				//or a local-variable. But this turned out to be not true as there can be
				//other simple names, like, a class object's field, a static class.	
			}
		}
		return super.visit(name);
	}

	/**
	 * this will be called during visiting the body of a method
	 */
	public boolean visit(VariableDeclarationFragment node) {
		// Fragments cover both field and local declarations. isVisitingClassVariable decides which
		// map and prefix they get.
		handleVariableDeclaration(node);
		return super.visit(node);
	}	
	
	/**
	 * this should be called for a method-declaration-parameter
	 */
	public boolean visit(SingleVariableDeclaration node) {
		// SingleVariableDeclaration also covers catch-clause and enhanced-for variables, so these
		// are numbered and prefixed as parameters.
		handleMethodParamDeclaration(node);
		return super.visit(node);
	}
	
	/**
	 * This event-handler method will be called from visit(VariableDeclarationFragment)
	 * Therefore this method has to differentiate between variables declared 
	 * at the class/file level and those being declared at the method-body 
	 * level (hence method-level)
	 * @param node
	 */
	private void handleVariableDeclaration(VariableDeclaration node) {
		String prevName = node.getName().getIdentifier();
		// A name is looked up only in the map of the current context, so a local that reuses the
		// name of a field is numbered as a local, and its uses are renamed as it is.
		Integer idCount = (isVisitingClassVariable ? classVariablesMap : localVariablesMap).get(prevName);
		if ( idCount == null ) { //not found, add them to some map
			idCount = putVariableInMap(prevName);
		}
		
		//create new identifier
		LOGGER.finer("isVisitingClassVariable = " + isVisitingClassVariable );
		String namePrefix = isVisitingClassVariable ? classVarNamePrefix : localVarNamePrefix;
		String newName = namePrefix + idCount;
		node.getName().setIdentifier(newName);
		LOGGER.fine("mapped " + prevName + " --> " + newName);
	}
	
	/**
	 * This event-handler method will be called from visit(SingleVariableDeclaration)
	 * and renames a method-level parameter.
	 * @param node
	 */	
	private void handleMethodParamDeclaration(VariableDeclaration node) {
		String prevName = node.getName().getIdentifier();
		// Looked up only among the parameters, so a parameter named like a field is mapped as a
		// parameter, and its uses become _P names too.
		Integer idCount = paramVariablesMap.get(prevName);
		if ( idCount == null ) { //not found, add them to some map
			idCount = putParamInParamsMap(prevName);
		} 
		
		//create new identifier
		String newName = paramVarNamePrefix + idCount;
		node.getName().setIdentifier(newName);
		LOGGER.fine("mapped " + prevName + " --> " + newName);
	}	
	
	/**
	 * Put a NEW variable into the class/local map and 
	 * return how many identifiers exist in the respective map
	 * @param key
	 * @return value of the entry added to the respective map
	 */
	private Integer putVariableInMap(String key) {
		int idCount = 0;
		if (isVisitingClassVariable != true) {
			// The index is the map size before insertion, so new names get 0, 1, 2 in
			// first-declaration order. Locals a then b become _L0 and _L1.
			idCount = localVariablesMap.size();
			localVariablesMap.put(key, idCount);
		} else {
			idCount = classVariablesMap.size();
			classVariablesMap.put(key, idCount);
		}
		return idCount;
	}
	
	/**
	 * Put a NEW parameter into the params-map and 
	 * return how many identifiers exist in the respective map
	 * @param key
	 * @return value of the entry added to the respective map
	 */
	private Integer putParamInParamsMap(String key) {
		// This numbers parameters the same way as putVariableInMap, so the first parameter gets 0.
		int idCount = paramVariablesMap.size();
		paramVariablesMap.put(key, idCount);
		return idCount;
	}
	
	public boolean visit(ExpressionStatement node) {
		return super.visit(node);
	}
	
	/**
	 * This function puts together the parameter list of a function definition from
	 * the various modifier entities associated with it. It also includes return type etc.
	 * The function body is obtained as is in the output. The Stringbuilder finally
	 * returns the extracted function definition
	 * 
	 * @param node
	 * @return
	 */
	private String extractMethod(MethodDeclaration node){

		LOGGER.fine("Extracting method");
		// The signature is rebuilt from the already renamed AST rather than copied from source, so
		// renamed parameter names appear in it.
		StringBuilder buffer = new StringBuilder();
		
		List list = node.modifiers() ;		
		for (int i=0; i<list.size();i++){
						
			IExtendedModifier modifier = (IExtendedModifier)list.get(i);		
			buffer.append(modifier.toString());
			buffer.append(" ");
			LOGGER.finer("modifier = " + modifier);		
			
		}
		
		LOGGER.finer("return type = " + node.getReturnType2());
		// constructors have no return type
		if (node.getReturnType2() != null) {
			buffer.append(node.getReturnType2().toString());
			buffer.append(" ");	
		}
		
		LOGGER.finer("method name = " + node.getName());
		buffer.append(node.getName().toString());
		buffer.append("(");
		
		list = node.parameters();
		for(int i=0; i<list.size();i++){
			SingleVariableDeclaration param = (SingleVariableDeclaration) list.get(i);
			
			LOGGER.finer("param type = " + param.getType());
			buffer.append(param.getType().toString());
			buffer.append(" ");	
			
			LOGGER.finer("param name = " + param.getName());
			buffer.append(param.getName().toString());
			if (i < (list.size()-1)){
				// Parameters are joined by a bare comma, for example (int _P0,String _P1).
				buffer.append(",");
			}
			
		}
		buffer.append(")");
				
		list = node.thrownExceptions();
		if(list.size() > 0) {
			buffer.append(" throws ");
			for (int i = 0 ; i<list.size(); i++){
				Name exception = (Name) list.get(i);
				LOGGER.finer("Exception = " + exception.toString());
				buffer.append(exception.toString());
				if(i < (list.size()-1)){
					buffer.append(",");
				}
			}			
		}		
		
		Block block = node.getBody();
		// abstract and interface methods have no body
		if (block != null) {
			// The body follows the closing parenthesis or throws list with no space. toString
			// prints from the AST, so source comments and layout are lost. Formatting is applied
			// later to the whole text.
			buffer.append(block.toString());
		}
		LOGGER.fine("The function definition after preprocessing:");
		LOGGER.fine(buffer.toString());
		return buffer.toString();
	}
		
	public void endVisit(MethodDeclaration node) {		
		LOGGER.fine("method visit complete, clearing variablesMaps");
		// The AST is already renamed at this point, so the extraction below does not need these
		// maps. A method of a class inside another method keeps them for the rest of that method.
		if (--methodDepth == 0) {
			localVariablesMap.clear();
			paramVariablesMap.clear();
		}
		//not clearing the class variables map; handled by knowing that isVisitingClassVariable == true if in class-variables-portion
		if (node == rejectedMethod) {
			return;
		}
		
		//get position of start line and end line
		int startChar = node.getStartPosition();		 
		int lengthInChar = node.getLength();
		// skip the Javadoc as visit does, since the extracted text starts at the modifiers
		Javadoc javaDoc = node.getJavadoc();
		if (javaDoc != null) {
			startChar += javaDoc.getLength() + 1;
			lengthInChar -= javaDoc.getLength() + 1;
		}
		LOGGER.finer("startChar = " + startChar + ", lengthInChar = " + lengthInChar);		
		String methodExtracted = extractMethod(node);
		processExtractedMethod(methodExtracted, startChar, lengthInChar);
	}

	/**
	 * Method used to format the method content obtained after processing the method.
	 * After formatting the content, they are passed to ContentMapping. 
	 * 
	 * @param methodExtracted
	 * @param startChar
	 * @param lengthInChar
	 */
	private void processExtractedMethod(String methodExtracted, int startChar,
			int lengthInChar) {
		// If formatting throws BadLocationException, the unformatted text is passed on instead.
		String formatted = methodExtracted;
		
		IPath filePath = null;
		
		try{
		
		// If the path lookup throws, filePath stays null and the fragment is still passed on with
		// it.
		filePath = iCompUnit.getCorrespondingResource().getFullPath();
		LOGGER.fine("Extracted method from file: " + filePath);
		
		} 
		catch(JavaModelException e){
			
			LOGGER.severe("Exception while obtaining full path of source code");
			e.printStackTrace();
			
		}
		
		try {
			formatted = MyCodeFormatter.getFormatter().formatCode(methodExtracted, 0);
		} catch (BadLocationException e) {
			LOGGER.severe("Code formatting failed");
			e.printStackTrace();
		}
		
		FragmentInfo fragmentInfo = new FragmentInfo(filePath, startChar, lengthInChar); // file path and position of the method are passed to ContentMapping for further processing.
		
		ContentMapping.getContentMapping().processTextInString(formatted, fragmentInfo);
		
	}
	
	
	public void preVisit(ASTNode node) {

	}
	public void postVisit(ASTNode node) {

	}

	private void renameIdentifiers() {
		
	}

}
