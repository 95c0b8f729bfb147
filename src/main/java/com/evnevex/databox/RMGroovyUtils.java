package com.evnevex.databox;

import com.evnevex.base.RMUtils;
import com.evnevex.datasource.RMRow;

import groovy.lang.GroovyClassLoader;

import java.security.CodeSource;

import org.codehaus.groovy.ast.ClassNode;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.control.SourceUnit;

/**
 * This class provides Groovy compilation utility methods.
 */
public class RMGroovyUtils {

/**
 * Parses a class and imports commonly used classes.
 * @param theBytes The groovy source code (as bytes) to parse.
 * @param aName The name of the class.
 * @throws CompilationFailedException if there are compilation errors.
 */
public static Class parseClass(byte[] theBytes, String aName)
{
	// Make GroovyClassLoader and parse class
	GroovyClassLoader gcl = new RMGroovyClassLoader();
	return gcl.parseClass(RMUtils.getInputStream(theBytes), aName);
}
    
/**
 * A custom ClassLoader that adds default imports to groovy scripts before compilation.
 */
static class RMGroovyClassLoader extends GroovyClassLoader {

	/** Private constructor so users can't do this. */
	private RMGroovyClassLoader()  { }
		
	// Adds common imports to the AST tree after it is built.
	protected CompilationUnit createCompilationUnit(CompilerConfiguration config, CodeSource source)
	{
		CompilationUnit cu = super.createCompilationUnit(config, source);
		cu.addPhaseOperation(new CompilationUnit.SourceUnitOperation() {
			
			public void call(SourceUnit source) throws CompilationFailedException
			{
				// Get the ModuleNode from the source
				ModuleNode module = source.getAST();
	
				// Add common star imports
				module.addImportPackage("com.evnevex.shape.");
				
				// Add common class imports
				module.addImport(DocOwner.class.getSimpleName(), new ClassNode(DocOwner.class));
				module.addImport(RMRow.class.getSimpleName(), new ClassNode(RMRow.class));
			}
			
		}, Phases.CONVERSION);
		return cu;
	}
}

}
