/*
 * Supplies the English text for a root crontab ownership and permissions check as a
 * ListResourceBundle: a description entry and two message IDs, each mapped to its text, with
 * getContents handing the key and text table to ResourceBundle for lookup by key.
 */
package unix.any;

import java.util.ListResourceBundle;

//------------------------------------------------------------------------------
// Begin Class CrontabPermsV1Messages

public class CrontabPermsV1Messages extends ListResourceBundle {

	// Constants:
	private static final String COPYRIGHT = "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Corp. 2003, 2004 The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	/**
	 * Holds the fully qualified class name, usable as the base name for ResourceBundle.getBundle.
	 */
	public static final String CLASS_NAME = "unix.any.CrontabPermsV1Messages";

	public static final String description = "description"; //$NON-NLS-1$
	
	//Message IDs	
	public static final String HCVUA0050E = "HCVUA0050E"; //$NON-NLS-1$
	/**
	 * Each ID constant equals its own key string, and each message text begins with that ID; {0}
	 * and {1} are MessageFormat-style placeholders.
	 */
	public static final String HCVUA0051W = "HCVUA0051W"; //$NON-NLS-1$

	// Methods:
	public Object[][] getContents() {
		// Returns the shared static table itself, not a copy, so callers must not change it.
		return contents_;
	}

	// Data:
	private static final Object[][] contents_ = {
		{ 
			description,
			"Description: Returns the owner, group, and permissions of root " +
			            "crontab tasks.\n" +
			            "Command: crontab -l\n"
		}, {
			HCVUA0050E,
			"HCVUA0050E At least one of the parameters, {0} and {1}, " +
			            "must be set to 1 (true)."
		}, {
			HCVUA0051W,
			"HCVUA0051W No crontab present for root user."
		}
	};
} // End Class CrontabPermsV1Messages
