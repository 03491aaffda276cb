package org.elrobex.gui.xform;

import javax.swing.border.TitledBorder;

/**
 * A border that draws a label above the component.
 */
public class LabelBorder extends TitledBorder
{
  public LabelBorder()
  {
    this("");
  }

  public LabelBorder(String label)
  {
    super(label);
  }

  public void setLabelString(String label)
  {
    setTitle(label);
  }
}
