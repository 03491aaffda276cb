/*
 * Edits one text value with a text area and a Commit button. setContainer must come before
 * configure, because configure seeds the text from the container's "measurement" value.
 * addDataNode picks the node that holds the value, and actionPerformed writes the edited text back
 * to it, then notifies the container.
 */
package org.elrobex.gui.xform;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;

import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

import org.elrobex.xml.XMLUtil;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 A JTextArea with a commit button, used inside an AnnotationWidget.
 */

public class XEssay extends XComponent 
            implements MeasureComponent,                          ActionListener {
    ButtonGroup _mcGroup;
    private Node node;
    private AnnotationWidget _context;
    private String _text;

    private JTextArea _tBox;
    

    public void clear(){
	node = null;
    }

    public void setContainer(AnnotationWidget in){
	_context = in;
    }
    

    public void configure(Element e_Config){
	try{
	    setLayout(new BoxLayout(this,BoxLayout.Y_AXIS));
	    // create GUI elements:
	    _text = XMLUtil.getStringValue(_context.getComponentElement(),"measurement");
	    if (_text == null){
		_text = "";
	    }
	    _tBox = new JTextArea();
	    _tBox.setText(_text);
	    JScrollPane scrolltext = new JScrollPane(_tBox);
	    scrolltext.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	    scrolltext.setPreferredSize(new Dimension(250,250));		

	    add(scrolltext);
	    JButton saveBtn = new JButton("Commit");
	    saveBtn.addActionListener(this);
	    add(saveBtn);
	}
	catch (Exception ex){
	    ex.printStackTrace();
	}
    }
    
    public void addDataNode(Node n){
	if (n instanceof Element){
	    // For an Element the value lives in its first child. If the element has no children, an
	    // empty text node is appended so a later commit has a node to write into.
	    node=n.getFirstChild();
	    if (node == null){
		node = n.getOwnerDocument().createTextNode("");
		n.appendChild(node);
	    }
	}
	else if (n instanceof Attr ||
		 n instanceof Text){
	    node = n;
	}
	else {
	    node = null;
	}
    }

    private boolean isAttached(Node n){
	while (n != null && !(n instanceof Document)){
	    n = n.getParentNode();
	}
	return (n instanceof Document);
    }

    /**
     * Re-resolves the same node through addDataNode, so an Element whose children were removed in
     * the meantime gets a new empty text node.
     */
    public void refreshFromDataNodes(){
	Node n = node;
	clear();
	addDataNode(n);
    }
    

    public void setEnabled(boolean b){
	_tBox.setEnabled(b);
    }

    public void actionPerformed(ActionEvent ae) {
	// write the text into the data node on commit
	String cmd= ae.getActionCommand();
	String newValue = _tBox.getText();
	// JButton's action command defaults to its text, so this matches the Commit button.
	if (cmd.compareTo("Commit") == 0){ 
	    if (node == null){
		return;
	    }
	    if (newValue == null){
		return;
	    }
	    // Writes only on a real change. Example: a null value with an empty box, or "abc" with
	    // "abc", leaves the node as it is and fires no event.
	    if ((node.getNodeValue() == null && newValue.length() > 0) ||
		(node.getNodeValue() != null && !(node.getNodeValue().equals(newValue)))){
		node.setNodeValue(newValue);
		// Edits are reported through the container, not through this component's own listeners.
		_context.proxyFireEditedEvent();
	    }
	   
	}
    }
    
 

    public void focusGained(FocusEvent fe) {
    }
    
    public void focusLost(FocusEvent fe) {
    }
    
    /**
     Implements MeasureComponent.
     @return XComponent as JComponent
     */
    public JComponent getComponent() {
        return this;
    }
   
}
