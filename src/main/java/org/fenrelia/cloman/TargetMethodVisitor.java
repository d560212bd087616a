package org.fenrelia.cloman;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jdt.core.ICompilationUnit;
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
import org.fenrelia.cloman.globals.MyCodeFormatter;

/**
 * This class is used for visiting the single target method identified
 * by its name and the start position of its name, pre-processing it, 
 * and extracting its text content. 
 * 
 * Given the target method declaration, this class pre-processes it according 
 * to the given renaming policy. Currently we are mapping
 * all parameters, local variables, and class variables to unique 
 * identifiers so that renamed identifiers do not affect tokenized 
 * output in the following processing steps, which is primarily used
 * for Type-2 clone detection.
 * 
 * Once the method declaration is preprocessed, the method description
 * is rebuilt with a formatted body and kept together with the start 
 * and end lines of the method.
 * 
 * @see MyCodeFormatter
 *
 */
public class TargetMethodVisitor extends ASTVisitor {
	private static final Logger LOGGER = Logger.getLogger(TargetMethodVisitor.class.getName());
	private ICompilationUnit iCompUnit;	

	private CompilationUnit compUnit;	
	// contains mapping from unique identifiers to unique indices
	private Map<String, Integer> paramVariablesMap = new HashMap<String, Integer>();
	private Map<String, Integer> localVariablesMap = new HashMap<String, Integer>();
	/**
	 * Only localVariablesMap is cleared by this class. Fields and parameters stay mapped for the
	 * life of the instance.
	 */
	private Map<String, Integer> classVariablesMap = new HashMap<String, Integer>();
	// we use unique identifier for parameters as well as local
	// and class (a.k.a global) variables in order to ensure 
	// proper handling of parameter/local/global type also during
	// the token-based detection process
	private static final String paramVarNamePrefix = "_P";
	private static final String localVarNamePrefix = "_L";
	private static final String classVarNamePrefix = "_G";
	
	/**
	 * This flag is true only between visit and endVisit of a FieldDeclaration.
	 */
	private boolean isVisitingClassVariable = false;
	
	// to ensure that we process only the first method which 
	// matches the given targetMethodName we'll use the isDone flag.
	private final String targetMethodName;
	private final int targetMethodNameStartPosition;
	/**
	 * This flag is set only in endVisit of the matching method, so any later method matching the
	 * same name and position is ignored.
	 */
	private boolean isDone = false;	
	
	/**
	 * Until the target is found, the text stays empty and both lines stay -1, which the getters
	 * then return.
	 */
	private String processedMethodText = ""; //preprocessed method text is stored here
	private int methodStartLine = -1;
	private int methodEndLine = -1;
	private int javadocStartLine = -1;
	private MethodDeclaration targetMethodNode = null;
	// how many methods are being visited, one inside another (a method of a class in the target)
	private int methodDepth = 0;
	
	public TargetMethodVisitor(ICompilationUnit iCompUnit, CompilationUnit compUnit, 
			String targetMethodName, int targetMethodNameStartPosition) {
		this.iCompUnit = iCompUnit;
		this.compUnit = compUnit;		
		this.targetMethodName = targetMethodName;
		this.targetMethodNameStartPosition = targetMethodNameStartPosition;
	}

	@Override
	public boolean visit(FieldDeclaration node) {
		isVisitingClassVariable = true;
		return super.visit(node);
	}

	@Override
	public void endVisit(FieldDeclaration node) {
		isVisitingClassVariable = false;
	}

	@Override
	public boolean visit(MethodDeclaration node) {
		LOGGER.fine("Visiting a method declaration node"); 
		methodDepth++;
				
		// Non-target methods return false, which skips their children. JDT still calls endVisit
		// for them, so endVisit repeats the target check.
		if (isDone == false && isTargetMethod(node) == true){
			IPreferenceStore store = Activator.getDefault().getPreferenceStore();
			if(store.getBoolean("isType2") == true) {
				LOGGER.fine("Target clones include Type-2, Processing method " + node.getName());
				return super.visit(node);
			} else { 
				// Without Type-2 nothing inside the target is renamed, but endVisit still extracts
				// its text.
				return false;
			}			
		} else { 
			// if the target-method is found and processed then there should be 
			// no more method-declaration to visit, so we are using a boolean flag
			LOGGER.fine("Skipping non-target method " + node.getName());
			return false;
		}
	}
	
	
	/**
	 * Used solely for determining at run-time the target-method 
	 * that should be processed by this Visitor instance.
	 * @param node
	 * @return
	 */
	private boolean isTargetMethod(MethodDeclaration node) {
	
		// Both the name and its start offset must match. The offset tells overloads and same-named
		// methods in nested types apart.
		String methodName = node.getName().toString();
		int nameStartChar = node.getName().getStartPosition();		 
		LOGGER.fine("current methodName = " + methodName + ", nameStartChar = " + nameStartChar);
		LOGGER.fine("target methodName = " + targetMethodName + ", nameStartChar = " + targetMethodNameStartPosition);
		
		//heuristics for detecting the target method
		if (nameStartChar == targetMethodNameStartPosition 
				&& methodName.equals(targetMethodName) == true){
			LOGGER.fine("Found target method " + methodName);
			return true;
		}
		return false;
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jdt.core.dom.ASTVisitor#visit(org.eclipse.jdt.core.dom.SimpleName)
	 * we are visiting any simple name and we assume that each source element's simple-name 
	 * is either a parameter or a local variable. If the simple name is not yet renamed
	 * and found in our list of params or local-variables, then we are renaming it.
	 * For now we are also renaming class-level-variables.
	 */
	@Override
	public boolean visit(SimpleName name) {
		// The maps are keyed by original names. A declaration renames its own name node first, so
		// the renamed identifier is not found again here. Parameters take precedence over locals,
		// and locals over fields.
		String prevName = name.getIdentifier();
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
	@Override
	public boolean visit(VariableDeclarationFragment node) {
		// Fragments cover fields and locals alike. isVisitingClassVariable picks the map and the
		// prefix.
		handleVariableDeclaration(node);
		return super.visit(node);
	}	
	
	/**
	 * this should be called for a method-declaration-parameter
	 */
	@Override
	public boolean visit(SingleVariableDeclaration node) {
		// Catch-clause and enhanced-for variables are SingleVariableDeclarations too, so they get
		// the _P prefix.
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
		// A name is looked up only in the map of the current context, so a local reusing the name
		// of a field is numbered as a local, and its uses are renamed as it is.
		Integer idCount = (isVisitingClassVariable ? classVariablesMap : localVariablesMap).get(prevName);
		if ( idCount == null ) { //not found, add them to some map
			idCount = putVariableInMap(prevName);
		}
		
		//create new identifier
		LOGGER.fine("isVisitingClassVariable = " + isVisitingClassVariable );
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
			// The index is the map size before insertion, so locals a then b become _L0 and _L1.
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
		int idCount = paramVariablesMap.size();
		paramVariablesMap.put(key, idCount);
		return idCount;
	}
	
	@Override
	public boolean visit(ExpressionStatement node) {
		return super.visit(node);
	}

	@Override
	public void endVisit(MethodDeclaration node) {		
		LOGGER.fine("method visit complete, clearing localVariablesMap");
		// This map is cleared for every outermost method, target or not; a method of a class
		// inside the target keeps it for the rest of the target. The text below is built from the
		// already renamed AST.
		if (--methodDepth == 0) {
			localVariablesMap.clear();
		}
				
		//we are interested in the method only if it is the target-method
		if (isTargetMethod(node) == true && isDone == false){
			isDone = true;
			
			//the method-declaration-node includes the javadoc, so skip it if present
			Javadoc javadoc = node.getJavadoc();
			int javadocLength = 0;
			if (javadoc != null) {
				// The extra 1 skips the character right after the Javadoc. A 40-character Javadoc
				// at offset 200 makes the start line that of offset 241.
				javadocLength = javadoc.getLength() + 1;
			}			
			int startCharOffset = node.getStartPosition();
			int lengthInChar = node.getLength();
			methodStartLine = compUnit.getLineNumber(startCharOffset + javadocLength); 
			// This offset is one past the method's last character. A start of 200 and a length of
			// 80 give 280.
			methodEndLine = compUnit.getLineNumber(startCharOffset + lengthInChar);
			LOGGER.fine(	"startCharOffset = " + startCharOffset
							+ ", lengthInChar = " + lengthInChar
							+ ", javadoc's length = " + javadocLength
							+ ", startLine = " + methodStartLine
							+ ", endLine = " + methodEndLine);
									
			processedMethodText = extractMethod(node); 
			targetMethodNode = node;
		}
	}	
	
	/**
	 * This function puts together the parameter list of a function definition from
	 * the various modifier entities associated with it. It also includes return type etc.
	 * The function body is formatted and appended to the output. The Stringbuilder finally
	 * returns the extracted function definition
	 * @param node
	 * @return
	 */
	private String extractMethod(MethodDeclaration node){

		// Unlike MethodVisitor, only the body is formatted here, not the rebuilt signature.
		LOGGER.fine("Extracting method");
		StringBuilder buffer = new StringBuilder();
		
		List list = node.modifiers() ;		
		for (int i=0; i<list.size();i++){
						
			IExtendedModifier modifier = (IExtendedModifier)list.get(i);		
			buffer.append(modifier.toString());
			buffer.append(" ");
			LOGGER.fine("modifier = " + modifier);		
			
		}
		
		LOGGER.fine("return type = " + node.getReturnType2());
		// constructors have no return type
		if (node.getReturnType2() != null) {
			buffer.append(node.getReturnType2().toString());
			buffer.append(" ");	
		}
		
		LOGGER.fine("method name = " + node.getName());
		buffer.append(node.getName().toString());
		buffer.append("(");
		
		list = node.parameters();
		for(int i=0; i<list.size();i++){
			SingleVariableDeclaration param = (SingleVariableDeclaration) list.get(i);
			
			LOGGER.fine("param type = " + param.getType());
			buffer.append(param.getType().toString());
			buffer.append(" ");	
			
			LOGGER.fine("param name = " + param.getName());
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
				LOGGER.fine("Exception = " + exception.toString());
				buffer.append(exception.toString());
				if(i < (list.size()-1)){
					buffer.append(",");
				}
			}			
		}		
		
		Block block = node.getBody();
		// abstract and interface methods have no body
		if (block != null) {
			// toString prints from the AST, so source comments and layout are lost before
			// formatting.
			String blockSrc = block.toString();
			try {
				blockSrc = MyCodeFormatter.getFormatter().formatCode(blockSrc, 0);		
			} catch (BadLocationException e) {
				LOGGER.severe("Block formatting failed");
				e.printStackTrace();
			}
			// If formatting threw, the unformatted body is appended, directly after the signature
			// with no space.
			buffer.append(blockSrc);
		}
		LOGGER.fine("The target function definition after preprocessing:");
		LOGGER.fine(buffer.toString());
		return buffer.toString();
	}

	public String getProcessedMethodText() {
		return processedMethodText;
	}

	public int getStartLineOfTargetMethod() {
		return methodStartLine;
	}
	
	public int getEndLineOfTargetMethod() {
		return methodEndLine;
	}
	
}
