/*
 * Drives the XFormMod test form end to end. Each test loads a definition, usually
 * example/test-form.xml, with an edit status and a fresh data document. It then clicks, types or
 * drags on the AnnotationWidget parts. Finally it checks what was written into the data element
 * and how many edits were fired. The load helpers keep the last definition and data root in
 * fields, so each check refers to the most recent load.
 */
package org.elrobex.gui.xform;

import static org.elrobex.gui.xform.XFormTest.*;
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.elrobex.xml.XMLDriver;
import org.elrobex.xml.XMLUtil;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The test-form jobs, through XFormMod and its AnnotationWidgets as the example joins them.
 */
public class XFormModTest
{
  /**
   * A path relative to the working directory, as FileInputStream opens it.
   */
  static final String TEST = "example/test-form.xml";
  private Document definition;
  private Element data;
  /**
   * Counts nodeEdited calls from every form built by load; load never resets it, so tests zero it
   * before the step they count.
   */
  private int edits;

  private XFormMod load(Document def, int editStatus)
  {
    return load(def, editStatus, newData());
  }

  /**
   * Records def and the root of d before binding, so tests can compare getOriginalDoc and
   * getDataNode with them. The listener is added before addDataNode, so edits fired while binding
   * are counted too.
   */
  private XFormMod load(Document def, int editStatus, Document d)
  {
    definition = def;
    XFormMod form = new XFormMod(def.getDocumentElement());
    form.setEditStatus(editStatus);
    form.addXComponentListener(new XComponentListener()
    {
      public void nodeEdited(XComponent xcomp, Node node) { edits++; }
    });
    data = d.getDocumentElement();
    form.addDataNode(data);
    return form;
  }

  private XFormMod load(int editStatus) throws Exception
  {
    return load(editStatus, newData());
  }

  /**
   * Parses the test definition afresh on each call, so changes a form makes to its definition do
   * not carry into the next load.
   */
  private XFormMod load(int editStatus, Document d) throws Exception
  {
    return load(XMLDriver.getDefaultDriver().parse(new FileInputStream(TEST)), editStatus, d);
  }

  private static Document parse(String xml) throws Exception
  {
    return XMLDriver.getDefaultDriver().parse(new ByteArrayInputStream(xml.getBytes()));
  }

  private static AnnotationWidget item(XFormMod form, int i)
  {
    // Casts the i-th XComponent, expecting the form to have built an AnnotationWidget for each
    // annotation.
    return (AnnotationWidget)form.getXComponents()[i];
  }

  private static JButton button(Container c, String text)
  {
    // Checks each JButton under c in turn and returns the first whose text matches; the loop has
    // no bound of its own.
    for (int i=0; ; i++)
    {
      JButton b = (JButton)find(c, JButton.class, i);
      if (text.equals(b.getText())) return b;
    }
  }

  private static void drag(Component c, int x, int y)
  {
    // Dispatched straight to the component with button 1 held and no press first, so the layer
    // sees a drag at x,y.
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 0, false));
  }

  private static void release(Component c)
  {
    // Each release ends the current stroke, which shows as -1 in the stored lists.
    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 0, 0, 1, false));
  }

  @Test
  public void aTestFormReadsItsKeyAndStatus() throws Exception
  {
    XFormMod form = load(1);
    assertTrue(form.isTestActive());
    assertEquals("4", form.getGradeKey().get("q1"));
    assertSame(definition, form.getOriginalDoc());
    assertSame(data, form.getDataNode());
    assertTrue(((JRadioButton)find(item(form, 0), JRadioButton.class, 0)).isEnabled());
    // Status 0 drops the key, so getGradeKey returns null rather than an empty map.
    form.setEditStatus(0);
    assertNull(form.getGradeKey());

    // the key may be broken over lines; any other status leaves the test inactive
    form = load(parse("<quiz status='closed'><components><annotation type='XEssay' ref='e' id='1'>"
      + "<measurement ref='Y29t&#10;bWl0'/></annotation></components></quiz>"), 1);
    // A closed quiz is inactive even at status 1 and its essay area is disabled, but its key is
    // still read.
    assertFalse(form.isTestActive());
    assertEquals("commit", form.getGradeKey().get("e"));
    assertFalse(((JTextArea)find(item(form, 0), JTextArea.class, 0)).isEnabled());
  }

  @Test
  public void bindingAnItemCreatesItsData() throws Exception
  {
    XFormMod form = load(1);
    AnnotationWidget mc = item(form, 0);
    // Binding q1 creates an element named by its ref, tagged with id and type from the definition
    // and holding the six parts checked below.
    Element q1 = XMLUtil.selectFirstElement(data, "q1");
    assertEquals("q1", q1.getAttribute("ref"));
    assertEquals("1", q1.getAttribute("id"));
    assertEquals("XMChoice", q1.getAttribute("type"));
    String [] parts = { "student_annotation", "instructor_annotation", "annotations", "measurement", "topic", "dimensions" };
    for (int i=0; i<parts.length; i++)
      assertNotNull(parts[i], XMLUtil.selectFirstElement(q1, parts[i]));
    assertEquals("Pick the sum.", ((JTextArea)find(mc, JTextArea.class, 0)).getText());
    assertSame(mc, mc._lp.getParent());
    assertSame(mc, mc._ac.getParent());
    assertSame(mc, mc._dc.getParent());
    // Binding adds nothing else to data: four children in all.
    assertEquals(4, data.getChildNodes().getLength());

    // At status 0 the grading part exists but is never added to the widget.
    assertNull(item(load(0), 0)._dc.getParent());
  }

  @Test
  public void pickingAChoiceStoresItAndScoresItAgainstTheKey() throws Exception
  {
    XFormMod form = load(1);
    AnnotationWidget mc = item(form, 0);
    edits = 0;
    ((JRadioButton)find(mc, JRadioButton.class, 1)).doClick();
    assertEquals("4", XMLUtil.getStringValue(data, "q1/measurement"));
    assertEquals("5", mc._dc._score.getText());
    ((JRadioButton)find(mc, JRadioButton.class, 0)).doClick();
    assertEquals("3", XMLUtil.getStringValue(data, "q1/measurement"));
    assertEquals("0", mc._dc._score.getText());
    assertEquals(2, edits);

    // At status 0 the choice is still stored and fires one edit, but no key is loaded.
    form = load(0);
    edits = 0;
    ((JRadioButton)find(item(form, 0), JRadioButton.class, 1)).doClick();
    assertEquals("4", XMLUtil.getStringValue(data, "q1/measurement"));
    assertEquals(1, edits);
    assertNull(form.getGradeKey());
  }

  @Test
  public void commitWritesTheEssay() throws Exception
  {
    AnnotationWidget essay = item(load(0), 1);
    ((JTextArea)find(essay._measurement, JTextArea.class, 0)).setText("Both are even.");
    // Commit copies the text area into q2/measurement.
    button(essay._measurement, "Commit").doClick();
    assertEquals("Both are even.", XMLUtil.getStringValue(data, "q2/measurement"));
  }

  @Test
  public void saveCompileStoresTheCodeAndShowsWhatItsRunPrints() throws Exception
  {
    AnnotationWidget program = item(load(0), 2);
    JTextArea code = (JTextArea)find(program._measurement, JTextArea.class, 0);
    JTextArea output = (JTextArea)find(program._measurement, JTextArea.class, 1);
    JButton save = button(program._measurement, "Save/Compile");
    // The first save runs whatever code the area holds after binding.
    save.doClick();
    assertEquals("start\ndone\nTrue\n", output.getText());
    code.setText("def square(x):\n    print('squaring')\n    return x + x");
    save.doClick();
    // Each run replaces the output rather than appending, and the function's own print comes after
    // done.
    assertEquals("start\ndone\nsquaring\nFalse\n", output.getText());
    assertEquals(code.getText(), XMLUtil.getStringValue(data, "q3/measurement"));

    // an error is shown after what ran before it, and the code is still stored
    code.setText("def square(x:");
    save.doClick();
    // startsWith lets the rest of the error text vary.
    assertTrue(output.getText(), output.getText().startsWith("start\nSyntaxError"));
    assertEquals("def square(x:", XMLUtil.getStringValue(data, "q3/measurement"));
  }

  @Test(timeout = 60000)
  public void anImageIsShownAtItsSizeOrChosenAndEmbedded() throws Exception
  {
    AnnotationWidget image = item(load(0), 3);
    // The picture part takes the test form's image size, 120 by 80.
    assertEquals(120, image._lp.getPreferredSize().width);
    assertEquals(80, image._lp.getPreferredSize().height);

    final File png = File.createTempFile("image", ".png");
    png.deleteOnExit();
    // The MIME decoder accepts the line breaks inside the embedded data.
    byte [] bytes = Base64.getMimeDecoder().decode(XMLUtil.getStringValue(definition.getDocumentElement(), "components/annotation[4]/data"));
    FileOutputStream out = new FileOutputStream(png);
    out.write(bytes);
    out.close();
    // Loading an XImage with no data blocks in an Open dialog, so this thread waits for it and
    // approves the temp file on the event thread; the test timeout guards against a hang.
    new Thread()
    {
      public void run()
      {
        try
        {
          Dialog open = waitForDialog("Open", 200);
          final JFileChooser chooser = (JFileChooser)find(open, JFileChooser.class, 0);
          SwingUtilities.invokeLater(new Runnable()
          {
            public void run() { chooser.setSelectedFile(png); chooser.approveSelection(); }
          });
        }
        catch (Exception e) { e.printStackTrace(); }
      }
    }.start();
    XFormMod form = load(parse("<quiz><components><annotation type='XImage' ref='p' id='1'/></components></quiz>"), 0);
    String embedded = XMLUtil.getStringValue(definition.getDocumentElement(), "components/annotation/data");
    // The chosen file's bytes end up base64-encoded in the definition's data element, and the
    // shown height follows the picture.
    assertArrayEquals(bytes, Base64.getMimeDecoder().decode(embedded));
    assertEquals(80, item(form, 0)._lp.getPreferredSize().height);

    // an item whose image can't be read is still built, and its image part paints
    form = load(parse("<quiz><components><annotation type='XImage' ref='p' id='1'><data/></annotation></components></quiz>"), 0);
    assertEquals(1, form.getXComponents().length);
    JFrame frame = new JFrame();
    frame.getContentPane().add(form);
    // An empty data element still gives one item, and painting its part on an offscreen image must
    // not throw; the frame gives the form a parent.
    item(form, 0)._measurement.paint(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
    frame.dispose();
  }

  @Test
  public void strokesAreWrittenAsCommaListsAndClearAndEraseChangeThem() throws Exception
  {
    // At status 1 strokes go to instructor_annotation and at 0 to student_annotation, each point
    // as x,y and each release as -1.
    XFormMod form = load(1);
    AnnotationWidget w = item(form, 0);
    AnnotationLayer layer = w._al;
    // Edit puts the layer into drawing before the drags.
    w._ac._jbEdit.doClick();
    drag(layer, 10, 10); drag(layer, 12, 12); release(layer);
    drag(layer, 30, 30); drag(layer, 31, 31); release(layer);
    form.setEditStatus(0);
    drag(layer, 50, 50); drag(layer, 52, 52); release(layer);
    // A one-point stroke still ends in -1: 70,70,-1.
    drag(layer, 70, 70); release(layer);
    leave(w);
    assertEquals("10,10,12,12,-1,30,30,31,31,-1", XMLUtil.getStringValue(data, "q1/instructor_annotation"));
    assertEquals("50,50,52,52,-1,70,70,-1", XMLUtil.getStringValue(data, "q1/student_annotation"));
    // binding the item again keeps one list in each element
    form.refreshFromDataNodes();
    leave(w);
    assertEquals("50,50,52,52,-1,70,70,-1", XMLUtil.getStringValue(data, "q1/student_annotation"));
    assertEquals("10,10,12,12,-1,30,30,31,31,-1", XMLUtil.getStringValue(data, "q1/instructor_annotation"));

    // erase hits a 5 by 5 box at and below-right of the pointer, in the student's strokes only
    w._ac._jbErase.doClick();
    assertTrue(layer.erase && !layer.annotate);
    drag(layer, 71, 71);
    drag(layer, 48, 48);
    leave(w);
    // The drag at 71,71 covers 71..75 and misses 70,70. The drag at 48,48 covers 48..52 and hits
    // both points of the first stroke, so each of their coordinates becomes -1.
    assertEquals("-1,-1,-1,-1,-1,70,70,-1", XMLUtil.getStringValue(data, "q1/student_annotation"));

    w._ac._jbView.doClick();
    // View hides the strokes and also leaves erase mode; a second click shows them again.
    assertFalse(layer.showAnnotation || layer.erase);
    w._ac._jbView.doClick();
    assertTrue(layer.showAnnotation);
    // Clear at status 0 empties only the student's list.
    w._ac._jbClear.doClick();
    leave(w);
    assertEquals("", XMLUtil.getStringValue(data, "q1/student_annotation"));
    assertEquals("10,10,12,12,-1,30,30,31,31,-1", XMLUtil.getStringValue(data, "q1/instructor_annotation"));
  }

  @Test
  public void leavingAGradingFieldWritesDimensionsAndScore() throws Exception
  {
    AnnotationWidget essay = item(load(1), 1);
    JTextField clarity = (JTextField)find(essay._dc, JTextField.class, 0);
    JTextField score = (JTextField)find(essay._dc, JTextField.class, 3);
    clarity.setText("3");
    score.setText("7");
    // Leaving one field writes every dimension and the score: unset Reasoning is written as 0, and
    // the score gets max 10.
    leave(clarity);
    assertEquals("3", XMLUtil.getStringValue(data, "q2/dimensions/dimension[@id='Clarity']"));
    assertEquals("0", XMLUtil.getStringValue(data, "q2/dimensions/dimension[@id='Reasoning']"));
    assertEquals("7", XMLUtil.getStringValue(data, "q2/score"));
    assertEquals("10", XMLUtil.getStringValue(data, "q2/score/@max"));
    score.setText("9");
    leave(score);
    assertEquals("9", XMLUtil.getStringValue(data, "q2/score"));
    // Writing again updates the same elements instead of adding new ones.
    assertEquals(1, XMLUtil.select(data, "q2/score").length);
    assertEquals(2, XMLUtil.select(data, "q2/dimensions/dimension").length);

    // saved grades, the score left empty, are edited in place
    essay = item(load(1, parse("<data><q2><dimensions><dimension id='Clarity'>1</dimension>"
      + "<dimension id='Reasoning'>2</dimension></dimensions><score max='10'/></q2></data>")), 1);
    clarity = (JTextField)find(essay._dc, JTextField.class, 0);
    clarity.setText("3");
    leave(clarity);
    assertEquals("3", XMLUtil.getStringValue(data, "q2/dimensions/dimension[@id='Clarity']"));
    // Existing dimension elements are reused, and the score saved empty reads 0 after the edit.
    assertEquals("0", XMLUtil.getStringValue(data, "q2/score"));

    // a form bound to a second data document grades into that one
    XFormMod form = load(1);
    Element second = newData().getDocumentElement();
    // After a second addDataNode, grading goes into the newer data element rather than the one
    // load bound.
    form.addDataNode(second);
    clarity = (JTextField)find(item(form, 1)._dc, JTextField.class, 0);
    clarity.setText("4");
    leave(clarity);
    assertEquals("4", XMLUtil.getStringValue(second, "q2/dimensions/dimension[@id='Clarity']"));
    assertEquals("0", XMLUtil.getStringValue(second, "q2/score"));
  }
}
