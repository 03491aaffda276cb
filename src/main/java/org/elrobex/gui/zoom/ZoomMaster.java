package org.elrobex.gui.zoom;

import javax.swing.JPanel;

/**
 * A panel whose children are ZoomLayerPanels, added as to any container.
 */
public class ZoomMaster extends JPanel
{
  public int getLayerCount()
  {
    return getComponentCount();
  }

  public ZoomLayerPanel getLayerAt(int i)
  {
    return (ZoomLayerPanel)getComponent(i);
  }
}
