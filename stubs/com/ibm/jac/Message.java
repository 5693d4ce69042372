// Stand-in for the compliance host's collector framework (com.ibm.jac), which is
// not available here. It holds only what the collector and the example call.
package com.ibm.jac;

import java.util.Vector;

/**
 * What a collector returns: the rows of a table, or an error with its id and text.
 */
public class Message
{
  private String tableName;
  private Vector dataVector = new Vector();
  private String messageId;
  private String messageText;

  public Message(String tableName)
  {
    this.tableName = tableName;
  }

  public Message(String messageId, String messageText)
  {
    this.messageId = messageId;
    this.messageText = messageText;
  }

  public String getTableName()
  {
    return tableName;
  }

  public Vector getDataVector()
  {
    return dataVector;
  }

  /**
   * The id of an error message, null for a table.
   */
  public String getMessageId()
  {
    return messageId;
  }

  public String getMessageText()
  {
    return messageText;
  }
}
