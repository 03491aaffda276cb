package org.elrobex.gui.xform;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.elrobex.xml.XMLUtil;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A table with one row per data node it is given and one column per component of the row form,
 * the form element nested in the table element. A column is headed by its component's caption
 * and holds the value of its ref in the row.
 */
public class XTable extends XComponent
{
  private Vector rows = new Vector();
  private Vector captions = new Vector();
  private Vector refs = new Vector();
  private JTable table;
  private AbstractTableModel model = new AbstractTableModel()
  {
    public int getRowCount() { return rows.size(); }
    public int getColumnCount() { return refs.size(); }
    public String getColumnName(int column) { return (String)captions.elementAt(column); }
    public boolean isCellEditable(int row, int column) { return true; }
    public Object getValueAt(int row, int column)
    {
      return XMLUtil.getStringValue((Node)rows.elementAt(row), (String)refs.elementAt(column));
    }
    /**
     * Writes a changed cell into its row node and fires the edit of that node.
     */
    public void setValueAt(Object value, int row, int column)
    {
      if (value == null || value.equals(getValueAt(row, column))) return;
      Element rowNode = (Element)rows.elementAt(row);
      XMLUtil.setStringValue(rowNode, (String)refs.elementAt(column), value.toString());
      fireTableCellUpdated(row, column);
      fireEditedEvent(rowNode);
    }
  };

  public XTable()
  {
    setLayout(new BorderLayout());
    table = new JTable(model);
    table.setPreferredScrollableViewportSize(new Dimension(250, 80));
    add(new JScrollPane(table), BorderLayout.CENTER);
  }

  public void configure(Element e)
  {
    setLabel(getCaption());
    captions.removeAllElements();
    refs.removeAllElements();
    Element components = XMLUtil.selectFirstElement(e, "form/components");
    NodeList kids = components == null ? null : components.getChildNodes();
    for (int i=0; kids != null && i<kids.getLength(); i++)
    {
      if (!(kids.item(i) instanceof Element)) continue;
      Element kid = (Element)kids.item(i);
      String caption = XMLUtil.getStringValue(kid, PATH_CAPTION);
      captions.addElement(caption == null ? "" : caption);
      refs.addElement(XMLUtil.getAttribute(kid, "ref"));
    }
    model.fireTableStructureChanged();
  }

  public void addDataNode(Node n)
  {
    rows.addElement(n);
    model.fireTableDataChanged();
  }

  public void clear()
  {
    rows.removeAllElements();
    model.fireTableDataChanged();
  }

  public void refreshFromDataNodes()
  {
    model.fireTableDataChanged();
  }

  public void setEnabled(boolean enabled)
  {
    table.setEnabled(enabled);
  }
}
