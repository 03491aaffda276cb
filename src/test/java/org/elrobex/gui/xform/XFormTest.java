/*
 * Tests XForm end to end: loading form definitions from XML files, building forms in code, binding
 * them to DOM data nodes, and checking that Swing edits write back into the data. Helper methods
 * find nested Swing components depth first, simulate typing and focus loss, write temporary
 * definition files, and poll for dialogs opened on the event thread. Some tests rely on forms
 * loaded earlier being found later by tag or name, and one toggles XComponent's static help
 * switch, restoring it in a finally block. GUI tests post events through SwingUtilities and flush
 * the event queue before asserting.
 */
package org.elrobex.gui.xform;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import org.elrobex.gui.zoom.ZoomLayerPanel;
import org.elrobex.gui.zoom.ZoomMaster;
import org.elrobex.xml.ExpressionUtilities;
import org.elrobex.xml.XMLDriver;
import org.elrobex.xml.XMLUtil;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The plain-form jobs, through XForm as a caller uses it.
 */
public class XFormTest
{
  /**
   * Path relative to the working directory; the tests expect this definition to yield a text
   * field, a text area and a table, with the caption "Person @{name}".
   */
  static final String PLAIN = "example/plain-form.xml";

  /** The index-th component of that class below parent, depth first, or null. */
  static Component find(Container parent, Class type, int[] index)
  {
    // Children are scanned in order, and each child's subtree is searched before its later
    // siblings, which gives depth-first order.
    Component [] kids = parent.getComponents();
    for (int i=0; i<kids.length; i++)
    {
      // The one-element array is shared by every recursive call, so the countdown carries across
      // subtrees; the post-decrement tests the old value, so index 1 skips the first match
      // (dropping the count to 0) and returns the second.
      if (type.isInstance(kids[i]) && index[0]-- == 0) return kids[i];
      if (kids[i] instanceof Container)
      {
        // A matching child that was skipped is still descended into, so its own matching children
        // keep counting.
        Component c = find((Container)kids[i], type, index);
        if (c != null) return c;
      }
    }
    return null;
  }

  static Component find(Container parent, Class type, int index)
  {
    // Wraps the index in a fresh array so each call starts its own countdown.
    return find(parent, type, new int[] { index });
  }

  /** Waits up to tries times 50 ms for a showing dialog with that title. */
  static Dialog waitForDialog(String title, int tries) throws Exception
  {
    // With tries of 200 this waits about ten seconds at most; a single try checks the current
    // windows once before sleeping.
    for (int i=0; i<tries; i++)
    {
      Window [] windows = Window.getWindows();
      for (int k=0; k<windows.length; k++)
        if (windows[k] instanceof Dialog && windows[k].isShowing()
            && title.equals(((Dialog)windows[k]).getTitle()))
          return (Dialog)windows[k];
      Thread.sleep(50);
    }
    return null;
  }

  static Document newData()
  {
    return XMLDriver.getDefaultDriver().getNewDocument("data");
  }

  static void type(JTextField field, String text)
  {
    // postActionEvent fires the field's action listeners as pressing Enter would, which is when
    // these tests expect an edit to be committed.
    field.setText(text);
    field.postActionEvent();
  }

  static void leave(Component c)
  {
    // Calls focusLost on each listener directly, so no window needs to be shown and no real focus
    // change happens.
    FocusListener [] listeners = c.getFocusListeners();
    for (int i=0; i<listeners.length; i++)
      listeners[i].focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
  }

  static File write(String xml) throws Exception
  {
    // The file is removed when the JVM exits.
    File f = File.createTempFile("form", ".xml");
    f.deleteOnExit();
    FileWriter w = new FileWriter(f);
    w.write(xml);
    w.close();
    return f;
  }

  @Test
  public void loadFormBuildsOneComponentPerKnownTagAndSkipsUnknownOnes() throws Exception
  {
    XComponent [] kids = XForm.loadForm(PLAIN).getXComponents();
    assertEquals(3, kids.length);
    assertTrue(kids[0] instanceof XTextField);
    assertTrue(kids[1] instanceof XTextArea);
    assertTrue(kids[2] instanceof XTable);

    // The unknown bogus tag is skipped, so only the text field is built.
    File f = write("<f><components><bogus/><textfield ref='a'/></components></f>");
    kids = XForm.loadForm(f.getPath()).getXComponents();
    assertEquals(1, kids.length);
    assertEquals("a", kids[0].getRef());
    // A missing file yields null rather than an exception.
    assertNull(XForm.loadForm("no/such/file.xml"));
  }

  @Test
  public void formsAreFoundByTagAndByName() throws Exception
  {
    // Only its side effect matters here: afterwards a person element resolves to this form.
    XForm.loadForm(PLAIN);
    Element person = newData().createElement("person");
    assertEquals(3, XForm.forElement(person).getXComponents().length);

    // Parsing the resource makes the forms it defines findable by name and by tag.
    XMLDriver.getDefaultDriver().parseResource("/resources/test.forms.xml");
    assertEquals("Invoice", XForm.getNamedForm("invoice").getCaption());
    Element invoice = newData().createElement("invoice");
    assertEquals(1, XForm.forElement(invoice).getXComponents().length);
    assertNull(XForm.getNamedForm("nothing"));
    assertNull(XForm.forElement(newData().createElement("nothing")));
  }

  @Test
  public void formsBuiltInCodeShowEachNewFieldWithItsCaption()
  {
    // This form only supplies the table's columns: an attribute kind and a child element number,
    // per row node.
    XForm rows = new XForm("phone", ".");
    rows.addTextField("Kind", "@kind");
    rows.addTextField("Number", "number");
    XForm form = new XForm("person", ".");
    form.addTextField("Name", "name");
    form.addTextArea("Notes", "notes");
    form.addTable("Phones", "phone", rows);

    XComponent [] kids = form.getXComponents();
    assertEquals(3, kids.length);
    assertEquals("Name", ((TitledBorder)kids[0].getBorder()).getTitle());
    assertEquals("Notes", ((TitledBorder)kids[1].getBorder()).getTitle());
    assertEquals("Phones", ((TitledBorder)kids[2].getBorder()).getTitle());
    JTable table = (JTable)find(kids[2], JTable.class, 0);
    assertEquals("Kind", table.getColumnName(0));
    assertEquals("Number", table.getColumnName(1));
  }

  @Test
  public void missingNodesAreAttachedOnlyOnTheFirstRealEdit()
  {
    XForm form = new XForm("f", ".");
    form.addTextField("B", "a/b");
    form.addTextField("C", "a/c");
    form.addTextField("Lang", "@lang");
    Document data = newData();
    Element root = data.getDocumentElement();
    form.addDataNode(root);
    // Binding alone creates no nodes in the data.
    assertEquals(0, root.getChildNodes().getLength());

    JTextField b = (JTextField)find(form, JTextField.class, 0);
    // The placeholder text counts as no value, so nothing is attached.
    type(b, "(Not Specified)");
    assertEquals(0, root.getChildNodes().getLength());
    type(b, "one");
    type((JTextField)find(form, JTextField.class, 1), "two");
    type(b, "three");
    // both leaves hang on one detached "a", attached once
    assertEquals(1, root.getElementsByTagName("a").getLength());
    // The later edit of b overwrote the first value in place.
    assertEquals("three", XMLUtil.getStringValue(root, "a/b"));
    assertEquals("two", XMLUtil.getStringValue(root, "a/c"));
    type((JTextField)find(form, JTextField.class, 2), "en");
    assertEquals("en", root.getAttribute("lang"));

    // The data is changed behind the form's back; refreshFromDataNodes pulls it into the field.
    XMLUtil.setStringValue(root, "a/b", "four");
    form.refreshFromDataNodes();
    assertEquals("four", b.getText());
    form.setEnabled(false);
    assertFalse(b.isEnabled());
    // After clear the form no longer writes to root, so the typed value leaves "four" untouched.
    form.clear();
    type(b, "five");
    assertEquals("four", XMLUtil.getStringValue(root, "a/b"));

    // a form with its own ref is refreshed under the node it was bound to, not one level deeper
    XForm person = new XForm("p", "person");
    person.addTextField("Name", "name");
    root = newData().getDocumentElement();
    XMLUtil.setStringValue(root, "person/name", "Ann");
    person.addDataNode(root);
    person.refreshFromDataNodes();
    assertEquals("Ann", ((JTextField)find(person, JTextField.class, 0)).getText());
    assertEquals(0, XMLUtil.select(root, "person/person").length);
  }

  @Test
  public void typingIntoEachFieldKindEditsTheDataAndFiresTheEdit()
  {
    XForm form = XForm.loadForm(PLAIN);
    // An array lets the anonymous listener change the count.
    final int[] edits = new int[1];
    form.addXComponentListener(new XComponentListener()
    {
      public void nodeEdited(XComponent xcomp, Node node) { edits[0]++; }
    });
    Document data = newData();
    Element root = data.getDocumentElement();
    form.addDataNode(root);

    type((JTextField)find(form, JTextField.class, 0), "Ann");
    JTextArea notes = (JTextArea)find(form, JTextArea.class, 0);
    notes.setText("tall");
    leave(notes);
    // The second focus loss has no new text and is not counted as an edit.
    leave(notes);
    JTable table = (JTable)find(form, JTable.class, 0);
    // The data has no phone yet, yet row 0 is editable; setting its cells creates phones/phone
    // with its kind attribute and number child.
    table.setValueAt("home", 0, 0);
    table.setValueAt("555", 0, 1);

    assertEquals("Ann", XMLUtil.getStringValue(root, "name"));
    assertEquals("tall", XMLUtil.getStringValue(root, "notes"));
    assertEquals("home", XMLUtil.getStringValue(root, "phones/phone/@kind"));
    assertEquals("555", XMLUtil.getStringValue(root, "phones/phone/number"));
    // One edit each for name and notes plus one per table cell gives 4.
    assertEquals(4, edits[0]);
  }

  @Test
  public void aTableShowsOneRowPerSelectedNode() throws Exception
  {
    Document data = XMLDriver.getDefaultDriver().parse(new java.io.ByteArrayInputStream(
      "<d><phones><phone kind='a'/><phone kind='b'><number>1</number></phone></phones></d>".getBytes()));
    XForm form = XForm.loadForm(PLAIN);
    form.addDataNode(data.getDocumentElement());
    JTable table = (JTable)find(form, JTable.class, 0);
    // Two phone elements give two rows; the first has no number.
    assertEquals(2, table.getRowCount());
    assertEquals("b", table.getValueAt(1, 0));
    assertEquals("1", table.getValueAt(1, 1));
  }

  @Test
  public void captionsResolveExpressionsAndFallBack()
  {
    XForm form = XForm.loadForm(PLAIN);
    // Unbound, the caption is the raw text with its expression.
    assertEquals("Person @{name}", form.getCaption());
    Element root = newData().getDocumentElement();
    form.addDataNode(root);
    // With no name element the expression falls back to its path.
    assertEquals("Person name", form.getCaption());
    XMLUtil.setStringValue(root, "name", "Ann");
    assertEquals("Person Ann", form.getCaption());

    assertEquals("Ann: Ann", ExpressionUtilities.dereferencePhrase("@{name}: @{.//name}", root));
    // One expression with no value empties the whole phrase, even though name has one.
    assertEquals("", ExpressionUtilities.dereferencePhrase("@{name} @{none}", root));
    // Braces without a leading @ are left as plain text.
    assertEquals("no {expression}", ExpressionUtilities.dereferencePhrase("no {expression}", root));
  }

  @Test
  public void clickingAFieldWithHelpOpensTheFieldDescription() throws Exception
  {
    final XComponent name = XForm.loadForm(PLAIN).getXComponents()[0];
    // invokeLater keeps the test thread free to poll even if the dialog blocks the event thread
    // while it is shown.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        name.dispatchEvent(new MouseEvent(name, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
      }
    });
    // Polls up to 200 times at 50 ms intervals.
    final Dialog dialog = waitForDialog("Field Description", 200);
    assertNotNull(dialog);
    String text = ((JEditorPane)find(dialog, JEditorPane.class, 0)).getText();
    assertTrue(text, text.contains("Name Field"));
    assertTrue(text, text.contains("<b>full</b>"));
    // The dialog is disposed on the event thread.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { dialog.dispose(); } });
  }

  @Test
  public void helpIsHeadedByKindAndShownOnlyInPlainForms() throws Exception
  {
    File f = write("<f><components><table ref='t'><caption>Phones:</caption><help>Rows</help></table>"
      + "<textfield ref='u'><help><html>Own</html></help></textfield><textfield ref='v'/></components></f>");
    XComponent [] kids = XForm.loadForm(f.getPath()).getXComponents();
    // Table help is headed by the caption without its colon, followed by the kind.
    assertTrue(kids[0].helpText.contains("Phones Table"));
    // Help already in HTML is kept verbatim.
    assertEquals("<html>Own</html>", kids[1].helpText);
    assertNull(kids[2].helpText);

    // The switch is static, so the finally block restores it for the other tests.
    XComponent.setHelpEnabled(false);
    try
    {
      assertNull(XForm.loadForm(PLAIN).getXComponents()[0].helpText);
    }
    finally
    {
      XComponent.setHelpEnabled(true);
    }

    Document def = XMLDriver.getDefaultDriver().parse(new java.io.FileInputStream(PLAIN));
    // An XFormMod still gives its components help text, but the click below must open no dialog.
    final XComponent inTest = new XFormMod(def.getDocumentElement()).getXComponents()[0];
    assertNotNull(inTest.helpText);
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        inTest.dispatchEvent(new MouseEvent(inTest, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
      }
    });
    // An empty task run with invokeAndWait only returns after the queued click has been handled,
    // so the single check below sees any dialog it opened.
    SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
    assertNull(waitForDialog("Field Description", 1));
  }

  @Test
  public void anEditRelabelsTheZoomLayersShowingAForm() throws Exception
  {
    final XForm form = XForm.loadForm(PLAIN);
    ZoomMaster master = new ZoomMaster();
    // The form's layer is wrapped in a scroll pane; the other layer shows that only the form's
    // layer is relabelled.
    ZoomLayerPanel layer = new ZoomLayerPanel(new JScrollPane(form));
    ZoomLayerPanel other = new ZoomLayerPanel(new JTextArea());
    master.add(layer);
    master.add(other);
    other.setLabel("other");
    form.addDataNode(newData().getDocumentElement());
    JFrame frame = new JFrame();
    frame.getContentPane().add(master);
    frame.pack();
    frame.setVisible(true);
    try
    {
      SwingUtilities.invokeAndWait(new Runnable()
      {
        public void run()
        {
          // The edit runs on the event thread, as a real keystroke would.
          type((JTextField)find(form, JTextField.class, 0), "Ann");
        }
      });
      // Flushes events that the edit itself queued, such as the relabel.
      SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
      assertEquals("Person Ann", ((TitledBorder)layer.getBorder()).getTitle());
      assertEquals("other", ((TitledBorder)other.getBorder()).getTitle());
      Font font = UIManager.getFont("TitledBorder.font");
      // The view starts below the title's text height, so the border title does not overlap it.
      assertTrue(layer.getView().getY() >= layer.getFontMetrics(font).getHeight());
    }
    finally
    {
      frame.dispose();
    }
  }

  @Test
  public void componentsStackVerticallyWithTheFormsSpacing()
  {
    XForm form = XForm.loadForm(PLAIN);
    form.setSpacing(7);
    form.setSize(300, 600);
    form.doLayout();
    XComponent [] kids = form.getXComponents();
    for (int i=0; i<kids.length; i++)
    {
      assertEquals(0, kids[i].getX());
      assertEquals(300, kids[i].getWidth());
      assertEquals(kids[i].getPreferredSize().height, kids[i].getHeight());
      // Each component starts 7 pixels below the bottom of the previous one.
      if (i > 0) assertEquals(kids[i-1].getY() + kids[i-1].getHeight() + 7, kids[i].getY());
    }
    // The preferred height ends at the last component's bottom, with no trailing spacing.
    assertEquals(kids[2].getY() + kids[2].getHeight(), form.getPreferredSize().height);
    // In a scroll pane the form stretches to the viewport width but scrolls vertically.
    assertTrue(form.getScrollableTracksViewportWidth());
    assertFalse(form.getScrollableTracksViewportHeight());
  }
}
