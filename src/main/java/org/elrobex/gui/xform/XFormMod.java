package org.elrobex.gui.xform;

import java.util.Base64;
import java.util.Hashtable;

import org.elrobex.xml.XMLUtil;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Modification of base XForm class to allow creation of version of
 * XForm that doesn't support some functionality or makes some part
 * invisible.
 */

public class XFormMod extends XForm
{

  protected Document origDoc;
  protected boolean _isEditor = true;
  protected boolean _isActive = false;
  protected Hashtable _gradeKey = null;
  protected String _status;

  public XFormMod()
  {
    super();
    _gradeKey = new Hashtable();
    _status = "active";
  }

  /**
   * Only a status of exactly "active" makes the test active. Each measurement's ref is
   * base64-decoded and stored under the ref of the measurement's parent element. When two
   * measurements share a parent ref, the later one wins. A decode failure is printed and stores an
   * empty string.
   */
  public XFormMod(Element componentElement)
  {
    super(componentElement);
    
    setOriginalDoc(componentElement.getOwnerDocument());	
		_status = XMLUtil.getAttribute(componentElement, "status");
		if ("active".equals(_status))
			_isActive = true;
		
    
    _gradeKey = new Hashtable();
    NodeList measurements = componentElement.getElementsByTagName("measurement");
    String grade = null;
    for(int i = 0; i < measurements.getLength(); i++)
    {
      Node measurement = measurements.item(i);
      grade = "";
      try
      {
        String rawGrade = XMLUtil.getAttribute((Element)measurement, "ref");
        byte[] gradeByte = Base64.getMimeDecoder().decode(rawGrade);
        grade = new String(gradeByte);
      }
      catch(Exception e)
      {
        System.out.println(e);
      }
      String itemRef = XMLUtil.getAttribute((Element)measurement.getParentNode(),"ref");
      _gradeKey.put(itemRef,grade);
    }
  }
  /**
   * Gets the data node associated with this form
   */
  public Node getDataNode()
  {
    return this.dataNode;
  }
  /**
   * Toggles whether editor functionality is included in
   * this XForm object.
   */
  public void setEditStatus(int status)
  {
    if(status==1)
      _isEditor = true;
    else
      _isEditor = false;
  }

  /**
   * Reports field _isEditor
   */
  public boolean isEditor()
  {
    return _isEditor;
  }

  /**
   * Toggles whether widget should actually output grading
   * information upon evaluation
   */
  public void setTestStatus(int status)
  {
    if(status == 1)
      _isActive = true;
    else
      _isActive = false;
  }

  /**
   * Reports field _isActive
   */
  public boolean isTestActive()
  {
    return _isActive;
  }

  /**
   * Sets the grade information directly.
   */
  public void setGradeKey(Hashtable newKey)
  {
    _gradeKey = newKey;
  }

  /**
   * Gets the grade information, or null when not in editor mode.
   */
  public Hashtable getGradeKey()
  {
    if(_isEditor)
      return _gradeKey;
    else
      return null;
  }

  /**
   * Sets the original document.
   */
  public void setOriginalDoc(Document doc)
  {
    origDoc = doc;
  }

  /**
   * Gets the original document.
   */
  public Document getOriginalDoc()
  {
    return origDoc;
  }
}
