package org.fenrelia.cloman;

import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class MethodBodyExtractor extends ASTVisitor {
      
    String body = "";
      
    @Override
    public boolean visit(MethodDeclaration node) {
        Block block = node.getBody();
        // a method without a body, such as one that a stray brace in the snippet leaves behind,
        // keeps the body found before it
        if (block == null) {
            return false;
        }
        body = block.toString();
        int start = body.indexOf('{');
        int end = body.lastIndexOf('}');
        // Keeps what lies between the outer braces of the printed block; the methods of classes
        // inside it are not visited, so they do not overwrite body.
        body = body.substring(start+1, end-1).trim();
        return false;
    }
      
    public String getMethodBody(){
        return body;
    }
}
