// Example start: does the compliance host's part for the CrontabPermsV1 collector.
// It creates the collector, hands it the NAME=VALUE arguments as parameter values,
// calls executeV2() and prints what comes back.
package example;

import com.ibm.jac.Message;

import java.util.Vector;

import unix.any.CrontabPermsV1;

public class RunCollector
{
  public static void main(String[] args)
  {
    CrontabPermsV1 collector = new CrontabPermsV1();

    // Each NAME=VALUE argument is one value of the parameter NAME
    for (int i = 0; i < args.length; i++)
    {
      int equals = args[i].indexOf('=');
      String name = args[i].substring(0, equals);
      Vector values = collector.getParameterValues(name);
      values.addElement(args[i].substring(equals + 1));
      collector.setParameterValues(name, values);
    }

    Message[] messages = collector.executeV2();

    for (int i = 0; i < messages.length; i++)
    {
      if (messages[i].getMessageId() != null)
      {
        System.out.println(messages[i].getMessageId() + " " + messages[i].getMessageText());
      }
      else
      {
        // A table: its name, then one line a row, the column names first
        System.out.println(messages[i].getTableName());
        Vector rows = messages[i].getDataVector();
        for (int r = 0; r < rows.size(); r++)
        {
          Object[] row = (Object[]) rows.elementAt(r);
          StringBuffer line = new StringBuffer();
          for (int c = 0; c < row.length; c++)
          {
            if (c > 0)
              line.append('\t');
            line.append(row[c]);
          }
          System.out.println(line);
        }
      }
    }
  }
}
