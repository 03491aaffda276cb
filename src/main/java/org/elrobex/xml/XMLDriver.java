package org.elrobex.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.elrobex.util.Cache;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses and creates DOM documents through the JAXP parser.
 */
public class XMLDriver
{
  private static XMLDriver defaultDriver = new XMLDriver();
  private DocumentBuilder builder;

  public static XMLDriver getDefaultDriver()
  {
    return defaultDriver;
  }

  public XMLDriver()
  {
    try
    {
      builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
    }
    catch (Exception e)
    {
      throw new IllegalStateException(e.toString());
    }
  }

  public Document parse(InputStream in) throws Exception
  {
    try
    {
      return builder.parse(in);
    }
    finally
    {
      in.close();
    }
  }

  /**
   * A new document holding only an empty root element with that tag.
   */
  public Document getNewDocument(String rootTag)
  {
    Document doc = builder.newDocument();
    doc.appendChild(doc.createElement(rootTag));
    return doc;
  }

  /**
   * Parses a classpath resource into the cache named by its root element's tag, each element
   * child put under its own tag. For example &lt;xforms&gt;&lt;person/&gt;&lt;/xforms&gt; puts
   * the person element under "person" in the "xforms" cache, beside what is there already.
   */
  public void parseResource(String path) throws Exception
  {
    InputStream in = XMLDriver.class.getResourceAsStream(path);
    if (in == null) throw new java.io.FileNotFoundException(path);
    Element root = parse(in).getDocumentElement();
    Cache cache = Cache.createCache(root.getTagName());
    NodeList children = root.getChildNodes();
    for (int i=0; i<children.getLength(); i++)
    {
      Node child = children.item(i);
      if (child instanceof Element)
        cache.put(child.getNodeName(), child);
    }
  }
}
