package org.elrobex.xml;

import java.util.StringTokenizer;

import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads and writes DOM nodes by XPath paths relative to a node, such as "caption", "@ref",
 * "a/b/@c" or ".". A null node or a path that selects nothing reads as null.
 */
public class XMLUtil
{
  private static XPathFactory xpathFactory = XPathFactory.newInstance();

  /**
   * All nodes the path selects from node, in document order; none for a null node.
   */
  public static Node[] select(Node node, String path)
  {
    if (node == null) return new Node[0];
    try
    {
      NodeList list = (NodeList)xpathFactory.newXPath().evaluate(path, node, XPathConstants.NODESET);
      Node[] nodes = new Node[list.getLength()];
      for (int i=0; i<nodes.length; i++)
        nodes[i] = list.item(i);
      return nodes;
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Bad path '" + path + "': " + e);
    }
  }

  /**
   * The first node the path selects, or null.
   */
  public static Node dereference(Node node, String path)
  {
    Node[] nodes = select(node, path);
    return nodes.length > 0 ? nodes[0] : null;
  }

  /**
   * The first element the path selects, or null.
   */
  public static Element selectFirstElement(Node node, String path)
  {
    Node[] nodes = select(node, path);
    for (int i=0; i<nodes.length; i++)
      if (nodes[i] instanceof Element) return (Element)nodes[i];
    return null;
  }

  /**
   * The text of the first node the path selects, or null when it selects nothing.
   */
  public static String getStringValue(Node node, String path)
  {
    Node n = dereference(node, path);
    return n == null ? null : n.getTextContent();
  }

  /**
   * The attribute's value, or null for a null element or a missing attribute.
   */
  public static String getAttribute(Element element, String name)
  {
    if (element == null || !element.hasAttribute(name)) return null;
    return element.getAttribute(name);
  }

  /**
   * Sets the text of the node at path below element, creating the missing elements on the way
   * and the attribute or element at its end.
   */
  public static void setStringValue(Element element, String path, String value)
  {
    Document doc = element.getOwnerDocument();
    Element current = element;
    StringTokenizer st = new StringTokenizer(path, "/");
    while (st.hasMoreTokens())
    {
      String token = st.nextToken().trim();
      if (token.startsWith("@"))
      {
        current.setAttribute(token.substring(1), value);
        return;
      }
      if (!token.equals("."))
      {
        Element child = selectFirstElement(current, token);
        if (child == null)
        {
          child = doc.createElement(token);
          current.appendChild(child);
        }
        current = child;
      }
    }
    current.setTextContent(value);
  }
}
