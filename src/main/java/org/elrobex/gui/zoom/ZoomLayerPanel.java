/*
 * Wraps a view in a titled border whose title setLabel changes in place, while getView returns the
 * view.
 */
package org.elrobex.gui.zoom;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

/**
 * One layer of a ZoomMaster: shows a view under a label.
 */
public class ZoomLayerPanel extends JPanel
{
  private Component view;

  public ZoomLayerPanel(Component view)
  {
    super(new BorderLayout());
    this.view = view;
    add(view, BorderLayout.CENTER);
    setBorder(new TitledBorder(""));
  }

  public Component getView()
  {
    return view;
  }

  public void setLabel(String text)
  {
    ((TitledBorder)getBorder()).setTitle(text);
    // Revalidate because a new title can change the border's insets.
    revalidate();
  }
}
