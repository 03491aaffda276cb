package org.elrobex.gui.xform;

import org.w3c.dom.Node;

/**
 * Told when an XComponent has edited a data node.
 */
public interface XComponentListener
{
  public void nodeEdited(XComponent xcomp, Node node);
}
