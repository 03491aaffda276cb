/*
 * Records and draws freehand strokes over a measurement component. Student strokes are kept in
 * annArray and instructor strokes in iAnnArray, as flat lists of Integer x,y values where -1
 * breaks a stroke. Drags add or erase points according to the flags AnnotationControls sets, in
 * the list picked by the form's editor mode. configure reads both lists from comma-separated text,
 * and refreshAnnotationNode writes them back into the text nodes found by addDataNode.
 */
package org.elrobex.gui.xform;

public class AnnotationLayer
	extends XComponent
	implements MeasureComponent, java.awt.event.MouseListener,
   java.awt.event.MouseMotionListener {
	   
	/**
	 * Set directly by AnnotationControls; while showAnnotation is false, paint draws no strokes.
	 */
	public boolean showAnnotation=true;
	public boolean annotate=true;
	public boolean erase=false;
	public java.util.ArrayList annArray;
	private java.util.ArrayList iAnnArray;
	private org.w3c.dom.Node node;
	private org.w3c.dom.Node _iNode=null;
	private org.w3c.dom.Node _sNode=null;
	
	/**
	 * Eraser cursor; it stays null if createCustomCursor throws.
	 */
	public java.awt.Cursor cr=null;
	/**
	 * Owning widget from setContainer; drags, releases and addDataNode all dereference it.
	 */
	AnnotationWidget _context=null;
	
	public AnnotationLayer() {
		annArray=new java.util.ArrayList();
		iAnnArray=new java.util.ArrayList();
		addMouseMotionListener(this);
    	addMouseListener(this);
		
		
		java.awt.Toolkit toolkit =   getToolkit();
    	java.awt.Image cursorImage =  new javax.swing.ImageIcon(getClass().getResource("eraser.gif")).getImage();
		
		try {
        	cr = toolkit.createCustomCursor(cursorImage, new java.awt.Point(1,1),
                                        "eraser");
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		
	
	}
	   
	   
	public void paint(java.awt.Graphics g) {
		
		super.paint(g);
		
		int lastX=-1;
		int lastY=-1;
		int x=-1;
		int y=-1;
		
		
		java.util.Iterator annIterator;
		
		// Annotations are stored as x,y pairs; a negative value ends a stroke
		try {
			if(showAnnotation) {
				g.setColor(java.awt.Color.blue);
			
				// Example: [10,20,30,40,-1,50,60] draws one segment from (10,20) to (30,40); the
				// -1 resets the pen, so (50,60) starts a new stroke, and a trailing lone value is
				// skipped.
				annIterator=annArray.iterator();
				if(annIterator!=null) {
					while(annIterator.hasNext()) {
						x=( (Integer) annIterator.next()).intValue();	
					
						if(!annIterator.hasNext() || x<0) { 
							lastX=-1;
							lastY=-1;
							continue;
						}
						y=( (Integer) annIterator.next()).intValue();
						if(lastX>=0 && lastY>=0) g.drawLine(lastX,lastY,x,y);
					
					
						lastX=x;
						lastY=y;
					
					}
				}
			
				lastX=-1;
				lastY=-1;
				x=-1;
				y=-1;
			
			
				// Instructor strokes use the same decoding and are drawn in red over the blue
				// student strokes.
				g.setColor(java.awt.Color.red);
			
				annIterator=iAnnArray.iterator();
				if(annIterator!=null) {
					while(annIterator.hasNext()) {
						x=( (Integer) annIterator.next()).intValue();	
					
						if(!annIterator.hasNext() || x<0) { 
							lastX=-1;
							lastY=-1;
							continue;
						}
						y=( (Integer) annIterator.next()).intValue();
						if(lastX>=0 && lastY>=0) g.drawLine(lastX,lastY,x,y);
					
					
						lastX=x;
						lastY=y;
					
					}
				}
			}
			
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		
   	}
	   
	public void mouseClicked(java.awt.event.MouseEvent evt) { }
	/**
	 * Editor mode edits the instructor list, otherwise the student list; annotate takes precedence
	 * over erase if both are set.
	 */
	public void mouseDragged(java.awt.event.MouseEvent evt) {
		java.util.ArrayList tmpAnnArray=null;
		
		if(((XFormMod) _context.getParentXForm()).isEditor()) tmpAnnArray=iAnnArray;
		else tmpAnnArray=annArray;
			
		if(annotate) {
			tmpAnnArray.add(new Integer(evt.getX()));
			tmpAnnArray.add(new Integer(evt.getY()));
		} else if (erase) {
			// Erase marks every point inside a 5 by 5 box that extends from the cursor toward
			// larger x and y. For example, a cursor at (10,20) hits points with x 10..14 and y
			// 20..24. Both values of each hit are then overwritten with -1, so paint treats them
			// as breaks.
			int[] erArray=new int[tmpAnnArray.size()];
			for(int i=0;i<tmpAnnArray.size();i+=2) {
				int xNew=evt.getX();
				int yNew=evt.getY();
				
				int xOld=( (Integer) tmpAnnArray.get(i)).intValue();
				
				// A -1 break is one value, so i-- followed by i+=2 moves on by one, keeping the
				// x,y pairs in step.
				if(xOld==-1) {
					i--;
					continue;
				}
				int yOld=( (Integer) tmpAnnArray.get(i+1)).intValue();
				if(((xOld>=xNew) && (xOld<=xNew+4))&&((yOld>=yNew) && (yOld<=yNew+4))) {
					erArray[i+1]=1;
					erArray[i]=1;
				}
				
			}
			
			for(int i=tmpAnnArray.size()-1;i>=0; i--) {
				if(erArray[i]==1) {
					tmpAnnArray.set(i,new Integer(-1));
				}
			}
			
		}
		
		repaint();
	
	
	}
	   
	public void mouseEntered(java.awt.event.MouseEvent evt) {
		if(erase)setCursor(cr);
	
	}
	   
	public void mouseExited(java.awt.event.MouseEvent evt) { }
	public void mouseMoved(java.awt.event.MouseEvent evt) { }
	public void mousePressed(java.awt.event.MouseEvent evt) { }
	public void mouseReleased(java.awt.event.MouseEvent evt) { 
		// Every release appends a break to the list the drag used, in any mode; repeated -1
		// values are harmless because paint skips each one.
		(((XFormMod) _context.getParentXForm()).isEditor() ? iAnnArray : annArray).add(new Integer(-1));
	}
	   
	/**
	 * Keeps the text node under each annotation element for refreshAnnotationNode to overwrite,
	 * adding one where there is none; if an element is missing, its node stays null. The
	 * placeholder text is replaced at once, since proxyFireEditedEvent calls refreshAnnotationNode.
	 */
	public void addDataNode(org.w3c.dom.Node node) {
		this.node=node;
		org.w3c.dom.Node cNode;
		org.w3c.dom.NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			try {
				cNode = nodes.item(i);
				if (!(cNode instanceof org.w3c.dom.Element)) continue; 
				if(cNode.getNodeName().equals("instructor_annotation")) {
					_iNode=cNode.getFirstChild();
					if(_iNode==null) {
						_iNode=node.getOwnerDocument().createTextNode("woooo");
						cNode.appendChild(_iNode);
					}
				}
				else if(cNode.getNodeName().equals("student_annotation")) {
					_sNode=cNode.getFirstChild();
					if(_sNode==null) {
						_sNode=node.getOwnerDocument().createTextNode("foooo");
						cNode.appendChild(_sNode);
					}
				}
					
			
			} catch (Exception e) { 
				System.err.print("Warning: problem in annotation configuration");
			}
		}
		_context.proxyFireEditedEvent();
		   
	}
	
	   
	public void clear() { }
	   
	public void configure(org.w3c.dom.Element e) throws Exception {
		
		String iList;
		// Each list is replaced, not merged. The text is split on commas and every token must
		// parse as an integer, or the NumberFormatException propagates out of configure; a missing
		// element leaves the list empty.
		String sList=org.elrobex.xml.XMLUtil.getStringValue(e,"student_annotation");
		
		annArray.clear();
		if(sList!=null) {
			java.util.StringTokenizer st =new java.util.StringTokenizer(sList,",");
			while(st.hasMoreTokens()) {
				annArray.add(new Integer(st.nextToken()));
			}
		}
		
		
		iList=org.elrobex.xml.XMLUtil.getStringValue(e,"instructor_annotation");
		
		
		iAnnArray.clear();
		if(iList!=null) {
			java.util.StringTokenizer st =new java.util.StringTokenizer(iList,",");
			while(st.hasMoreTokens()) {
				iAnnArray.add(new Integer(st.nextToken()));
			}
		}
		
		   
		   
	}
	   
	public void refreshFromDataNodes() {
	}
	   
	
	/**
	 * Joins each list back into the comma form that configure reads; for example [5,6,-1] becomes
	 * "5,6,-1", and an empty list writes an empty string. Both text nodes from addDataNode must
	 * already exist.
	 */
	public void refreshAnnotationNode() {
		java.util.Iterator annIterator;
		String tmp=null;
		annIterator=annArray.iterator();
		
			
		
			
		while(annIterator.hasNext()) { 
			if(tmp==null) { 
			tmp=annIterator.next().toString();
			} else {
			tmp+=","+annIterator.next().toString();
			}
				
				
				
		}
			
		if(tmp==null)tmp="";
		_sNode.setNodeValue(tmp);
		
		tmp=null;
		annIterator=iAnnArray.iterator();

		
			
		while(annIterator.hasNext()) { 
			if(tmp==null) { 
			tmp=annIterator.next().toString();
			} else {
			tmp+=","+annIterator.next().toString();
			}
				
				
				
		}
			
		if(tmp==null)tmp="";
		_iNode.setNodeValue(tmp);
		
	}
	   
	public void setEnabled(boolean b) { }
	   
	public javax.swing.JComponent getComponent() { return this; }
	   
	public void setContainer(AnnotationWidget p) {
		 _context=p;
	}
   }
