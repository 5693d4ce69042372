package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.LocalizedException;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import unix.utils.UnixFile;

/**
 * The CrontabPermsV1 Collector collects the owner, group, and
 * permissions of commands referenced by entries in the root user's crontab.<br> 
 * <br>
 * It does this by running crontab -l to retrieve root's crontab, and then parsing
 * the output to get the command and file names.  The command portion starts with the sixth
 * string of each non-comment line and runs to the end of the line.  The file names are
 * the first words of each command in that portion, where commands are separated
 * by ;, &amp; or |.  For example, the command portion of
 * the following entry is /usr/bin/logman -z 15 -p /var/log.<br>
 * <br>
 * 0 0 1,15 * * /usr/bin/logman -z 15 -p /var/log <br>
 *  <br>
 * Only names that exist as files are reported.<br>
 * <br>	
 *      UNIX_CRONTAB_PERMS_V1 Table
 *           --------------------
 * Column Name           Type 
 *	COMMAND			varchar(256)
 *  TEXT_PERMISSIONS	varchar(11)
 *  OCTAL_PERMISSIONS   varchar(4) 
 *  OWNER	            varchar(32)
 *	GROUP			varchar(32)
 */ 
public class CrontabPermsV1 extends CollectorV2
{  
  private static final int RELEASE = 7;
  private static final String TABLENAME [] = { "UNIX_CRONTAB_PERMS_V1" };

  private static final String DESCRIPTION = 
    "Description: Returns the owner, group, and permissions of root crontab tasks.\n" +
    "Command: crontab -l\n"; 
  
  private static final String[] PARAMETERS = {"PERM",
                                              "OWNER",
                                              "GROUP",
                                              "SCAN_LOCAL",
                                              "SCAN_REMOTE"
				};
  private static final String COMPATIBLE_OS[] = {"LINUX", "SUNOS", "HP-UX", "AIX"}; 
  private static final String COMMAND = "/usr/bin/crontab";
  private static final String COMMANDSTR [] = {"/bin/sh", "-c", "LANG=C " + COMMAND + " -l"};
  private static final int COMMAND_POS = 5;
  
  private static final CollectorTable.Column TABLE_DEFINITION [][] =
  {{
      new CollectorTable.Column ("COMMAND",Types.VARCHAR,256),
      new CollectorTable.Column ("TEXT_PERMISSIONS",Types.VARCHAR,11),
      new CollectorTable.Column ("OCTAL_PERMISSIONS",Types.VARCHAR,4),
      new CollectorTable.Column ("OWNER",Types.VARCHAR,32),
      new CollectorTable.Column ("GROUP",Types.VARCHAR,32)
    }
  } ;
  
  // Commands parsing states
  private static final char SEQCHAR_NONE =   '\u0000';
  private static final char SEQCHAR_BSLASH = '\\';  // escape with \ char
  private static final char SEQCHAR_DQUOTE = '\"'; // quote char " preserve special characters until next "
  private static final char SEQCHAR_SQUOTE = '\''; // quote char ' preserve special characters until next '
    
  // Commands termiation characters
  private static final char END_SCOLON = ';'; // ends the current command
  private static final char END_AMPER  = '&'; // for background execution terminates the command
  private static final char END_PIPE   = '|'; // Put data from a command in a command

  // Special value chracters
  private static final char WHITE_SPACE = ' '; 
  private static final char WHITE_TAB = '\t'; 

  private static final char SPECIAL_PERCENT = '%'; // Replace newline with new line without space


  public String[] getCompatibleOS ()
  {
    return(COMPATIBLE_OS);
  }

  public int getReleaseNumber()
  {
    return RELEASE;
  }

  public String getDescription()
  {
    return DESCRIPTION;
  }
  
  public Vector getParameters()
  {
    Vector v = new Vector();
    
    v.addAll(Arrays.asList(PARAMETERS));
    
    return v;
  }
  
  public CollectorTable[] getTables()
  {
    CollectorTable[] t = new CollectorTable[TABLENAME.length];
    
    for (int n = 0; n < TABLENAME.length; n++)
    {
      t[n] = new CollectorTable(TABLENAME[n]);
      
      for (int l = 0; l < TABLE_DEFINITION[n].length; l++)
      {
        t[n].addColumn(TABLE_DEFINITION[n][l]);
      }
    }
    		
    return t;
  }

  public Message[] executeV2()
  {
    Process process = null;
    BufferedReader outputReader = null;
    BufferedReader errorReader = null;
    Vector columns[] = null;
  
    entry(this, "executeV2");
    
    CollectorTable[] tables = getTables();

    columns = new Vector[TABLENAME.length];
    Message[] msg = new Message[TABLENAME.length];
    
    for (int i = 0; i < TABLENAME.length; i++)
    {
      msg[i] = new Message(TABLENAME[i]);

      columns[i] = tables[i].getColumns();
      
      String[] colnames = new String [ columns[i].size()];
    		for (int j = 0; j < columns[i].size(); j++)
        {
        	colnames[j] = ((CollectorTable.Column)columns[i].elementAt(j)).getName();
    		}
      
      msg[i].getDataVector().addElement(colnames);
      
    }
        
    try
    {
      // The value of the PERM parameter is a comma separated list 
      //of permissions entries (i.e. "600,700")
      //The value of the OWNER parameter is a comma separated list
      //of owner entries (i.e. "root,bin")
      //The value of the GROUP parameter is a comma separated list 
      //of group entries (i.e. "root,sys")

      Vector perm = getParameterValues("PERM");
      Vector owner = getParameterValues("OWNER");
      Vector group = getParameterValues("GROUP");
      Vector scanLocal = getParameterValues("SCAN_LOCAL");
      Vector scanRemote = getParameterValues("SCAN_REMOTE");
      
      String acceptedPerms = "";
      String acceptedOwners = "";
      String acceptedGrps = "";
      
      //Create a comma separated string of acceptedPerms entries
      for (int i = 0; i < perm.size(); i++)
      {
        //Ignore null or empty strings
        String p = (String)perm.elementAt(i);
        if (p != null  && !p.equals("") )
        {
          if (!acceptedPerms.equals(""))
            acceptedPerms += ",";
          acceptedPerms += p.trim();
         }
       }
      
      //Create a comma separated string of acceptedOwners entries
      for (int i = 0; i < owner.size(); i++)
      {
        //Ignore null or empty strings
        String o = (String)owner.elementAt(i);
        if (o != null  && !o.equals("") )
        {
          if (!acceptedOwners.equals(""))
            acceptedOwners += ",";
          acceptedOwners += o.trim();
        }
      }
      //Create a comma separated string of acceptedGrps entries
      for (int i = 0; i < group.size(); i++)
      {
        //Ignore null or empty strings
        String g = (String)group.elementAt(i);
        if (g != null  && !g.equals("") )
        {
          if (!acceptedGrps.equals(""))
            acceptedGrps += ",";
          acceptedGrps += g.trim();
        }
      }
      
      //An empty list means no filter
      if (acceptedPerms.equals(""))
        acceptedPerms = null;
      if (acceptedOwners.equals(""))
        acceptedOwners = null;
      if (acceptedGrps.equals(""))
        acceptedGrps = null;
      
      if (scanLocal.size() > 1) //more than one value, not allowed
      {
  	   	exit(this, "executeV2");
  	   	msg = new Message[1];
  	   	msg[0] = errorMessage("HCVHC0010E",
                               "com.ibm.jac.msg.CollectorMessages",
                               "Parameter {0} cannot have more than one value.",
                                new Object[]{PARAMETERS[3]});
        return msg;
      }

      if (scanRemote.size() > 1) //more than one value, not allowed
      {
  	   	exit(this, "executeV2");
  	   	msg = new Message[1];
  	   	msg[0] = errorMessage("HCVHC0010E",
                               "com.ibm.jac.msg.CollectorMessages",
                               "Parameter {0} cannot have more than one value.",
                                new Object[]{PARAMETERS[4]});
        return msg;
      }

      boolean scanLocalFiles = true; //default to true
      if (scanLocal.size() == 1)
      {
        if (! ((String) scanLocal.elementAt(0)).trim().equals("0") )
      	{
  	        if( ((String) scanLocal.elementAt(0)).trim().equals("1") )
  	          scanLocalFiles = true;
    				else //value specified is not allowed.
    				{
        	    exit(this, "executeV2");
              msg = new Message[1];
              msg[0] = errorMessage("HCVHC0009E",
                                  "com.ibm.jac.msg.CollectorMessages",
                                  "Incorrect values for parameter {0} were specified.",
                                   new Object[]{PARAMETERS[3]});
	            return msg;
    				} 
      	} 
	      else //value explicitly set to false
	        scanLocalFiles = false;
      }

      boolean scanRemoteFiles = true; //default to true
      if (scanRemote.size() == 1)
      {
        if (! ((String) scanRemote.elementAt(0)).trim().equals("0") )
      	{
  	        if( ((String) scanRemote.elementAt(0)).trim().equals("1") )
  	          scanRemoteFiles = true;
    				else //value specified is not allowed.
    				{
        	    exit(this, "executeV2");
              msg = new Message[1];
              msg[0] = errorMessage("HCVHC0009E",
                                  "com.ibm.jac.msg.CollectorMessages",
                                  "Incorrect values for parameter {0} were specified.",
                                   new Object[]{PARAMETERS[4]});
	            return msg;
    				} 
      	} 
	      else //value explicitly set to false
	        scanRemoteFiles = false;
      }
      
      if ( !(scanLocalFiles || scanRemoteFiles))
      {
        exit(this, "executeV2");
        msg = new Message[1];
        msg[0] = errorMessage("HCVHC0015E",
                               "com.ibm.jac.msg.CollectorMessages",
                               "Both the {0} and {1} parameters have been set to 0 (false). At least one must be set to 1 (true).",
                                new Object[]{PARAMETERS[3], PARAMETERS[4]});
        return msg;
        
      }
      

      File f = new File(COMMAND);
      //We assume crontab is running as root, and don't do further checks on the crontab file.
      if (!f.exists())
      {
        exit(this, "executeV2");
        msg = new Message[1];
        msg[0] = errorMessage("HCVHC0005E",
                               "com.ibm.jac.msg.CollectorMessages",
                               "The {0} command was not found ",
                               new Object[] {COMMAND});
        return msg;
      }
      try
      {
        //Run the crontab -l command
        process = Runtime.getRuntime().exec(COMMANDSTR);
      
      }
      catch (Exception exception)
      {
        stackTrace(exception, this, "executeV2");
        exit(this, "executeV2");
        msg = new Message[1];
        msg[0] = errorMessage("HCVHC0006E",
                               "com.ibm.jac.msg.CollectorMessages",
                               "An error occurred running the {0} command.",
                               new Object[] {COMMAND});
        return msg;
      } 		
      
      outputReader = new BufferedReader(new InputStreamReader (process.getInputStream()));
      
      String inputLine = null;
      
      int commandPosition = 0;
      StringTokenizer commandLine = null;
     
      while ((inputLine = outputReader.readLine()) != null)
      {
        if (!inputLine.startsWith("#")) // Ignore comments
        {
          commandPosition = 0;
          // A special time string such as @daily stands for the five schedule fields
          int schedulePos = inputLine.trim().startsWith("@") ? 1 : COMMAND_POS;
          
      		commandLine = new StringTokenizer(inputLine.trim());
      		
      		//Should not happen, but we will check
      		if (commandLine.countTokens() >= schedulePos+1)
      		{
            // Skip the schedule fields
            while (commandLine.hasMoreTokens() && (commandPosition != schedulePos))
            {
              commandLine.nextToken();
              commandPosition++;
            }
              
      			// Test each string to see if it exists as a file in the system.
            // getCommandsFileNames splits the rest of the line into commands,
            // honouring quotes and backslash escapes.
             
            Iterator ti = getCommandsFileNames(commandLine.nextToken("\n\r").trim());
      			while (ti.hasNext())
      			{
      			  String cmd = ((String) ti.next()).trim();
      			  
      				if (cmd.length() > 0)
      				{
      					File finalCommand = new File(cmd);
		  				  if (finalCommand.exists())
		  				  {
		  				    Object attrs[] = UnixFile.getAttributes(finalCommand, 
		  				        acceptedPerms, acceptedOwners, acceptedGrps, scanLocalFiles, scanRemoteFiles);
		  				    if (attrs != null)
		  				      msg[0].getDataVector().addElement(attrs);  
		  				  }
		  				  else		  					  
		  				  {
                logMessage("HCVHC0011W",
                    "com.ibm.jac.msg.CollectorMessages",
                    "File {0} does not exist.",
                    new Object[] {finalCommand.getName()});
            
		  				  }
      			  }
	  				}
          }
       	}
      }
     
      int returnCode = process.waitFor();
      if (returnCode == 0)
      {
        //do nothing, returnCode is success
      }
      else if (returnCode == 1)
      {
        exit(this, "executeV2");
        logMessage("HCVUA0051W",
                    "unix.any.CrontabPermsV1Messages",
                    "No crontab present for root user.");
        return msg;
      }
      else
      {
        errorReader = new BufferedReader(new InputStreamReader (process.getErrorStream()));

        String errorLine = null;
        StringBuffer errorBuffer = new StringBuffer("");
        
        while ((errorLine = errorReader.readLine()) != null)
        {
          errorBuffer.append(" ").append(errorLine);
        }
        String errorMessage = errorBuffer.toString();
        
        if (errorMessage == null)
          errorMessage = "";
        
        exit(this, "executeV2");
        msg = new Message[1];
        msg[0] = errorMessage("HCVHC0004E",
                               "com.ibm.jac.msg.CollectorMessages",
                               "The {0} command returned the following error message: {1}.",
                               new Object[] {COMMAND, errorMessage});
        return msg;	
      }	        	    	 		  		
    }
    
    catch (IOException ioException)
    {
      stackTrace(ioException, this, "executeV2");
      exit(this, "executeV2");
      msg = new Message[1];
      msg[0] = errorMessage("HCVHC0007E",
                             "com.ibm.jac.msg.CollectorMessages",
                             "An error occurred while reading the output from the {0} command.",
                             new Object[] {COMMAND});
      return msg;
    }

    catch (LocalizedException localizedException)
    {
      stackTrace(localizedException, this, "executeV2");
      exit(this, "executeV2");
      msg = new Message[1];
      msg[0] = errorMessage(localizedException);
      return msg;
    }
    
    catch (Exception exception)
    {
      stackTrace(exception, this, "executeV2");
      exit(this, "executeV2");
      msg = new Message[1];
      msg[0] = errorMessage("HCVHC0000E",
                             "com.ibm.jac.msg.CollectorMessages",
                             "The {0} collector encountered an exception in the {1} method. " +
                             "The following exception was not handled: {2}",
                             new Object[] { this.getClass().getName(), "executeV2", exception.getClass().getName() } );
      return msg;
    }
    finally
    {
      try
      {
        if (outputReader != null)
          outputReader.close();
        if (errorReader != null)
          errorReader.close();
        if (process != null)
          process.destroy();
      }
      catch (Exception exception1)
      {
        ;	// Do nothing
      }    
    }	
    
	  exit(this, "executeV2");
	  return msg;	
  }
  
  
  
  /**
   * This method returns an iterator of file names from the parameter passed.  
   * Only the first word of each command is kept; commands are separated by
   * ;, &amp; or |, and a word ends at a space, tab or %.<p> 
   * Text between matching double or single quotes is taken literally, and a
   * backslash makes the next character literal. The quote and backslash
   * characters themselves are not added to the names.
   * 
   * @param args the command portion of a crontab entry.
   * @return iterator containing all the strings (file names) in the command given.
   */
  protected Iterator getCommandsFileNames(String args)
  {
    ArrayList l = new ArrayList();

    char sequenceChar = SEQCHAR_NONE;
    boolean sepFound = false;
    int i = 0;
    
    StringBuffer item = new StringBuffer();
    
    for (i = 0; i < args.length(); i++)
    {
      char c = args.charAt(i);
      
      // Check to see if we are in a sequence first
      switch (sequenceChar)
      {
      case SEQCHAR_BSLASH:
        // Add the character regardless
      	item.append(c);

        // Reset the sequence
        sequenceChar = SEQCHAR_NONE;

        break;

      case SEQCHAR_SQUOTE:
      case SEQCHAR_DQUOTE:
    		if (c == sequenceChar) // look for the matching start char to stop escape sequence
    		{
          // Reset the character
          sequenceChar = SEQCHAR_NONE;
    		}
    		else
    		{
    			// quoted characters are added as they are
    			item.append(c);
    		}
    		
    		break;
      
      default: // not in a sequence, check the characters.
      	switch (c)
      	{
      	case WHITE_SPACE:
      	case WHITE_TAB:
      	case SPECIAL_PERCENT:
      		// end of command use, we will process just
      		// the first argument to use.
      		// return the first token we have, once it has begun.
      		if (!sepFound && item.length() > 0)
      		{
      			sepFound = true;
      	  		l.add(item.toString());
      		}
      		break;
      		
      	case END_SCOLON:
      	case END_PIPE:
      	case END_AMPER:
      		// End of the command, add the item if it was not added yet
      		if (!sepFound)
      		{
            l.add(item.toString());
      		}
      		sepFound = false;
      		item.setLength(0);
      		
      		break;

      	case SEQCHAR_BSLASH:
      	case SEQCHAR_SQUOTE:
      	case SEQCHAR_DQUOTE:
      		sequenceChar = c;
      		
      		break;
      		
      	default:
      		// No separator yet, add the character to the buffer we are building
      		// this is the command we are assembling.
      		if (!sepFound)
      		{
      		  item.append(c);
      		}
      	}//end of switch with no sequence.
      }//end of switch with sequence.
    }//end for
    if (!sepFound)
    {
      l.add(item.toString());
    }
    return l.iterator();
}   
}//end class
