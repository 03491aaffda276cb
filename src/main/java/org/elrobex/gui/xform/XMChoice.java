/*
 * Builds a single-choice question as a panel: a button showing the question text, followed by one
 * radio button per "item" under the configured "choices" element. The item that matches the stored
 * "measurement" is preselected. addDataNode binds a DOM text or attribute node. Each radio click
 * writes the chosen text into that node, sets the container's score to maximum or minimum by
 * comparing it with the answer value, and fires an edited event. setContainer must run before
 * configure, because configure reads the question from the container.
 */
package org.elrobex.gui.xform;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.elrobex.xml.XMLUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

// XMChoice and ActionEvent
// In order to make each individual item clickable, 
// I must be able to identify each individual item
// This is done through an ActionListener which in 
// turn activates the ActionPerformed response
public class XMChoice extends XComponent
  implements MeasureComponent, ActionListener
{
  /**
   * Lets at most one radio button be selected; it is built in configure, so setEnabled works only
   * after configure has gone past the "choices" check.
   */
  ButtonGroup _mcGroup;

  /**
   * Receives the chosen item text; while it is null, clicks change nothing.
   */
  private Node node;

  protected ArrayList jblist;
  public JPanel jp;

  private AnnotationWidget _context;

  public XMChoice()
  {
    super();
  }
  public void clear()
  {
    node = null;	
  }
  public void setContainer(AnnotationWidget container) {
    _context = container;
  }
  public void configure(Element c)
  {
    try {
      jp = new JPanel();
      // the stored answer, which is preselected
      String s_meas = XMLUtil.getStringValue(c, "measurement");

      Node choices = XMLUtil.selectFirstElement(c, "choices");
      // Without a "choices" element, jp stays an empty panel and no radio buttons exist.
      if (choices==null) return;	
      NodeList nl = choices.getChildNodes();
      // Insert each selection into its own radio button...
      _mcGroup = new ButtonGroup();
	
      jblist = new ArrayList();

      for (int index=0; index<nl.getLength();index++) {
        try {
          Node choiceE = nl.item(index);
          // Skips whitespace text and any other non-item children. The warning below counts
          // position among all children, starting at 1, not among items only.
          if (!choiceE.getNodeName().equals("item")) continue;
          // An item with no child node throws here and is reported as a warning instead of
          // aborting the loop.
          String text = choiceE.getFirstChild().getNodeValue();
          JRadioButton jb = new JRadioButton(text);
          jb.addActionListener(this);
          _mcGroup.add(jb);
          if (text.equals(s_meas)) {
            jb.setSelected(true);
          }
	
          jblist.add(jb);
        }
        catch (Exception ex) {
          System.err.print("Warning: couldn't add option (" + (index+1));
          System.err.println(") to field '" + getCaption() + "'");
        }
      } // for nl
      // Reserves one row per radio button plus extra rows; with 3 items the grid has 5 rows of one
      // column.
      jp.setLayout(new GridLayout(jblist.size()+2,1));

      // add panel to the component list
      setLayout(new GridLayout(1,1));

      // The question comes from the container's component element, not from c.
      String s_question = XMLUtil.getStringValue(_context.getComponentElement(),"question");
      JButton label = new JButton(s_question);
    	
      jp.add(label);

      Iterator jbi = jblist.iterator();
      while (jbi.hasNext()) {
        JRadioButton jb = (JRadioButton) jbi.next();
        jp.add(jb);
      }

      add(jp);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    
  } // configure(Element)
  public void addDataNode(Node newNode)
  {
    if (newNode instanceof Element) {
      // An element's value is held in its first child, so a childless element gets an empty text
      // node to write into.
      node = newNode.getFirstChild();
      if (node==null)
        {
          node = newNode.getOwnerDocument().createTextNode("");
          newNode.appendChild(node);
        }
    }
    else if (newNode instanceof Attr) {
      node = newNode;
    }
    else if (newNode instanceof Text) {
      node = newNode;
    }
    else 
      node=null;
  }
  private boolean isAttached(Node child)
  {
    // test whether our node is still part of the DOM
    while (child != null) {
      if (child instanceof Document)
        return true;
      else
        child = child.getParentNode();
    }
    return false;
  }
  public void refreshFromDataNodes()
  {
    // Re-binds to the same node so that node is recomputed by the rules in addDataNode.
    Node nnode = node;
    clear();
    addDataNode(nnode);
  }
  public void setEnabled(boolean enable)
  {
    for (Enumeration e=_mcGroup.getElements(); e.hasMoreElements(); ) {
      JRadioButton jb = (JRadioButton) e.nextElement();
      jb.setEnabled(enable);
    }
  }
  public void actionPerformed(ActionEvent e) {
    // A radio button with no explicit action command reports its label, so this is the item text.
    String actionCommand = e.getActionCommand();
    if (node != null && actionCommand != null) {
      // Writes only on a real change: for example, clicking "B" when the node already holds "B"
      // neither rescores nor fires an event.
      if ((node.getNodeValue()==null && actionCommand.length() >0) ||
          (node.getNodeValue() != null && !node.getNodeValue().equals(actionCommand))) {
        node.setNodeValue(actionCommand);
        // Scoring is all-or-nothing: an exact string match with the answer value gives maximum,
        // anything else gives minimum.
        if (actionCommand.equals(_context.getAnswerValue())) 
          _context.setScoreMax();
        else
          _context.setScoreMin();
        _context.proxyFireEditedEvent();
      }
    }
  }
  public void focusGained(FocusEvent event) {
  }
  public void focusLost(FocusEvent event) {
  }
  /**
   * Returns the inner panel rather than this component itself.
   */
  public JComponent getComponent() { return jp; }
}
