/*
 * Lays out a container's visible children as one column. preferredLayoutSize sums their preferred
 * heights, puts spacing between neighbours, takes the widest preferred width and adds the insets.
 * layoutContainer walks the same children in the same order, placing each at the inner width and
 * its preferred height. Hidden children take no space in either.
 */
package org.elrobex.gui.xform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Stacks the visible components top to bottom at the container's inner width, each at its
 * preferred height and spacing pixels apart.
 */
public class VerticalStackLayout implements LayoutManager
{
  private int spacing = 0;

  public int getSpacing()
  {
    return spacing;
  }

  public void setSpacing(int spacing)
  {
    this.spacing = spacing;
  }

  /**
   * Children are read from the container at each layout, so no per-component state is kept here.
   */
  public void addLayoutComponent(String name, Component comp)
  {
  }

  public void removeLayoutComponent(Component comp)
  {
  }

  public Dimension preferredLayoutSize(Container parent)
  {
    Insets insets = parent.getInsets();
    Dimension d = new Dimension(0, 0);
    Component [] components = parent.getComponents();
    for (int i=0; i<components.length; i++)
    {
      if (!components[i].isVisible()) continue;
      Dimension pref = components[i].getPreferredSize();
      // Spacing is added only once height is positive, so it falls between components: heights 20
      // and 30 with spacing 5 give 55. A leading child of zero height gets no gap after it.
      if (d.height > 0) d.height += spacing;
      d.height += pref.height;
      d.width = Math.max(d.width, pref.width);
    }
    d.width += insets.left + insets.right;
    d.height += insets.top + insets.bottom;
    return d;
  }

  public Dimension minimumLayoutSize(Container parent)
  {
    // Minimum equals preferred, so the container never asks for less than the full stack.
    return preferredLayoutSize(parent);
  }

  public void layoutContainer(Container parent)
  {
    Insets insets = parent.getInsets();
    // Every child gets the full inner width, whatever its preferred width.
    int width = parent.getWidth() - insets.left - insets.right;
    int y = insets.top;
    Component [] components = parent.getComponents();
    for (int i=0; i<components.length; i++)
    {
      if (!components[i].isVisible()) continue;
      int height = components[i].getPreferredSize().height;
      components[i].setBounds(insets.left, y, width, height);
      // The gap is also added after the last child; this only moves y past the end.
      y += height + spacing;
    }
  }
}
