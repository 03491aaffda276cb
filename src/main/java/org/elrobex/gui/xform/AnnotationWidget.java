/*
 * Assembles one annotated measurement item. configure builds the measurement component named by
 * the type attribute, stacks an AnnotationLayer over it in a JLayeredPane, and adds the controls
 * and optional instructions. addDataNode, which needs those parts, then creates the item's
 * elements and hands nodes to each part. Stroke and field edits and focus loss all reach
 * proxyFireEditedEvent.
 */
package org.elrobex.gui.xform;

import javax.swing.BoxLayout;
import javax.swing.JLayeredPane;
import javax.swing.JTextArea;

import org.elrobex.xml.XMLDocument;

public class AnnotationWidget
	extends XComponent
	implements
		java.awt.event.ActionListener,
		java.awt.event.FocusListener {
	JLayeredPane _lp;
	XComponent _measurement;
	AnnotationLayer _al;
	AnnotationControls _ac;
	DimensionControls _dc;
	org.w3c.dom.Element _mNode;
	org.w3c.dom.Element _saNode;
	org.w3c.dom.Element _scoreNode;
	org.w3c.dom.Element _dimNode;
	org.w3c.dom.Element _topicNode;
	private org.w3c.dom.Node node;
	private String _id;
	private String _type;
	private String _ref;
	
	public void addDataNode(org.w3c.dom.Node node) {
		XFormMod f = (XFormMod) getParentXForm();
		// Dimension controls are built in configure but only shown to the editor.
		if (f.isEditor()) {
			_dc.setAlignmentX(0.0f);
			add(_dc);
		}
		
		_measurement.setEnabled(f.isTestActive());
		
		org.w3c.dom.Document document = getDataNodeParent().getOwnerDocument();
		if (document instanceof XMLDocument) {
				((XMLDocument) document).beginCompoundModification();
		}
		_topicNode = document.createElement("topic");
		_dimNode=document.createElement("dimensions");
		_mNode = document.createElement("measurement");
		_saNode=document.createElement("annotations");
		org.w3c.dom.Element sAnnNode=document.createElement("student_annotation");
		org.w3c.dom.Element iAnnNode=document.createElement("instructor_annotation");
		_saNode.appendChild(sAnnNode);
		_saNode.appendChild(iAnnNode);
		// The first call adds the annotation, measurement, topic and dimensions elements; later
		// calls add only a new measurement element. appendChild moves a node that already has a
		// parent, so the two annotation elements end up as direct children of node, where
		// AnnotationLayer.addDataNode looks, and annotations is left empty.
		if (this.node==null) {
			node.appendChild(sAnnNode);
			node.appendChild(iAnnNode);
			node.appendChild(_saNode);
			node.appendChild(_mNode);
			node.appendChild(_topicNode);
			node.appendChild(_dimNode);
			
		} else {
			node.appendChild(_mNode);
			
		}
		this.node=node;
		
		_al.addDataNode(node);
		_dc.addDataNode(node);
		_measurement.addDataNode(_mNode);
		((org.w3c.dom.Element) node).setAttribute("ref", _ref);
		((org.w3c.dom.Element) node).setAttribute("id", _id);
		((org.w3c.dom.Element) node).setAttribute("type", _type);
		   
	}
	   
	public void clear() { }
	   
	public void configure(org.w3c.dom.Element e) throws Exception {
		
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		addFocusListener(this);
		_type = org.elrobex.xml.XMLUtil.getAttribute(e, "type");
		_ref = org.elrobex.xml.XMLUtil.getAttribute(e, "ref");
		
		// The type attribute names a class in this package, so type X builds
		// org.elrobex.gui.xform.X. That class must be an XComponent and a MeasureComponent. On
		// failure createComponent returns null.
		_measurement =
			createComponent(
				"org.elrobex.gui.xform." 	+ _type);
				
				_lp = new javax.swing.JLayeredPane();
				_al = new AnnotationLayer();
				((MeasureComponent) _measurement).setContainer(this);
				_al.setContainer(this);
				
				_al.configure(e);
				_measurement.configure(e);
				
				_id = org.elrobex.xml.XMLUtil.getAttribute(e, "id");
		
				
				
					
				
				
				_ac = new AnnotationControls(_al, _lp, _measurement);
				
			
				
					
		
		
		
		
					// Measurement and layer share bounds at the origin so the strokes line up with
					// it; the pane, which has no layout manager, takes the measurement's preferred
					// size.
					java.awt.Dimension r = _measurement.getPreferredSize();
		
		
		
		
		
					_measurement.setBounds(0, 0, r.width, r.height);
					_al.setBounds(0, 0, r.width, r.height);
		
		
					_lp.add(_measurement);
					_lp.add(_al);	
					_lp.moveToFront(_measurement);
		
					_lp.setPreferredSize(_measurement.getPreferredSize());	
					
						String instruct = org.elrobex.xml.XMLUtil.getStringValue(getComponentElement(), "instructions");
						
						if (instruct != null) {
							JTextArea jta = new JTextArea(instruct);
							
							jta.setFont(new java.awt.Font("Serif", java.awt.Font.ITALIC, 16));
							jta.setLineWrap(true);
							jta.setWrapStyleWord(true);
							jta.setAlignmentX(0.0f);
							jta.setEnabled(false);
							
							add(jta);
					}	
				
					
					add(_lp);
				
					add(_ac);
				
					// Created after the rest of the layout; addDataNode adds it to the panel only
					// in editor mode.
					_dc=new DimensionControls();
					_dc.setContainer(this);
					_dc.configure(e);
		
	}
	   
	public void refreshFromDataNodes() { }
	   
	public void actionPerformed(java.awt.event.ActionEvent e) {
		String value = e.getActionCommand();
		// Stores the action command as the node's text and fires an edited event only when the
		// value changes; an empty command does not replace a missing value.
		if (node != null && value != null) {
		if ((node.getNodeValue() == null && value.length() > 0)
			|| (node.getNodeValue() != null && !node.getNodeValue().equals(value)))
		{
			node.setNodeValue(value);
			fireEditedEvent(node);
		}
		}
	}
	   
	/**
	 * Serializes both stroke lists into their text nodes before firing, so listeners see the
	 * current strokes.
	 */
	public void proxyFireEditedEvent() {
		_al.refreshAnnotationNode();
		fireEditedEvent(node);
	}
	   
	public boolean isFocusTraversable() { return true; }
	   
	   
	public void focusGained(java.awt.event.FocusEvent evt) { }
	   
	public void focusLost(java.awt.event.FocusEvent evt) {
		proxyFireEditedEvent();
	
	}
	   
	public void setEnabled(boolean b) { }
	/**
	 * Returns null when the class is missing, abstract or not accessible; a class that is not an
	 * XComponent instead throws ClassCastException, which is not caught here.
	 */
	protected XComponent createComponent(String name) {
		XComponent result = null;
		   try {
			result = (XComponent) Class.forName(name).newInstance();
		} catch (InstantiationException exception) {
			System.out.println(exception);
		} catch (IllegalAccessException exception) {
			System.out.println(exception);
		} catch (ClassNotFoundException exception) {
			System.out.println(exception);
		}
		return result;
	}
		   
	public String getAnswerValue() { 
				// Read from the key itself, which getGradeKey hides outside the editor.
				return (String) ((XFormMod) getParentXForm())._gradeKey.get(_ref);
	}
	/**
	 * The score shortcuts delegate to the dimension controls' score field.
	 */
	public void setScoreMax() {
		_dc.setScoreMax();
	}
	public void setScoreMin() {
		_dc.setScoreMin();
	}  
}
