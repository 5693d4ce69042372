// Stand-in for the compliance host's collector framework (com.ibm.jac), which is
// not available here. It holds only what the collector and the example call.
package com.ibm.jac;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Base class of a collector: the host sets the parameter values, then calls executeV2().
 */
public abstract class CollectorV2
{
  private Hashtable parameters = new Hashtable();

  public abstract String[] getCompatibleOS();

  public abstract int getReleaseNumber();

  public abstract String getDescription();

  public abstract Vector getParameters();

  public abstract CollectorTable[] getTables();

  public abstract Message[] executeV2();

  /**
   * Returns the values that the host set for the parameter, an empty Vector when none.
   */
  public Vector getParameterValues(String name)
  {
    Vector values = (Vector) parameters.get(name);
    if (values == null)
      values = new Vector();
    return values;
  }

  public void setParameterValues(String name, Vector values)
  {
    parameters.put(name, values);
  }

  public Message errorMessage(String id, String bundle, String text, Object[] args)
  {
    return new Message(id, getText(id, bundle, text, args));
  }

  public Message errorMessage(LocalizedException exception)
  {
    return errorMessage(exception.getId(), exception.getBundle(), exception.getText(), exception.getArgs());
  }

  public void logMessage(String id, String bundle, String text)
  {
    logMessage(id, bundle, text, null);
  }

  public void logMessage(String id, String bundle, String text, Object[] args)
  {
    System.err.println(getText(id, bundle, text, args));
  }

  public void entry(Object object, String method)
  {
    System.err.println("entry: " + object.getClass().getName() + "." + method);
  }

  public void exit(Object object, String method)
  {
    System.err.println("exit: " + object.getClass().getName() + "." + method);
  }

  public void stackTrace(Throwable throwable, Object object, String method)
  {
    System.err.println("exception in " + object.getClass().getName() + "." + method);
    throwable.printStackTrace();
  }

  /**
   * The text under the id in the bundle when that bundle loads, else the given
   * text, formatted with the args.
   */
  private static String getText(String id, String bundle, String text, Object[] args)
  {
    try
    {
      text = ResourceBundle.getBundle(bundle).getString(id);
    }
    catch (MissingResourceException e)
    {
      // keep the given text
    }
    return MessageFormat.format(text, args);
  }

  /**
   * A table that a collector returns: its columns.
   */
  public static class CollectorTable
  {
    private Vector columns = new Vector();

    // The table name is the host's business; the collector's Message carries it back
    public CollectorTable(String name)
    {
    }

    public void addColumn(Column column)
    {
      columns.addElement(column);
    }

    public Vector getColumns()
    {
      return columns;
    }

    public static class Column
    {
      private String name;

      // The SQL type and length are the host's business; this stand-in keeps the name alone
      public Column(String name, int sqlType, int length)
      {
        this.name = name;
      }

      public String getName()
      {
        return name;
      }
    }
  }
}
