/*
 * Builds a row of four icon buttons that drive an AnnotationLayer: view, draw and erase toggles
 * plus a clear action. actionPerformed matches each button's action command and sets the layer's
 * public showAnnotation, annotate and erase flags and its cursor. It then reorders the shared
 * JLayeredPane so the layer is in front while strokes are shown or drawn, and the measurement
 * component is in front otherwise.
 */
package org.elrobex.gui.xform;

	/**
	 * Creates a button box for annotation actions
	 * 
	 */
	public class AnnotationControls
		extends javax.swing.JComponent
		implements java.awt.event.ActionListener {
	
	/**
	 * Layer, pane and measurement component are shared with the widget that builds this control.
	 */
	protected AnnotationLayer _al;
		protected javax.swing.JLayeredPane _lp;
		protected javax.swing.JComponent _jp;
	
		protected javax.swing.JButton _jbView;
	protected javax.swing.JButton _jbClear;
	protected javax.swing.JButton _jbEdit;
	
	protected javax.swing.JButton _jbErase;
	public javax.swing.JPanel _bPanel;
	
	
	
	public AnnotationControls(
		AnnotationLayer layer,
		javax.swing.JLayeredPane pane,
		javax.swing.JComponent component) {
		
		
		setLayout(new javax.swing.BoxLayout(this, javax.swing.BoxLayout.Y_AXIS));
	
		_lp = pane; 
		_al = layer;
		_jp = component;
	
				// The action commands set below must match the strings tested in actionPerformed.
				javax.swing.Icon iEdit =
			new javax.swing.ImageIcon(getClass().getResource("annot.gif"));
		javax.swing.Icon iView =
			new javax.swing.ImageIcon(getClass().getResource("a_annot.gif"));
		javax.swing.Icon iClear =
			new javax.swing.ImageIcon(getClass().getResource("c_annot.gif"));
		javax.swing.Icon iErase =
			new javax.swing.ImageIcon(getClass().getResource("r_annot.gif"));
		
		_bPanel = new javax.swing.JPanel();
		_bPanel.setLayout(
			new javax.swing.BoxLayout(_bPanel, javax.swing.BoxLayout.X_AXIS));
		_jbEdit = new javax.swing.JButton(iEdit);
		_jbEdit.setActionCommand("Switch Annot");
		_jbEdit.setSize(
			new java.awt.Dimension(iEdit.getIconWidth(),
							  iEdit.getIconHeight()));
							  
		_jbView = new javax.swing.JButton(iView);
		_jbView.setActionCommand("Switch View Annot");
		_jbView.setSize(
			new java.awt.Dimension(iEdit.getIconWidth(),
							  iEdit.getIconHeight()));
		_jbClear = new javax.swing.JButton(iClear);
		_jbClear.setSize(
			new java.awt.Dimension(iEdit.getIconWidth(),
							  iEdit.getIconHeight()));
		_jbClear.setActionCommand("Switch Clear Annot");
		
		_jbErase = new javax.swing.JButton(iErase);
		_jbErase.setSize(
			new java.awt.Dimension(iEdit.getIconWidth(),
							  iEdit.getIconHeight()));
		_jbErase.setActionCommand("Switch Erase Annot");
	
		_jbErase.addActionListener(this);
		_jbClear.addActionListener(this);
		_jbEdit.addActionListener(this);
		_jbView.addActionListener(this);
	
		_bPanel.add(_jbEdit);
		_bPanel.add(_jbView);
		_bPanel.add(_jbClear);
		_bPanel.add(_jbErase);	
		_bPanel.setAlignmentX(0.0f);
		add(_bPanel);
		// Starts hidden and not drawing, with the measurement component in front.
		_al.showAnnotation=false;
		_al.annotate=false;
		_lp.moveToFront(_jp);
	
	
	}	
	
			public void actionPerformed(java.awt.event.ActionEvent e) {
				
		// Every click resets the cursor; only turning erase on sets the eraser cursor again.
		_al.setCursor(java.awt.Cursor.getDefaultCursor());
		String action = e.getActionCommand();
		if (action.compareTo("Switch View Annot") == 0) {
			
		
			// Turning view off also ends drawing and erasing; turning it on brings the layer
			// forward but leaves annotate unchanged.
			if(_al.showAnnotation) {
				_al.erase=false;
				_al.showAnnotation=false;
				_al.setCursor(java.awt.Cursor.getDefaultCursor());
					
				_al.annotate=false;
				_lp.moveToFront(_jp);
			} else {
				_al.showAnnotation=true;
				_al.setCursor(java.awt.Cursor.getDefaultCursor());
				
				_lp.moveToFront(_al);
			
			}
				
			
		} else if (action.compareTo("Switch Annot") == 0) {
		
			// Turning draw on shows strokes and enables drawing; turning it off hides everything,
			// as turning view off does.
			if(_al.annotate) {
				_al.erase=false;
				_al.showAnnotation=false;
				_al.setCursor(java.awt.Cursor.getDefaultCursor());
					
				_al.annotate=false;
				_lp.moveToFront(_jp);
			} else {
				_al.showAnnotation=true;
				_al.annotate=true;
				_al.setCursor(java.awt.Cursor.getDefaultCursor());
				_lp.moveToFront(_al);
			
			}
		
		} else if (action.compareTo("Switch Erase Annot") == 0) {
		
			// Turning erase off clears only its own flag; turning it on shows strokes and stops
			// drawing.
			if(_al.erase) {
				
				_al.erase=false;
				_al.setCursor(java.awt.Cursor.getDefaultCursor());
			} else {
				
				_al.setCursor(_al.cr);
				_al.erase=true;
				_al.showAnnotation=true;
				_al.annotate=false;
				_lp.moveToFront(_al);
			
			}
		
		} else if (action.compareTo("Switch Clear Annot") == 0) {
			// Clears only the student list; instructor strokes stay.
			_al.annArray.clear();
		
		}
		
		_jp.repaint();
		
		
		
	}

	}
