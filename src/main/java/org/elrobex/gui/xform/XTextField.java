package org.elrobex.gui.xform;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * A text field showing its caption as label and editing the text of its data node. The value is
 * written back on Enter and on focus loss, and only when it changed.
 */
public class XTextField extends XComponent implements ActionListener, FocusListener
{
  private JTextComponent editor;
  private Node node;

  public XTextField()
  {
    this(new JTextField());
  }

  private XTextField(JTextField field)
  {
    this(field, field);
    field.addActionListener(this);
  }

  /**
   * Edits through editor, shown as view, which may be a scroll pane around it.
   */
  protected XTextField(JTextComponent editor, Component view)
  {
    this.editor = editor;
    setLayout(new BorderLayout());
    add(view, BorderLayout.CENTER);
    editor.addFocusListener(this);
  }

  public void configure(Element e)
  {
    setLabel(getCaption());
  }

  /**
   * An element is edited through its first child, an empty text node being appended when it has
   * none; attributes and text nodes are edited directly.
   */
  public void addDataNode(Node n)
  {
    if (n instanceof Element)
    {
      node = n.getFirstChild();
      if (node == null)
      {
        node = n.getOwnerDocument().createTextNode("");
        n.appendChild(node);
      }
    }
    else if (n instanceof Attr || n instanceof Text)
      node = n;
    else
      node = null;
    refreshFromDataNodes();
  }

  public void clear()
  {
    node = null;
  }

  public void refreshFromDataNodes()
  {
    editor.setText(node == null ? "" : node.getNodeValue());
  }

  public void setEnabled(boolean enabled)
  {
    editor.setEnabled(enabled);
  }

  /**
   * Writes the text into the node when it changed, then fires the edit.
   */
  private void commit()
  {
    String value = editor.getText();
    if (node == null || value.equals(node.getNodeValue())) return;
    node.setNodeValue(value);
    fireEditedEvent(node);
  }

  public void actionPerformed(ActionEvent ae)
  {
    commit();
  }

  public void focusGained(FocusEvent fe)
  {
  }

  public void focusLost(FocusEvent fe)
  {
    commit();
  }
}
