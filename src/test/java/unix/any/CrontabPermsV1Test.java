/*
 * Runs the crontab permissions collector end to end as root, because the setup calls chown, mount
 * and crontab. Class setup builds the files and mount once. Each test gets a freshly installed
 * crontab naming them, passes NAME=VALUE parameters to executeV2, and compares the returned table
 * rows or error text. The helpers turn the returned Message array into tab-joined rows, the
 * COMMAND column, or an id-plus-text string.
 */
package unix.any;

import static org.junit.Assert.assertEquals;

import com.ibm.jac.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the collector as the host does, on a root crontab that names files made
 * here: a (4755), b (0640, owner nobody), c (3604, group nogroup) and r (0600)
 * on a tmpfs mounted under a remote-style name, which df -l leaves out.
 * Root's own crontab is saved and put back afterwards.
 */
public class CrontabPermsV1Test
{
  private static File dir;
  private static File saved;
  private static boolean hadCrontab;
  private static String a, b, c, r;

  @BeforeClass
  public static void makeFiles() throws Exception
  {
    // A temp file is created, deleted and recreated as a directory to get a unique directory name.
    dir = File.createTempFile("crontabperms", "");
    dir.delete();
    dir.mkdir();
    saved = new File(dir, "saved.cron");
    // The exit status of crontab -l records whether root had a crontab, so restore knows whether
    // to reinstall the saved copy or remove the test crontab.
    hadCrontab = sh("crontab -l > " + saved) == 0;
    a = dir + "/a";
    b = dir + "/b";
    c = dir + "/c";
    r = dir + "/remote/r";
    // Joining with && makes any failed step give a nonzero status and fail setup. In 3604 the 3 is
    // setgid (2) plus sticky (1), and group and others lack execute, so ls shows S and T, which is
    // how 3604 reads back.
    assertEquals(0, sh("cd " + dir + " && touch a b c && chmod 4755 a && chmod 0640 b && chmod 3604 c" +
                       " && chown nobody b && chgrp nogroup c && mkdir remote" +
                       " && mount -t tmpfs collector-test:/export remote && touch " + r + " && chmod 0600 " + r));
  }

  @AfterClass
  public static void restore() throws Exception
  {
    sh(hadCrontab ? "crontab " + saved : "crontab -r");
    // Unmounting first leaves the mount point as a plain directory that rm -rf can remove.
    sh("umount " + dir + "/remote; rm -rf " + dir);
  }

  @Before
  public void setCrontab() throws Exception
  {
    File cron = new File(dir, "test.cron");
    // The comment line, the MAILTO line and the missing file yield no rows in testCollect. b and c
    // share one line, split by the semicolon.
    assertEquals(0, sh("printf '%s\\n' '# a comment' 'MAILTO=root' '0 0 * * * " + a + " >/dev/null'" +
                       " '*/5 * * * * " + b + " -x; " + c + "' '1 2 3 4 5 " + dir + "/missing arg'" +
                       " '0 1 * * * " + r + "' > " + cron + " && crontab " + cron));
  }

  @Test
  public void testCollect()
  {
    // Rows follow crontab order after the header, and octal permissions always have four digits,
    // as in 0640.
    assertEquals(Arrays.asList(new String[] {
                   "COMMAND\tTEXT_PERMISSIONS\tOCTAL_PERMISSIONS\tOWNER\tGROUP",
                   a + "\t-rwsr-xr-x\t4755\troot\troot",
                   b + "\t-rw-r-----\t0640\tnobody\troot",
                   c + "\t-rw---Sr-T\t3604\troot\tnogroup",
                   r + "\t-rw-------\t0600\troot\troot"}),
                 table(collect(new String[0])));
  }

  @Test
  public void testNoCrontab() throws Exception
  {
    // With no crontab, only the header row remains.
    assertEquals(0, sh("crontab -r"));
    assertEquals(Arrays.asList(new String[] {"COMMAND\tTEXT_PERMISSIONS\tOCTAL_PERMISSIONS\tOWNER\tGROUP"}),
                 table(collect(new String[0])));
  }

  @Test
  public void testParameterErrors()
  {
    assertEquals("HCVHC0010E Parameter SCAN_LOCAL cannot have more than one value.",
                 error(collect(new String[] {"SCAN_LOCAL=1", "SCAN_LOCAL=0"})));
    assertEquals("HCVHC0009E Incorrect values for parameter SCAN_REMOTE were specified.",
                 error(collect(new String[] {"SCAN_REMOTE=2"})));
    assertEquals("HCVHC0015E Both the SCAN_LOCAL and SCAN_REMOTE parameters have been set to 0 (false). " +
                 "At least one must be set to 1 (true).",
                 error(collect(new String[] {"SCAN_LOCAL=0", "SCAN_REMOTE=0"})));
  }

  @Test
  public void testCommandsFileNames()
  {
    // Each command after ;, |, & or && contributes its first word, and arguments are dropped.
    assertEquals(Arrays.asList(new String[] {"/bin/a", "/bin/b", "/bin/c", "/bin/d", "/bin/e"}),
                 names("/bin/a -x; /bin/b | /bin/c & /bin/d && /bin/e arg"));
    // Quotes and backslash escapes keep spaces inside a name, and a bare | still splits commands.
    assertEquals(Arrays.asList(new String[] {"/tmp/a b", "/tmp/c d", "/tmp/e f"}),
                 names("\"/tmp/a b\" -x; '/tmp/c d'|/tmp/e\\ f arg%input"));
  }

  @Test
  public void testFilters()
  {
    // Entries are trimmed and compared as octal numbers, so " 640" matches 0640 while 4755 matches
    // a.
    assertEquals(Arrays.asList(new String[] {a, b}), commands(collect(new String[] {"PERM=4755, 640"})));
    assertEquals(Arrays.asList(new String[] {b}), commands(collect(new String[] {"OWNER=daemon,nobody"})));
    assertEquals(Arrays.asList(new String[] {c}), commands(collect(new String[] {"GROUP=nogroup,sys"})));
  }

  @Test
  public void testScanLocalRemote()
  {
    // r sits on the tmpfs mount that df -l omits, so it counts as remote, while a, b and c count
    // as local.
    assertEquals(Arrays.asList(new String[] {r}),
                 commands(collect(new String[] {"SCAN_LOCAL=0", "SCAN_REMOTE=1"})));
    assertEquals(Arrays.asList(new String[] {a, b, c}),
                 commands(collect(new String[] {"SCAN_LOCAL=1", "SCAN_REMOTE=0"})));
  }

  private static int sh(String command) throws Exception
  {
    return Runtime.getRuntime().exec(new String[] {"/bin/sh", "-c", command}).waitFor();
  }

  // Sets each NAME=VALUE as one value of NAME and runs the collector
  private static Message[] collect(String[] params)
  {
    CrontabPermsV1 collector = new CrontabPermsV1();
    for (int i = 0; i < params.length; i++)
    {
      // Repeated names append to the same value list, which is how testParameterErrors gives
      // SCAN_LOCAL two values.
      String name = params[i].substring(0, params[i].indexOf('='));
      Vector values = collector.getParameterValues(name);
      values.addElement(params[i].substring(name.length() + 1));
      collector.setParameterValues(name, values);
    }
    return collector.executeV2();
  }

  private static List table(Message[] msg)
  {
    // A successful run returns exactly one message, the table.
    assertEquals(1, msg.length);
    assertEquals("UNIX_CRONTAB_PERMS_V1", msg[0].getTableName());
    List rows = new ArrayList();
    Vector data = msg[0].getDataVector();
    for (int i = 0; i < data.size(); i++)
    {
      StringBuffer line = new StringBuffer();
      Object[] row = (Object[]) data.elementAt(i);
      for (int j = 0; j < row.length; j++)
        line.append(j > 0 ? "\t" : "").append(row[j]);
      rows.add(line.toString());
    }
    return rows;
  }

  // The COMMAND column of each row after the header
  private static List commands(Message[] msg)
  {
    List rows = table(msg);
    List commands = new ArrayList();
    // Starting at 1 skips the header row.
    for (int i = 1; i < rows.size(); i++)
      commands.add(((String) rows.get(i)).split("\t")[0]);
    return commands;
  }

  private static String error(Message[] msg)
  {
    assertEquals(1, msg.length);
    return msg[0].getMessageId() + " " + msg[0].getMessageText();
  }

  // The non-empty names, as executeV2 checks them
  private static List names(String args)
  {
    List names = new ArrayList();
    for (Iterator i = new CrontabPermsV1().getCommandsFileNames(args); i.hasNext();)
    {
      // Blank entries from splitting are trimmed and skipped.
      String name = ((String) i.next()).trim();
      if (name.length() > 0)
        names.add(name);
    }
    return names;
  }
}
