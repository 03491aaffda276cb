package org.elrobex.xml;

import org.w3c.dom.Node;

/**
 * Resolves expressions embedded in text against a data node.
 */
public class ExpressionUtilities
{
  /**
   * Replaces each @{path} in the phrase with that path's value from node, so "Item @{name}"
   * becomes "Item Smith". When a path selects nothing, the whole result is empty.
   */
  public static String dereferencePhrase(String phrase, Node node)
  {
    StringBuffer result = new StringBuffer();
    int from = 0;
    int start = phrase.indexOf("@{");
    int end = start < 0 ? -1 : phrase.indexOf('}', start);
    while (end >= 0)
    {
      String value = XMLUtil.getStringValue(node, phrase.substring(start + 2, end));
      if (value == null) return "";
      result.append(phrase.substring(from, start)).append(value);
      from = end + 1;
      start = phrase.indexOf("@{", from);
      end = start < 0 ? -1 : phrase.indexOf('}', start);
    }
    result.append(phrase.substring(from));
    return result.toString();
  }
}
