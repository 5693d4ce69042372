package unix.utils;

import com.ibm.jac.LocalizedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * UnixFile reads the permissions, owner and group of a file with ls -ld, and
 * finds with df -l whether the file is on a local or a remote (network) file
 * system: df -l leaves out the remote ones.
 */
public class UnixFile
{
  private static final String LS_COMMAND = "ls -ld";
  private static final String DF_COMMAND = "df -P -l";

  /**
   * This method returns the attributes of a file in the column order of the
   * UNIX_CRONTAB_PERMS_V1 table: path, text permissions, octal permissions,
   * owner and group. It returns null when the file fails a filter.<p>
   *
   * @param file the file, with its path as it was given.
   * @param acceptedPerms comma separated list of octal permissions (i.e. "600,700"), null for no filter.
   * @param acceptedOwners comma separated list of owners (i.e. "root,bin"), null for no filter.
   * @param acceptedGrps comma separated list of groups (i.e. "root,sys"), null for no filter.
   * @param scanLocalFiles false to leave out files on local file systems.
   * @param scanRemoteFiles false to leave out files on remote file systems.
   * @return the row of the file, or null.
   */
  public static Object[] getAttributes(File file, String acceptedPerms, String acceptedOwners,
                                       String acceptedGrps, boolean scanLocalFiles, boolean scanRemoteFiles)
    throws LocalizedException, IOException, InterruptedException
  {
    // i.e. -rwsr-xr-x 1 root root 68208 Mar 23  2023 /usr/bin/passwd
    StringTokenizer ls = new StringTokenizer((String) runCommand(LS_COMMAND, file, true).elementAt(0));
    String textPerms = ls.nextToken();
    ls.nextToken(); // number of links
    String owner = ls.nextToken();
    String group = ls.nextToken();
    String octalPerms = getOctalPermissions(textPerms);

    if (!isAccepted(octalPerms, acceptedPerms, true) ||
        !isAccepted(owner, acceptedOwners, false) ||
        !isAccepted(group, acceptedGrps, false))
      return null;

    if (!(scanLocalFiles && scanRemoteFiles))
    {
      // df -l prints its header and the file system of a local file, nothing for a remote one
      boolean local = runCommand(DF_COMMAND, file, false).size() > 1;
      if (local ? !scanLocalFiles : !scanRemoteFiles)
        return null;
    }

    return new Object[] {file.getPath(), textPerms, octalPerms, owner, group};
  }

  /**
   * Converts permissions as ls -l prints them (i.e. -rwsr-xr-x) to four octal
   * digits, the setuid, setgid and sticky digit first (i.e. 4755).
   */
  private static String getOctalPermissions(String textPerms)
  {
    int special = 0;
    StringBuffer octal = new StringBuffer();

    for (int n = 0; n < 3; n++)
    {
      int digit = 0;
      if (textPerms.charAt(3 * n + 1) == 'r')
        digit += 4;
      if (textPerms.charAt(3 * n + 2) == 'w')
        digit += 2;

      // s and t also mean execute, S and T do not
      char c = textPerms.charAt(3 * n + 3);
      if (c == 'x' || c == 's' || c == 't')
        digit += 1;
      if (c != 'x' && c != '-')
        special += 4 >> n; // setuid for the owner, setgid for the group, sticky for others

      octal.append(digit);
    }

    return special + octal.toString();
  }

  /**
   * Tells whether the value is one of the comma separated accepted entries,
   * compared as octal numbers when octal is true. A null list accepts all.
   */
  private static boolean isAccepted(String value, String accepted, boolean octal)
  {
    if (accepted == null)
      return true;

    StringTokenizer entries = new StringTokenizer(accepted, ",");
    while (entries.hasMoreTokens())
    {
      String entry = entries.nextToken().trim();
      if (octal ? Integer.parseInt(entry, 8) == Integer.parseInt(value, 8) : entry.equals(value))
        return true;
    }
    return false;
  }

  /**
   * Runs the command with LANG=C on the file and returns the lines of its
   * output. When checkError is true and the command fails, its error message
   * is thrown.
   */
  private static Vector runCommand(String command, File file, boolean checkError)
    throws LocalizedException, IOException, InterruptedException
  {
    // The path is handed to the shell as $1, so that it is not parsed again
    String commandStr[] = {"/bin/sh", "-c", "LANG=C " + command + " \"$1\"", "sh", file.getPath()};
    Process process = Runtime.getRuntime().exec(commandStr);
    BufferedReader outputReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
    BufferedReader errorReader = new BufferedReader(new InputStreamReader(process.getErrorStream()));

    try
    {
      Vector lines = new Vector();
      String line = null;
      while ((line = outputReader.readLine()) != null)
      {
        lines.addElement(line);
      }

      StringBuffer errorBuffer = new StringBuffer("");
      while ((line = errorReader.readLine()) != null)
      {
        errorBuffer.append(" ").append(line);
      }

      if (process.waitFor() != 0 && checkError)
      {
        throw new LocalizedException("HCVHC0004E",
                                     "com.ibm.jac.msg.CollectorMessages",
                                     "The {0} command returned the following error message: {1}.",
                                     new Object[] {command, errorBuffer.toString()});
      }
      return lines;
    }
    finally
    {
      outputReader.close();
      errorReader.close();
      process.destroy();
    }
  }
}
