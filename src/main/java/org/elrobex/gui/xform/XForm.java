/*
 * Builds a vertically stacked Swing form from an XML description and binds its fields to a DOM
 * data tree. configure reads each element under the "components" child, creates the XComponent
 * class mapped to that tag, and records it in xkids. addDataNode then binds each kid to the nodes
 * its ref path selects under the form's data node. Where a path matches nothing, it builds a
 * detached element or attribute chain and records it in two tables. nodeEdited attaches that chain
 * to the document when a kid reports an edit. Static helpers load a form element from a file, or
 * look one up by name or by tag through a static table and the shared cache.
 */
package org.elrobex.gui.xform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.FileInputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.Scrollable;
import javax.swing.border.Border;

import org.elrobex.util.Cache;
import org.elrobex.xml.ExpressionUtilities;
import org.elrobex.xml.XMLDriver;
import org.elrobex.xml.XMLUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * The form registers itself as listener on every kid it creates, so kid edits arrive in
 * nodeEdited. As a Scrollable it tracks the viewport width but not its height, so inside a scroll
 * pane it wraps horizontally and scrolls vertically.
 */
public class XForm extends XComponent implements Scrollable, XComponentListener 
{
  /**
   * Cache region that getNamedForm and forElement read form elements from.
   */
  public static final String FORM_CACHE = "xforms";
  private static final String PATH_COMPONENTS = "components";
  private VerticalStackLayout layout;
  /**
   * Rebuilt by configure; clear, setEnabled and addDataNode iterate this array, not the Swing
   * child list.
   */
  private XComponent [] xkids = new XComponent[0];
  /**
   * Both tables are keyed by the leaf node of a chain built in addDataNode: this one maps to the
   * topmost node of that chain, the next to the existing node the chain belongs under.
   */
  private Hashtable newNodeTreeRoots = new Hashtable();
  private Hashtable newNodeTreeParents = new Hashtable();
  protected Node dataNode = null;
  private Node dataNodeParent = null;
  /**
   * Static and shared by every form: maps a root tag name to its form element, filled by loadForm
   * and by cache hits in forElement.
   */
  private static Hashtable formsByTag = new Hashtable();
  private static XMLDriver xmlDriver = XMLDriver.getDefaultDriver();
  private static Border defaultBorder = null;
  /**
   * Parses the file at the given path; any failure is printed and null is returned.
   */
  public static XForm loadForm(final String uri)
  {
    XForm xform = null;
    try
    {
      FileInputStream fis = new FileInputStream(uri);
      Document doc = xmlDriver.parse(fis);
      Element el = doc.getDocumentElement();
      xform = new XForm(el);
      String tagName = el.getTagName();
      // Registering the root tag lets forElement later build forms for data elements with the same
      // tag name.
      formsByTag.put(tagName, el);
    }
    catch(Exception e) { e.printStackTrace(); }
    return xform;
  }
  public static XForm getNamedForm(String name)
  {
    // Each call wraps the cached element in a new XForm, so the forms share one element; null when
    // the name is not cached.
    Element e = (Element)Cache.get(FORM_CACHE, name);
    if (e != null) return new XForm(e);
    return null;
  }
  public static XForm forElement(Element tag)
  {
    String tagName = tag.getTagName();
    // Checks the static table first, then the cache; a cache hit is copied into the table so later
    // lookups skip the cache.
    Element e = (Element)formsByTag.get(tagName);
    if (e == null)
    {
      e = (Element)Cache.get(FORM_CACHE, tagName);
      if (e != null) formsByTag.put(tagName, e);
    }
    if (e != null) return new XForm(e);
    return null;
  }
  public XForm(final Element componentElement)
  {
    setComponentElement(componentElement);
    configure(componentElement);
    // Copies the background of a fresh JButton so the form uses the current look and feel's
    // default button colour.
    setBackground((new JButton()).getBackground());
    layout = new VerticalStackLayout();
    setLayout(layout);
    if (defaultBorder != null)
      setBorder(defaultBorder);
    // Must follow the layout assignment, because setSpacing calls through layout.
    setSpacing(3);
  }
  /**
   * Unlike xkids, this filters the current Swing children, so it reflects whatever is added now,
   * in child order.
   */
  public XComponent [] getXComponents()
  {
    Component [] components = getComponents();
    Vector v = new Vector();
    for (int i=0; i<components.length; i++)
      if (components[i] instanceof XComponent)
        v.addElement(components[i]);
    int size = v.size();
    XComponent arr[] = new XComponent[size];
    for (int i=0; i<size; i++)
      arr[i] = (XComponent)v.elementAt(i);
    return arr;
  }
  /**
   * True if any direct XComponent child is zoomable; false when there are none.
   */
  public boolean isZoomable()
  {
    XComponent xchildren[] = getXComponents();
    for (int i=0; i<xchildren.length; i++)
      if (xchildren[i].isZoomable()) return true;
    return false;
  }
  public void setSpacing(int spaces)
  {
    layout.setSpacing(spaces);
  }
  public int getSpacing()
  {
    return layout.getSpacing();
  }
  public XForm()
  {
    // The new "form" root has no "components" child, so configure leaves xkids empty.
    this(xmlDriver.getNewDocument("form").getDocumentElement());
  }
  public XForm(String name, String ref)
  {
    this(xmlDriver.getNewDocument("form").getDocumentElement());
    // These attributes are set after configure has run, and setting them does not reconfigure.
    getComponentElement().setAttribute("name", name);
    getComponentElement().setAttribute("ref", ref);
  }
  public Element addTextField(String caption, String ref)
  {
    return addXComponent("textfield", caption, ref);
  }
  public Element addTextArea(String caption, String ref)
  {
    return addXComponent("textarea", caption, ref);
  }
  public Element addTable(String caption, String ref)
  {
    return addXComponent("table", caption, ref);
  }
  public Element addTable(String caption, String ref, XForm tableForm)
  {
    Element tableEl = addXComponent("table", caption, ref);
    Element formEl = tableForm.getComponentElement();
    // Deep-imports the other form's element into this document under the table element, then
    // reconfigures again, since addXComponent configured before the nested form existed.
    tableEl.appendChild(tableEl.getOwnerDocument().importNode(formEl, true));
    reconfigure();
    return tableEl;
  }
  /**
   * The caption goes through XMLUtil.setStringValue and the ref into an attribute. The
   * "components" child is created on first use. reconfigure then replaces every kid with a new
   * instance, so data bindings are lost until addDataNode runs again.
   */
  public Element addXComponent(String tagname, String caption, String ref)
  {
    Document doc = getComponentElement().getOwnerDocument();
    Element newComponent = doc.createElement(tagname);
    XMLUtil.setStringValue(newComponent, "caption", caption);
    newComponent.setAttribute("ref", ref);
    Element compsEl = XMLUtil.selectFirstElement(this.getComponentElement(), PATH_COMPONENTS);
    if (compsEl==null)
    {
      compsEl = doc.createElement(PATH_COMPONENTS);
      getComponentElement().appendChild(compsEl);
    }
    compsEl.appendChild(newComponent);
    reconfigure();
    return newComponent;
  }
  public static Border getDefaultBorder() { return defaultBorder; }
  public static void setDefaultBorder(final Border b) { defaultBorder = b; }
  public void clear() { for (int i=0; i<xkids.length; i++) xkids[i].clear(); }
  /**
   * Only forwards to the kids; the form's own enabled state is not set here.
   */
  public void setEnabled(boolean enabled)
  {
    for (int i=0; i<xkids.length; i++) xkids[i].setEnabled(enabled);
  }
  /**
   * A null, blank or "." ref binds the form to outerParent itself. Otherwise the first match is
   * used, or an element named after the ref is created and appended; ref "address" with no match
   * appends an empty address element under outerParent.
   */
  public void addDataNode(Node outerParent)
  {
    String ref = getRef();
    Node parent;
    if (ref != null && ref.trim().length() >= 1 && !ref.equals("."))
    {
      Node child = XMLUtil.selectFirstElement(outerParent, ref);
      if (child == null)
      {
        child = outerParent.getOwnerDocument().createElement(ref);
        outerParent.appendChild(child);
      }
      parent = child;
    }
    else
    {
      parent = outerParent;
    }
    Document doc = parent.getOwnerDocument();
    dataNode = parent;
    dataNodeParent = outerParent;
    // Shared by all kids within one call, so refs "a/b" and "a/c" reuse one created "a" element,
    // stored under the key "./a".
    Hashtable tempNodes = new Hashtable();
    for (int i=0; i<xkids.length; i++)
    {
      try
      {
        Node[] nodes = null;
        String kidRef = xkids[i].getRef();
        // A kid without a ref is disabled and gets no data node.
        if (kidRef == null) xkids[i].setEnabled(false);
        else
        {
          String xpath = kidRef.trim();
          if (xpath.equals("."))
          {
            // A "." ref binds the kid to the form's own node; for any node other than an element,
            // attribute or text, nodes[0] stays null and that null is passed on.
            xkids[i].setDataNodeParent(parent.getParentNode());
            nodes = new Node[1];
            if (parent instanceof Element || parent instanceof Attr || parent instanceof Text)
              nodes[0] = parent;
          }
          else
          {
            xkids[i].setDataNodeParent(parent);
            nodes = XMLUtil.select(parent, xpath);
          }
          if (nodes.length > 0)
          {
            for (int k=0; k<nodes.length; k++)
              xkids[i].addDataNode(nodes[k]);
          }
          else if (! xkids[i].createsOwnNodes())
          {
            //else, we need to create a new node
            StringTokenizer st = new StringTokenizer(xpath, "/");
            Node rootNode = null;
            Node backNode = null;
            Node node = parent;
            String xref = ".";
            // Trace for "name/@first" with no match: "name" is not the last token, so an existing
            // or new name element becomes rootNode. "@first" is last, so a new attribute is set on
            // that element. The attribute is the leaf recorded below, with the form's node as its
            // parent.
            while (st.hasMoreTokens())
            {
              String token = st.nextToken();
              xref += "/"+token;
              // Every token except the last is treated as an element: reuse an existing child,
              // else one made earlier in this call, else create one and remember it by the path so
              // far.
              if (st.hasMoreTokens())
              {
                //element, must be created and added to tree
                node = XMLUtil.dereference(node, token);
                if (node == null && tempNodes.get(xref) != null)
                  node = (Node)tempNodes.get(xref);
                if (node == null)
                {
                  node = doc.createElement(token);
                  tempNodes.put(xref, node);
                }
                if (backNode != null)
                  backNode.appendChild(node);
                else
                  rootNode = node;
              }
              else if (token.startsWith("@"))
              {
                //attribute, must be created and only added to tree if backNode is not null
                String attrName = token.substring(1).trim();
                node = doc.createAttribute(attrName);
                // With a bare "@id" there is no element before it, so the attribute stays
                // unattached and becomes its own root below.
                if (backNode != null)
                {
                  Element el = (Element)backNode;
                  el.setAttributeNode((Attr)node);
                }
              }
              else
              {
                //element, must be created and added to tree
                token = token.trim();
                node = doc.createElement(token);
                if (backNode != null)
                  backNode.appendChild(node);
                else
                  rootNode = node;
              }
              backNode = node;
            }
            newNodeTreeParents.put(node, parent);
            newNodeTreeRoots.put(node, rootNode==null? node: rootNode);
            xkids[i].addDataNode(node);
          }
        }
      }
      catch(Exception e) { e.printStackTrace(); }
    }
  }
  /**
   * Ignores null nodes and the "(Not Specified)" placeholder. For a text node that is not a key
   * itself, its parent element is looked up instead. A recorded attribute root is set on its
   * parent element. An element root is appended only if it is not already that parent's child, so
   * a repeated edit does not append it again.
   */
  public void nodeEdited(XComponent xcomp, Node node)
  {
    if (node == null)
    {
      return;
    }
    else if (node.getNodeValue() != null && node.getNodeValue().equals("(Not Specified)"))
    {
      // placeholder value, not an actual edit
      return;
    }
    Node fatherNode = (Node)newNodeTreeParents.get(node);
    Node rootNode = (Node)newNodeTreeRoots.get(node);
    if (fatherNode == null && rootNode == null && node instanceof Text)
    {
      fatherNode = (Node)newNodeTreeParents.get(node.getParentNode());
      rootNode = (Node)newNodeTreeRoots.get(node.getParentNode());
    }
    if (fatherNode != null)
    {
      if (rootNode instanceof Attr)
      {
        if (fatherNode instanceof Element)
        {
          Element fatherElement = (Element)fatherNode;
          fatherElement.setAttributeNode((Attr)rootNode);
        }
      }
      else if (rootNode.getParentNode() != fatherNode)
      {
        fatherNode.appendChild(rootNode);
      }
    }
    else if (rootNode instanceof Text)
    {
      Node tempNode = rootNode.getParentNode();
      fatherNode = (Node)newNodeTreeParents.get(tempNode);
      if (fatherNode != null) fatherNode.appendChild(tempNode);
    }
    // Only the parent entry is dropped, so a later edit of the same node finds no parent and skips
    // the attaching step; the root entry stays.
    newNodeTreeParents.remove(node);
    fireEditedEvent(xcomp, node);
  }
  /**
   * Re-reads the element into new kids, then relayouts and redraws so the new children show.
   */
  public void reconfigure() { configure(getComponentElement()); revalidate(); repaint(); }
  public void configure(Element el)
  {
    if (el == null) return;
    Element firstEl = XMLUtil.selectFirstElement(el, PATH_COMPONENTS);
    if (firstEl == null)
    {
      xkids = new XComponent[0];
      return;
    }
    NodeList compNodes = firstEl.getChildNodes();
    int length = compNodes.getLength();
    Vector vkids = new Vector();
    // Clearing first makes a reconfigure replace the children rather than add duplicates.
    this.removeAll();
    for (int i=0; i<length; i++)
    {
      Node node = compNodes.item(i);
      if (node instanceof Element)
      {
        String localname = node.getNodeName();
        // Unknown tags are reported and skipped; a kid whose setup throws before it is added is
        // printed and left out of xkids.
        Class clazz = XComponent.getMapping(localname);
        if (clazz == null)
          System.err.println("No XComponent found for element tag: "+localname);
        else
        {
          try
          {
            XComponent kid = (XComponent)clazz.newInstance();
            String ref = ((Element)node).getAttribute("ref");
            kid.setRef(ref);
            kid.setComponentElement((Element)node);
            kid.configure((Element)node);
            kid.addXComponentListener(this);
            this.add(kid);
            vkids.addElement(kid);
            final XComponent xcomp = kid;
            // The kid repaints whenever its inner focusable part gains or loses focus.
            Component innerComponent = getFocusableComponent(kid);
            if (innerComponent != null)
            {
              innerComponent.addFocusListener(new FocusListener()
              {
                public void focusGained(FocusEvent fe) { xcomp.repaint(); }
                public void focusLost(FocusEvent fe) { xcomp.repaint(); }
              });
            }
          }
          catch(Exception e) { e.printStackTrace(); }
        }
      }
    }
    int kidsSize = vkids.size();
    xkids = new XComponent[kidsSize];
    for (int i=0; i<kidsSize; i++)
        xkids[i] = (XComponent)vkids.elementAt(i);
  }
  /**
   * Depth-first search that returns the component itself if it is focus-traversable, else the
   * first such descendant, else null.
   */
  private Component getFocusableComponent(Component parent)
  {
    if (parent.isFocusTraversable())
      return parent;
    if (parent instanceof Container)
    {
      Component children[] = ((Container)parent).getComponents();
      for (int i=0; i<children.length; i++)
      {
        Component comp = getFocusableComponent(children[i]);
        if (comp != null && comp.isFocusTraversable()) return comp;
      }
      return null;
    }
    else
      return null;
  }
  /**
   * Width is the current width, 0 before layout, plus border insets. Height is the sum of child
   * preferred heights, the spacing between neighbours and the insets. Heights 20, 30 and 10 with
   * spacing 3 and insets 2+2 give 60+6+4 = 70. Any result under 1 becomes 25.
   */
  public Dimension getPreferredSize()
  {
    final Border border = this.getBorder();
    final Component components[] = this.getComponents();
    Dimension d = new Dimension(this.getSize().width, 0); //initial value is based on current width
    //*** height is based on children sizes only
    for (int i=0; i<components.length; i++)
    {
      d.height += components[i].getPreferredSize().height;
      if (i<components.length-1)
        d.height += getSpacing();
    }
    //*** if there are borders, add to size
    if (border != null)
    {
      Insets insets = border.getBorderInsets(this);
      d.width += insets.left+insets.right;
      d.height += insets.top+insets.bottom;
    }
    if (d.height < 1) d.height = 25;
    return d;
  }
  public Dimension getPreferredScrollableViewportSize()
  {
    return this.getPreferredSize();
  }
  /**
   * Fixed scroll steps of 15 pixels per unit and 100 per block, whatever the orientation or
   * visible area.
   */
  public int getScrollableUnitIncrement(Rectangle r, int a, int b)
  {
    return 15;
  }
  public int getScrollableBlockIncrement(Rectangle r, int a, int b)
  {
    return 100;
  }
  public boolean getScrollableTracksViewportWidth()
  {
    return true;
  }
  public boolean getScrollableTracksViewportHeight()
  {
    return false;
  }
  /**
   * When bound, placeholders in the caption are resolved against the data node. If that yields
   * null or blank text, the raw caption is used with every '@', '{' and '}' removed; for a null
   * result, "Item @{name}" becomes "Item name".
   */
  public String getCaption()
  {
    if (dataNode != null)
    {
      String str = ExpressionUtilities.dereferencePhrase(super.getCaption(), dataNode);
      if (str == null || str.trim().length() < 1)
      {
        if (str == null) str = "";
        String caption = super.getCaption();
        StringTokenizer st = new StringTokenizer(caption, "@{}");
        while (st.hasMoreTokens()) str += st.nextToken();
      }
      return str;
    }
    else
      return super.getCaption();
  }
  public void paint(Graphics g)
  {
    // Filling the whole area before painting the children keeps the form opaque in its own
    // background colour.
    g.setColor(this.getBackground());
    Rectangle r = this.getBounds();
    g.fillRect(0, 0, r.width, r.height);
    super.paint(g);
  }
  /**
   * Rebinds under the node last given to addDataNode, rerunning ref resolution and detached-node
   * creation, before each kid refreshes.
   */
  public void refreshFromDataNodes()
  {
    Node parent = dataNodeParent;
    clear();
    addDataNode(parent);
    for (int i=0; i<xkids.length; i++)
      xkids[i].refreshFromDataNodes();
  }
}
