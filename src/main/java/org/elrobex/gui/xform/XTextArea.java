package org.elrobex.gui.xform;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text field of several wrapped lines in a scroll pane; it writes its node on focus loss.
 */
public class XTextArea extends XTextField
{
  public XTextArea()
  {
    this(new JTextArea(4, 20));
  }

  private XTextArea(JTextArea area)
  {
    super(area, new JScrollPane(area));
    area.setLineWrap(true);
    area.setWrapStyleWord(true);
  }
}
