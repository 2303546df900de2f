/*
 * Runs a command after replacing each registered variable name in its words with that variable's
 * value. addVariable stores names and values in two parallel vectors kept in step by index;
 * execCommand substitutes into every word and hands the resulting array to Runner.
 */
package dogma.djm.resource;

import java.util.Vector;

public class CommandRunner {
	
	static final boolean debug = false;
	
	private Vector variableName = new Vector();
	private Vector variableValue = new Vector();
	
	
	public synchronized void addVariable(String var, String value) {
		variableName.addElement(var);
		variableValue.addElement(value);
	}
	
	public synchronized void execCommand(Vector command) {
		String[] commandArray = new String[command.size()];
		for(int i = 0; i < commandArray.length; i++) {
			commandArray[i] = 
				resolveVariables(
					(String)command.elementAt(i)
				);
		}
		
		new Runner(commandArray);
	}
	
	private String resolveVariables(String command) {
		
		// Variables apply in the order they were added, each to the text left by the earlier ones,
		// so a value containing a later name is replaced again.
		for(int i = 0; i < variableName.size(); i++) {
			String var = (String)variableName.elementAt(i);
			if(command.indexOf(var) >= 0) {
				command = Util.replaceString(command, var, (String)variableValue.elementAt(i));
			}
		}
		
		return command;
	}
	
	/**
	 * Runs the command-line arguments as one command with no variables set.
	 */
	public static void main(String[] args) {
		CommandRunner runner = new CommandRunner();
		Vector v = new Vector();
		for(int i = 0; i < args.length; i++) {
			v.addElement(args[i]);
		}
		
		runner.execCommand(v);
	}

}
