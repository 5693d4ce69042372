// Stand-in for the compliance host's collector framework (com.ibm.jac), which is
// not available here. It holds only what the collector and the example call.
package com.ibm.jac;

/**
 * An error with the id, bundle, default text and arguments of its message.
 */
public class LocalizedException extends Exception
{
  private String id;
  private String bundle;
  private String text;
  private Object[] args;

  public LocalizedException(String id, String bundle, String text, Object[] args)
  {
    super(id + " " + text);
    this.id = id;
    this.bundle = bundle;
    this.text = text;
    this.args = args;
  }

  public String getId()
  {
    return id;
  }

  public String getBundle()
  {
    return bundle;
  }

  public String getText()
  {
    return text;
  }

  public Object[] getArgs()
  {
    return args;
  }
}
