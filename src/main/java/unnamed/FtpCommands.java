/*
 * Maps FTP command prefixes to the leading reply digits each command accepts. The table is static
 * but only the constructor fills it, so getReplyClasses returns null until an instance exists. It
 * also returns null for any unlisted command. Keys for commands that take an argument keep their
 * trailing space, so lookups must use the same spelling.
 */
package unnamed;

import java.util.Hashtable;

public final class FtpCommands {
	public static final Hashtable COMMANDS = new Hashtable();

	public FtpCommands() {
		// FTP_INIT is a pseudo-command key, not an FTP verb.
		COMMANDS.put("FTP_INIT", new String[] {"2"});
		
		COMMANDS.put("ACCT ", new String[] {"2"});
		// Transfer commands also accept 1, the preliminary reply sent before the final one.
		COMMANDS.put("APPE ", new String[] {"1", "2"});		
		COMMANDS.put("CDUP", new String[] {"2"});
		COMMANDS.put("CWD ", new String[] {"2"});
		COMMANDS.put("DELE ", new String[] {"2"});
		COMMANDS.put("LIST", new String[] {"1", "2"});
		COMMANDS.put("MKD ", new String[] {"2"});
		COMMANDS.put("PASV", new String[] {"2"});
		// PASS and USER also accept 3, for example a 331 reply asking for more information.
		COMMANDS.put("PASS ", new String[] {"2", "3"});
		COMMANDS.put("PORT ", new String[] {"2"});
		COMMANDS.put("PWD", new String[] {"2"});
		COMMANDS.put("QUIT", new String[] {"2"});
		COMMANDS.put("RETR ", new String[] {"1", "2"});
		COMMANDS.put("RNFR ", new String[] {"3"});
		COMMANDS.put("RNTO ", new String[] {"2"});
		COMMANDS.put("REST ", new String[] {"3"});
		COMMANDS.put("RMD ", new String[] {"2"});		
		COMMANDS.put("SITE ", new String[] {"2"});
		COMMANDS.put("STOR ", new String[] {"1", "2"});
		COMMANDS.put("SYST", new String[] {"2"});
		COMMANDS.put("TYPE ", new String[] {"2"});
		COMMANDS.put("USER ", new String[] {"3", "2"});
		COMMANDS.put("ABOR", new String[] {"2"});
	}

	public final String[] getReplyClasses(String command) {
		return (String[]) FtpCommands.COMMANDS.get(command);
	}
}
