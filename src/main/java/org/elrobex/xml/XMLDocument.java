package org.elrobex.xml;

import org.w3c.dom.Document;

/**
 * A Document that can group the modifications that follow into one compound edit.
 */
public interface XMLDocument extends Document
{
  public void beginCompoundModification();
}
