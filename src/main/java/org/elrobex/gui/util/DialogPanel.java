package org.elrobex.gui.util;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * A panel holding some content that run() shows in a modal dialog, at the bounds set on the
 * panel.
 */
public class DialogPanel extends JPanel
{
  private Component owner;
  private String title;

  public DialogPanel(Component owner, String title, JComponent content)
  {
    super(new BorderLayout());
    this.owner = owner;
    this.title = title;
    add(content, BorderLayout.CENTER);
  }

  /**
   * Shows the dialog over the owner's frame and returns when it is closed.
   */
  public void run()
  {
    JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(owner), title, true);
    dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
    dialog.setBounds(getBounds());
    dialog.setContentPane(this);
    dialog.setVisible(true);
  }
}
