/*
 * Provides a Python coding exercise: a text area for the student's code, a Save/Compile button and
 * an output area. configure reads precode, postcode, tests and the stored code from the
 * container's component element, so setContainer must be called first. Pressing the button saves
 * changed code into the bound DOM node and fires an edited event. It then runs precode, the
 * student code, postcode and tests in one Jython interpreter, showing captured output and any
 * Python error in the output area.
 */
package org.elrobex.gui.xform;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.io.ByteArrayOutputStream;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.elrobex.xml.XMLUtil;
import org.python.util.PythonInterpreter;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class XProgram extends XComponent
  implements MeasureComponent, ActionListener
{
  private Node node = null;
  JButton _jb;

  private AnnotationWidget _context;

  /**
   * Default to "pass", a Python statement that does nothing, when absent from the component
   * element.
   */
  private String _precode;
  private String _postcode;
  private String _tests;
  
  /**
   * Last saved student code; it seeds the editor and any text node created by addDataNode.
   */
  private String _stucode;

  private JTextArea _tBox;
  private JTextArea _rBox;

  private Element _cElement;

  public XProgram()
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
    // Keeps a deep copy, so later edits to c do not reach it.
    _cElement = (Element) c.cloneNode(true);

    JScrollPane jsp;

    try {
      setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));

      _precode = XMLUtil.getStringValue(_context.getComponentElement(), "precode");
      _postcode = XMLUtil.getStringValue(_context.getComponentElement(), "postcode");
      _tests = XMLUtil.getStringValue(_context.getComponentElement(), "tests");

      // Initialize the student's code
      _stucode = XMLUtil.getStringValue(_context.getComponentElement(), "measurement");
    
      if (_precode==null) _precode = "pass";
      if (_postcode==null) _postcode = "pass";
      if (_tests==null) _tests = "pass";
      if (_stucode == null) _stucode = "";

      // wrap textbox in a JScrollPane
      // and add this to the panel
      _tBox = new JTextArea();
      _tBox.setText(_stucode);
      jsp = new JScrollPane(_tBox);
      jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      jsp.setPreferredSize(new Dimension(250,250));
      add(jsp);

      _jb = new JButton("Save/Compile");
      _jb.addActionListener(this);

      add(_jb);

      // output and errors from running the code
      _rBox = new JTextArea();

      jsp = new JScrollPane(_rBox);
      jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      jsp.setPreferredSize(new Dimension(250,100));
      add(jsp);
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }    	
  } // configure(Element)
  public void addDataNode(Node newNode)
  {
    if (newNode instanceof Element) {
      node = newNode.getFirstChild();
      if (node==null)
        {
          // Unlike a choice field, an empty element is seeded with the current code instead of an
          // empty string.
          node = newNode.getOwnerDocument().createTextNode(_stucode);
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
    // These fields are created in configure, so calling this earlier fails with a null reference.
    _jb.setEnabled(enable);
    _rBox.setEnabled(enable);
    _tBox.setEnabled(enable);
  }
  public void actionPerformed(ActionEvent e) {
    // A fresh interpreter on each press means names defined in one run are not visible in the
    // next.
    PythonInterpreter interpreter=new PythonInterpreter();

    String s = _tBox.getText();

    if (node != null && s != null) {
      // Only a real change is saved and reported; pressing the button with unchanged code still
      // runs it.
      if ((node.getNodeValue()==null && s.length() >0) ||
          (node.getNodeValue() != null && !node.getNodeValue().equals(s))) {
        node.setNodeValue(s);
        _stucode = s;
        _context.proxyFireEditedEvent();
      }
      // Standard output and error share one buffer, so printed text and error messages appear
      // interleaved in the order they were written.
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      interpreter.setOut(bos);
      interpreter.setErr(bos);
      // run the code from _tBox and send the output, then any Python error, to _rBox
      String error = "";
      try {
        // The four pieces run in order in the same namespace, so tests can use names the student
        // code defined. A Python exception stops the remaining pieces.
        interpreter.exec(_precode);
        interpreter.exec(s);
        interpreter.exec(_postcode);
        interpreter.exec(_tests);
      }
      catch (org.python.core.PyException pe) {
        error = pe.toString();
      }
      // Output captured before a failure is kept, and the exception text is appended after it.
      _rBox.setText(bos.toString() + error);
    }
  }
public void focusGained(FocusEvent event) {
  }
  public void focusLost(FocusEvent event) {
  }
  public JComponent getComponent() { return this; }
}
