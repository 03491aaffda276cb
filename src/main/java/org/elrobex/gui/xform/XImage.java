/*
 * Shows one image in a form, drawn centred, with a preferred size that follows the image.
 * configure takes the image from base64 text in a "data" child of the configuration element.
 * Without one, it asks the user for a file and stores that file back into the element as base64.
 * addDataNode only records which node the widget is bound to. Clearing, enabling, refreshing and
 * action events do nothing here.
 */
package org.elrobex.gui.xform;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Base64;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class XImage extends XComponent implements ActionListener, MeasureComponent
{
  private static final int ALIGN_TOP = 0;
  private static final int ALIGN_CENTER = 1;
  private static final int ALIGN_BOTTOM = 2;
  private static final int LINE_NONE = 0;
  private static final int LINE_ETCHED = 1;
  private static final int LINE_SOLID = 2;
  private static final int DEFAULT_HEIGHT = 15;
  private static final String DEFAULT_LABEL = null;
  /**
   * Reset to 15 on each configure and replaced by the image height, which Image.getHeight gives as
   * -1 while still unknown.
   */
  private int height = DEFAULT_HEIGHT;
  private int align = ALIGN_CENTER;
  private String label = DEFAULT_LABEL;
  private int line = LINE_NONE;
  
  /**
   * Absolute path of the file picked in configure; empty until a file is chosen.
   */
  private String _URI = "";
  private Image _img;
    private AnnotationWidget _context;

  public XImage()
  {
    this("");
  }
  public XImage(String text)
  {
    setLabel(text);
  }
  public void clear()
  {
  }
  private Node node;
  /**
   * An element binds to its first child, which need not be text; an empty text child is appended
   * when the element has none. An attribute or text node is bound directly, and anything else
   * clears the binding.
   */
  public void addDataNode(Node parent)
  {
    if (parent instanceof Element)
    {
      node = parent.getFirstChild();
      if (node == null)
      {
        node = parent.getOwnerDocument().createTextNode("");
        parent.appendChild(node);
      }
    } 
    else if (parent instanceof Attr)
    {
      node = parent;
    } 
    else if (parent instanceof Text)
    {
      node = parent;
    } 
    else
    {
      node = null;
    }
  }
  public void refreshFromDataNodes()
  {
  }
  public void setEnabled(boolean b)
  {
  }
  public boolean hasFocusableComponent()
  {
    return false;
  }
  /**
   * With a "data" child, its first child's text is decoded into the image, and the height is taken
   * from it. Without one, a file chooser opens. The chosen file is loaded and encoded into a new
   * "data" child, so the next configure finds it without prompting. Cancelling leaves no image,
   * and every exception is printed.
   */
  public void configure(Element el)
  {
    try
    {
      height = DEFAULT_HEIGHT;
      label = DEFAULT_LABEL;
      String strLine = null;
      if (el.hasChildNodes())
      {
    	//Get a NodeList of all the child nodes of this element
        NodeList children = el.getChildNodes();
        //For each child node check its node name.  If the name matches
        //"data" then node is the node we want
        for(int i = 0; i<children.getLength(); i++)
        {
          final Node n = children.item(i);
          // A "data" child with no children leaves m null; the resulting exception is caught below
          // and printed, leaving no image.
          final Node m = n.getFirstChild();
          final String nodeName = n.getNodeName();
          if (nodeName.equals("data"))
          {
            strLine = m.getNodeValue();
            break;
          }
        }
      }
      if (strLine != null)
      {
        // The MIME decoder accepts the line breaks that the MIME encoder below inserts, so stored
        // text reads back unchanged.
        byte[] imgByte = Base64.getMimeDecoder().decode(strLine);
        ImageIcon imgObj = new ImageIcon(imgByte);
        this._img = imgObj.getImage();
        height = this._img.getHeight(this);
      }
      else
      {
        JFileChooser jfc = new JFileChooser();
        if(jfc.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
        {
          File fileChosen = jfc.getSelectedFile();
          _URI = fileChosen.getAbsolutePath();
          // ImageIcon loads the picture for display; the raw bytes are read separately below to be
          // stored.
          _img = (new ImageIcon(_URI)).getImage();
          height = this._img.getHeight(this);
          byte[] buffer = null;
          try
          {
            buffer = readBinaryFile(_URI);
          }
          catch (Exception e)
          {
            e.printStackTrace();
            // Returning here adds no "data" child, so the next configure prompts again.
            return;
          }
          String base64String = Base64.getMimeEncoder().encodeToString(buffer);
          Document doc = el.getOwnerDocument();
          Element dataEl = doc.createElement("data");
          el.appendChild(dataEl);
          dataEl.appendChild(doc.createTextNode(base64String));
        }
      }
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  public void actionPerformed(ActionEvent evt)
  {
  }
  public Dimension getPreferredSize()
  {
    // Width is 0 when no image is loaded.
    return new Dimension(_img == null ? 0 : _img.getWidth(this),height);
  }
  public void paint(final Graphics gmain)
  {
    Rectangle rect = getBounds();
    super.paint(gmain);
    int xcenter = rect.width/2;
    int ycenter = rect.height/2;
    // Centred in the bounds: an 80x40 image in a 200x100 area is drawn at (60, 30).
    if (_img != null)
      gmain.drawImage(_img, xcenter - (_img.getWidth(this)/2), ycenter - (_img.getHeight(this)/2), this);
    
  }
  /**
   * Sizes the buffer from File.length cast to int and fills it with a single read call.
   */
  public static byte[] readBinaryFile(String pathName)
      throws IOException, FileNotFoundException
  {
    File file = new File(pathName);
    BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file));
    byte[] buffer = new byte[(int) file.length()];
    inputStream.read(buffer, 0, buffer.length);
    inputStream.close(); 
    return buffer;
  }
  
    public JComponent getComponent() {
	return this;
    }
    
    
    public void setContainer( AnnotationWidget context ) {
	_context = context;
    }

}
