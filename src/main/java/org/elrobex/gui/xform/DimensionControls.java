/*
 * Shows editable fields for each dimension of an item plus Max Points and Score fields, and copies
 * their text into the item's data node whenever a field loses focus. configure reads the initial
 * values from the item's dimensions and score elements, and addDataNode records the item node as
 * _root. focusLost calls updateWidgetParent to create or update the dimensions, dimension and
 * score elements, then asks the owning AnnotationWidget to fire an edited event.
 */
package org.elrobex.gui.xform;

import org.elrobex.xml.XMLDocument;

public class DimensionControls
	extends XComponent
	implements MeasureComponent, java.awt.event.FocusListener {
	private org.w3c.dom.Node node;
	AnnotationWidget _context=null;
	/**
	 * _dimensions maps each dimension id to its text field; _dimNodes maps the same ids to their
	 * dimension elements once updateWidgetParent has found or made them.
	 */
	java.util.Hashtable _dimensions =new java.util.Hashtable();
	java.util.Hashtable _dimNodes =new java.util.Hashtable();
	
	
	org.w3c.dom.Node _root;
	
	javax.swing.JTextField _score;
	javax.swing.JTextField _max;
		
	public void configure(org.w3c.dom.Element e) throws Exception {
		
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
		
		org.w3c.dom.Node dimNode = org.elrobex.xml.XMLUtil.selectFirstElement(e,"dimensions");
		String score=org.elrobex.xml.XMLUtil.getStringValue(e,"score");
		String max=org.elrobex.xml.XMLUtil.getAttribute(org.elrobex.xml.XMLUtil.selectFirstElement(e,"score"),"max");
		
		
		// Without a dimensions element no fields are built, including score and max, so _score and
		// _max stay null.
		if(dimNode==null) return;
		org.w3c.dom.NodeList nodes = dimNode.getChildNodes();
		int count=0;
		javax.swing.JPanel p=null;
		for (int i = 0; i < nodes.getLength(); i++) {
			try {
				org.w3c.dom.Node cNode = nodes.item(i);
				String type = cNode.getNodeName();
				if (type.equals("dimension")) {
					// A new row panel starts at every third dimension; seven dimensions give rows
					// of three, three and one.
					if(0==count%3) {
						p=new javax.swing.JPanel();
				
						p.setLayout(new javax.swing.BoxLayout(p,javax.swing.BoxLayout.X_AXIS));
						p.setAlignmentX(0.0f);
						add(p);
					}
					count++;
					// For a dimension with no text child, getFirstChild returns null; the
					// exception is caught and reported, and since count has already advanced, that
					// slot in the row stays empty.
					String dVal=cNode.getFirstChild().getNodeValue();
					String dimId= org.elrobex.xml.XMLUtil.getAttribute((org.w3c.dom.Element) cNode,"id");
					javax.swing.JTextField dimField=new javax.swing.JTextField(dVal);
					dimField.setPreferredSize(new java.awt.Dimension(50,20));
					dimField.setMaximumSize(new java.awt.Dimension(50,20));
					dimField.setMinimumSize(new java.awt.Dimension(50,20));
					p.add(new javax.swing.JLabel(dimId));
					p.add(dimField);
					// A repeated id replaces the earlier field in _dimensions, so only the last
					// one is written back.
					_dimensions.put(dimId,dimField);
					dimField.addFocusListener(this);
				}
			} catch (Exception ex) {
				System.err.print("Warning: couldn't add option (" + (i+1));
				System.err.println(") to field '" + getCaption() + "'");
			}
		}
		
		javax.swing.JPanel scPanel=new javax.swing.JPanel();
		scPanel.setLayout(new javax.swing.BoxLayout(scPanel,javax.swing.BoxLayout.X_AXIS));
		scPanel.setAlignmentX(0.0f);
		add(scPanel);
		// The max and score fields trigger the same write-back on focus loss as the dimension
		// fields.
		_max=new javax.swing.JTextField(max);
					_max.setPreferredSize(new java.awt.Dimension(50,20));
					_max.setMaximumSize(new java.awt.Dimension(50,20));
					_max.setMinimumSize(new java.awt.Dimension(50,20));
					_max.addFocusListener(this);
					scPanel.add(new javax.swing.JLabel("Max Points"));
					scPanel.add(_max);
					
		_score=new javax.swing.JTextField(score);
					_score.setPreferredSize(new java.awt.Dimension(50,20));
					_score.setMaximumSize(new java.awt.Dimension(50,20));
					_score.setMinimumSize(new java.awt.Dimension(50,20));
					_score.addFocusListener(this);
					scPanel.add(new javax.swing.JLabel("Score"));
					scPanel.add(_score);
	
					

	}
	
	public void addDataNode(org.w3c.dom.Node node) {
		_root=node;
	}
	   
	public void clear() { }
	   
	   
	
	   
	public void refreshFromDataNodes() {
	}
	   
	public void setEnabled(boolean b) { }
	   
	public javax.swing.JComponent getComponent() { return this; }
	   
	public void setContainer(AnnotationWidget p) {
		_context=p;
	}
	
	public void focusGained(java.awt.event.FocusEvent evt) { }
	
	/**
	 * _root must already be set by addDataNode, and setContainer must have been called.
	 */
	public void focusLost(java.awt.event.FocusEvent evt) {
		
		updateWidgetParent(_root);
		_context.proxyFireEditedEvent();
	
	}
	
	public void updateWidgetParent(org.w3c.dom.Node parent) {
		
		_root=parent;
		
		org.w3c.dom.Node dimNode;
		
		try {
			// getElementsByTagName searches all descendants, so the first dimensions element
			// anywhere under the root is used; a failed cast leaves dimNode null.
			dimNode= ((org.w3c.dom.Element) _root).getElementsByTagName("dimensions").item(0);
		} catch (Exception e) {
			dimNode=null;
		}
		// item(0) gives null when there is none, so the element is made here.
		if(dimNode==null) {
			dimNode=_root.getOwnerDocument().createElement("dimensions");
			
			_root.appendChild(dimNode);
		}
		
		org.w3c.dom.NodeList dims = ((org.w3c.dom.Element)dimNode).getElementsByTagName("dimension");
				// Dimension elements already in the data are kept in _dimNodes by their id, for
				// the loop below, which needs a node for every key in _dimensions.
				for(int i=0;i<dims.getLength();i++)
					_dimNodes.put(((org.w3c.dom.Element) dims.item(i)).getAttribute("id"),dims.item(i));
		
				// Dimension elements are created only when none exist.
				if(dims.getLength()==0) {
					
					org.w3c.dom.Document d=dimNode.getOwnerDocument();
					if(d instanceof XMLDocument) ((XMLDocument) d).beginCompoundModification();
					
					String tmpKey;
					org.w3c.dom.Element tDimNode;
					java.util.Enumeration k=_dimensions.keys();
					while(k.hasMoreElements()) {
						tmpKey=(String) k.nextElement();
						tDimNode=d.createElement("dimension");
						tDimNode.setAttribute("id",tmpKey);
						
						
						javax.swing.JTextField dimField= (javax.swing.JTextField) _dimensions.get(tmpKey);
						tDimNode.appendChild(d.createTextNode(dimField.getText()+"ack"));
						
					
					
						dimNode.appendChild(tDimNode);
						
						_dimNodes.put(tmpKey,tDimNode);
					}
				}
				
				// Every field's current text replaces the content of its element.
				String tmpKey;
					java.util.Enumeration k=_dimensions.keys();
					while(k.hasMoreElements()) {
						tmpKey=(String) k.nextElement();
						
						javax.swing.JTextField dimField= (javax.swing.JTextField) _dimensions.get(tmpKey);
			
						((org.w3c.dom.Element) _dimNodes.get(tmpKey)).setTextContent(dimField.getText());
					}
					
					
			org.w3c.dom.Node scoreNode;
					
					// The score element is made once; afterwards its text and max are updated in
					// place.
					if(((org.w3c.dom.Element)_root).getElementsByTagName("score").getLength()==0) {
					System.out.println("creating a new score");
					org.w3c.dom.Document d=dimNode.getOwnerDocument();
					if(d instanceof XMLDocument) ((XMLDocument) d).beginCompoundModification();
							
					scoreNode=d.createElement("score");
					// The text and the max attribute are copied as typed, including empty strings;
					// the update branch below does the same.
					scoreNode.appendChild(d.createTextNode(_score.getText()));
					((org.w3c.dom.Element) scoreNode).setAttribute("max", _max.getText());
					_root.appendChild(scoreNode);
								
					} else {
						System.out.println("mod an old score");
						scoreNode=((org.w3c.dom.Element)_root).getElementsByTagName("score").item(0);
						scoreNode.setTextContent(_score.getText());
						((org.w3c.dom.Element) scoreNode).setAttribute("max", _max.getText());
								
					} 	
	}
	/**
	 * Max copies the max field into the score field and min sets it to 0; neither writes to the
	 * data until a later focus loss.
	 */
	public void setScoreMax() {
		_score.setText(_max.getText());
	}
	public void setScoreMin() {
		_score.setText("0");
	}  
}
