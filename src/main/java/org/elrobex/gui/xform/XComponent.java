package org.elrobex.gui.xform;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;

import org.elrobex.gui.util.DialogPanel;
import org.elrobex.gui.zoom.ZoomLayerPanel;
import org.elrobex.gui.zoom.ZoomMaster;
import org.elrobex.util.Cache;
import org.elrobex.xml.XMLDriver;
import org.elrobex.xml.XMLUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 A base component class for all XForm components.

 */
public abstract class XComponent extends JComponent 
{
	static boolean helpEnabled = true;
	static public void setHelpEnabled(boolean bEnabled)
	{
		helpEnabled = bEnabled;
	}

	static public boolean isHelpEnabled()
	{
		return helpEnabled;
	}

    private static XMLDriver xmlDriver = XMLDriver.getDefaultDriver();
    private static Hashtable mappings = new Hashtable();

    /**
     * Parses the component and form resources when the class loads. Any failure is only printed,
     * so the class still loads, possibly with no mappings from these files.
     */
    static 
    {
        try 
        {
        	xmlDriver.parseResource("/resources/elrobex.xcomponents.xml");
			// keep the cached xforms entries across parsing the forms resource
        	Hashtable savedForms = new Hashtable();
        	Cache xformsCache = Cache.getCache("xforms");
        	if (xformsCache != null)
        	{
        		Enumeration xfs = xformsCache.getKeys();
        		while (xfs.hasMoreElements())
        		{
        			Object o = xfs.nextElement();
        			savedForms.put(o, xformsCache.get(o));
        		}
        	}
        	xmlDriver.parseResource("/resources/elrobex.forms.xml");
        	Enumeration e = savedForms.keys();
        	while (e.hasMoreElements())
        	{
        		Object o = e.nextElement();
        		xformsCache.put(o, savedForms.get(o)); 
        	}
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
    }

    private Element componentElement = null;
    private Hashtable listeners = new Hashtable();
    private Node parentNode;

    public static final String PATH_CAPTION = "caption";
    public static final String PATH_REF = "@ref";
    public static final String PATH_HELP = "help";

    String helpText = null;

    private static Class labelBorderClass = null;
    
    /**
     Constructor
     */
    public XComponent() 
    {
    	// The hand cursor only hints that clicking opens help. It appears only while help is
    	// enabled and this component has help text.
    	this.addMouseListener(new MouseAdapter()
    	{
    		public void mouseEntered(MouseEvent me)
    		{
    			if (helpEnabled && helpText != null)
    			{
    				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    			}
    		}
    		
    		public void mouseExited(MouseEvent me)
    		{
    			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    		}
    		
    		public void mouseReleased(MouseEvent me)
    		{
    			if (getParentXForm() == null)//Cannot generate help for XComponents that are not a child of XForms.
    			{
    				return;
    			}
    			
    			// help is only shown inside plain XForm instances
    			if(getParentXForm().getClass() != XForm.class)
    			{
    				return;
    			}
    			
    			// The help dialog opens on mouse release, in a non-editable HTML pane with no
    			// horizontal scrolling.
    			if (helpEnabled && helpText != null)
    			{
    				JEditorPane editor = new JEditorPane("text/html", helpText);
    				editor.setEditable(false);
    				JScrollPane pane = new JScrollPane(editor);
    		        pane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    				DialogPanel panel = new DialogPanel(XComponent.this, "Field Description", pane);
    				panel.setBounds(50, 50, 250, 250);
    				// Puts the caret back at the start so the help text is shown from its
    				// beginning.
    				editor.setCaretPosition(0);
    				panel.run();
    			}
    		}
    	});
    }
        
    public abstract void setEnabled(boolean enable);

    /**
     Configure this XComponent for a given element.
     @param componentElement XComponent configuration element
     */
    public abstract void configure(Element componentElement)
            throws Exception;

    /**
     Clear this component from any data Node references. Must be fully
     cleared for the next addDataNode to work.
     */
    public abstract void clear();

    /**
     Set a data Node for this component. clear() must be called for this
     Node to be added.
     @param n Data Node
     */
    public abstract void addDataNode(Node n);

    /**
     Refresh this XComponent from the data Nodes for this component
     and rebuild its views.
     */
    public abstract void refreshFromDataNodes();


    /**
     Checks if this XComponent has at least one focusable component.

     @return True.
     */
    public boolean hasFocusableComponent() {
        return true;
    }

    /**
     Set the default label Border to use for XComponents.
     @param s Class of label Border
     */
    public static void setDefaultLabelBorderClass(Class s) {
        labelBorderClass = s;
    }

    /**
     Get the default label Border associated with XComponents when calling
     <code>new MyComponent()</code>.
     @return Class of label borders
     */
    public static Class getDefaultLabelBorderClass() {
    	// An explicitly set class wins. Otherwise it is LabelBorder.
        if (labelBorderClass != null) {
            return labelBorderClass;
        }
        return LabelBorder.class;
    }

    /**
     Sets the label string of this XComponent.
     @param label Label String
     */
    public void setLabel(String label) {
        // A label border is only created when there is no border yet. An existing border that is
        // not a LabelBorder is kept, and the label is then ignored.
        Border b = getBorder();
        if (b == null) {
            setBorder(getNewLabelBorder(label));
        } else if (b instanceof LabelBorder) {
            ((LabelBorder)b).setLabelString(label);
        }
    }

    /**
     * If the configured class cannot be instantiated or is not a LabelBorder, the exception is
     * swallowed and a plain LabelBorder is used.
     */
    private LabelBorder getNewLabelBorder(String labelString) {
        if (labelBorderClass != null) {
            try {
                LabelBorder b = (LabelBorder)labelBorderClass.newInstance();
                b.setLabelString(labelString);
                return b;
            } catch (Exception e) {
                // fall back to the standard LabelBorder
            }
        }
        return new LabelBorder(labelString);
    }

    /**
     Add a tag to class mapping.
     @param tag Name of the XML tag
     @param c Class of the mapped Component.
     */
    public static void addMapping(String tag, Class c) {
        mappings.put(tag, c);
    }

    /**
     Get the associated class for this tag mapping.
     @param tag Name of the XML tag
     @return Class of mapped Component, null if there is none
     */
    public static Class getMapping(String tag) {
        // Explicit mappings take precedence. Otherwise the class named by the "class" attribute of
        // the tag's entry in the "xcomponents" cache is loaded. Any failure prints a warning and
        // returns null.
        Class c = (Class)mappings.get(tag);
        // if null this might be a custom mapping 
        String customClass = null;
        if (c == null) {
            try {
                customClass = ((Element)Cache.get("xcomponents", tag)).getAttribute("class");
                c = Class.forName(customClass);
            } catch (ClassNotFoundException cnfe) {
                System.err.println("Warning: XComponent class not found: " + customClass);
            } catch (Exception e) {
                System.err.println("Warning: XComponent class not found: " + customClass);
            }
        }
        return c;
    }

    /**
     Adds an XComponentListener.
     */
    public void addXComponentListener(XComponentListener s) {
        // The listener is its own key, so adding the same listener twice registers it once.
        // Notification order is not defined.
        listeners.put(s, s);
    }

    /**
     Removes an XComponentListener.
     */
    public void removeXComponentListener(XComponentListener s) {
        listeners.remove(s);
    }

    /**
     Returns true, if this component is zoomable.
     @return zoomable status
     */
    public boolean isZoomable() {
        return false;
    }

    /**
     Notifies this components listeners that an edit event was triggered.
     */
    protected final void fireEditedEvent(Node n) {
        fireEditedEvent(this, n);
    }

    /**
     Notifies this component listeners that an edit of the underlying data
     node has occured.
     */
    protected final void fireEditedEvent(XComponent xc,    Node node) {
        // Notifies every listener first, then refreshes the labels of all zoom layers.
        Enumeration e = listeners.elements();
        while (e.hasMoreElements()) {
            ((XComponentListener)e.nextElement()).nodeEdited(xc, node);
        }
        ZoomMaster zoomMaster = getZoomMaster();
        // update the labels of zoom layers showing an XForm
        for (int i = 0; zoomMaster != null && i < zoomMaster.getLayerCount(); i++) {
            // A layer's view may be wrapped in a JScrollPane, so the XForm is looked for inside
            // its viewport.
            Component c =
                zoomMaster.getLayerAt(i).getView();
            if (c instanceof JScrollPane) {
                c = ((JScrollPane)c).getViewport().getView();
            }
            if (c instanceof XForm) {
                zoomMaster.getLayerAt(i).setLabel(((XForm)c).getCaption());
                zoomMaster.getLayerAt(i).repaint();
            }
        }
    }

    /**
     Can be overwritten to take over the creation and attaching of data nodes
     for this XComponent.
     @return In default implementation this is false.
     */
    public boolean createsOwnNodes() {
        return false;
    }

    /**
     Returns the Configuration Node of this Component.
     @return Configuration Element
     */
    public final Element getComponentElement() {
        return componentElement;
    }

    private String prepareHelpString(Element helpElement)
    {
    	if (helpElement == null)
    	{
    		return null;
    	}
    	
    	// Trims the ends and turns newlines and tabs into spaces. For example, "Enter\n\tname"
    	// becomes "Enter  name".
    	return getElementAsString(helpElement).trim().replace('\n',' ').replace('\t', ' ');
    }
    
    /**
     * Rebuilds the help markup from text and nested elements, recursing into children. For
     * example, <help>Type <b>here</b></help> gives "Type <b>here</b>". Attributes and any other
     * node types are dropped.
     */
    private String getElementAsString(Element helpElement)
    {    	
    	String retString = "";
    	NodeList nl = helpElement.getChildNodes();
    	for (int i = 0; i < nl.getLength(); i++)
    	{
    		if (nl.item(i) instanceof Text)
    		{
    			retString = retString + nl.item(i).getNodeValue();
    		}
    		else if (nl.item(i) instanceof Element)
    		{
    			retString = retString + "<" + nl.item(i).getNodeName() + ">" + getElementAsString((Element)nl.item(i)) + "</" + nl.item(i).getNodeName() + ">";
    		}
    	}
    	
    	return retString;
    }
    
    /**
     Get the caption from the component configuration.
     @return Component Caption
     */
    public String getCaption() {
        // Never returns null: a missing caption yields "".
        String caption = XMLUtil.getStringValue(componentElement, PATH_CAPTION);
        if (caption == null) {
            caption = "";
        }
        return caption;
    }

    /**
     Set the component configuration.
     @param e Configuration
     */
    final void setComponentElement(Element e) {
        // Help text is reset first, so it stays null while help is disabled. Whitespace-only help
        // also becomes null.
        componentElement = e;
        helpText = null;
        Node h = XMLUtil.dereference(e, PATH_HELP);
        if (helpEnabled)
        {
	        helpText = prepareHelpString((Element)h);
	        if ((helpText != null) && (helpText.trim().length() > 0))
	        {
		        // Help that already starts with <html>, in any case, is used unchanged. Other help
		        // gets a heading built from the caption and element kind. For example, caption
		        // "Name:" gives "Name Field".
		        if (!helpText.toLowerCase().startsWith("<html>"))
		        {
		        	String typeOfElem = "Field";
		            String caption = getCaption();
		            // The trailing colon is only removed when something would remain, so a caption
		            // of ":" is kept.
		            if (caption.length() > 1 && caption.endsWith(":"))
		            {
		                caption = caption.substring(0, caption.length() - 1);
		            }
		            
		            // Tables are headed "Table", zoom and colour buttons "Button", and everything
		            // else "Field".
		            if (this instanceof org.elrobex.gui.xform.XTable)
		            {
		            	typeOfElem = "Table";
		            }
		            else if (this instanceof org.elrobex.gui.xform.XZoomButton)
		            {
		            	typeOfElem = "Button";
		            }
		            else if (this instanceof org.elrobex.gui.xform.XColorButton)
		            {
		            	typeOfElem = "Button";
		            }
		            
		            helpText = "<html><font size=\"+2\"><b>" + caption +  " " + typeOfElem + "</b></font><hr></hr><br></br>" + "<font color=\"#000000\">" + helpText + "</font><br></br></html>";
		        }
	        }
	        else
	        {
	        	helpText = null;
	        }
        }
    }

    /**
     Get the reference to a node in the data model for this component.
     @return XPath reference
     */
    public final String getRef() {
        return XMLUtil.getStringValue(componentElement, PATH_REF);
    }

    /**
     Set the reference to a node in the data model for this component.
     @param xPath XPath reference
     */
    final void setRef(String xPath) {
        // Without a configuration element, the new reference is silently dropped.
        if (componentElement != null)
            XMLUtil.setStringValue(componentElement, PATH_REF, xPath);
    }

    /**
     Get the parent XForm of this XComponent.
     @return Parent XForm, null, if no parent
     */
    public final XForm getParentXForm() {
        // The search starts with this component itself and walks up the container chain.
        Component c = this;
        while (c != null && !(c instanceof XForm)) {
            c = c.getParent();
        }
        return (XForm)c;
    }
    
    /**
     Get the parent ZoomMaster of this XComponent.
     @return Containing ZoomMaster, null if there is none;
     */
    public ZoomMaster getZoomMaster() {
        Component c = this;
        while (c != null && !(c instanceof ZoomMaster)) {
            c = c.getParent();
        }
        return (ZoomMaster)c;
    }

    protected ZoomLayerPanel getZoomLayer() {
        Component c = this;
        while (c != null && !(c instanceof ZoomLayerPanel)) {
            c = c.getParent();
        }
        return (ZoomLayerPanel)c;
    }


    /**
     Get the parent Frame of this XComponent. May be null if XComponent is not 
     part of a Frame or the AWT system has an exception trying to get reference.
     @return Containing Frame, null if not contained
     */
    public Frame getFrame() {
        // Returns null when the window is not a Frame, because the failed cast is caught.
        try {
            Window w = SwingUtilities.windowForComponent(this);
            return (Frame)w;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     Get the parent node, that holds the value of this XComponent.
     @return Value parent node, null if not set
     */
    public Node getDataNodeParent() {
        return parentNode;
    }

    void setDataNodeParent(Node n) {
        parentNode = n;
    }

    /**
     paints component
     @param g graphics context
     */
    public void paint(Graphics g) {
        // Sets the colour to blue when the focused component is a direct child of this one, before
        // normal painting runs.
        Component c = SwingUtilities.windowForComponent(this).getFocusOwner();
        if (c != null && c.getParent() == this) {
            g.setColor(Color.blue);
        }
        super.paint(g);
    }
}
