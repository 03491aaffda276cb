import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.elrobex.gui.xform.XForm;
import org.elrobex.gui.xform.XFormMod;
import org.elrobex.xml.XMLDriver;
import org.w3c.dom.Document;

/**
 * Shows a form definition in a window, bound to a new data document, and prints that data as XML
 * when the window is closed. Usage: FormExample definition.xml [student|editor]; with a second
 * argument the definition is built as a test form.
 */
public class FormExample
{
  public static void main(String[] args) throws Exception
  {
    XForm form;
    if (args.length > 1)
    {
      Document definition = XMLDriver.getDefaultDriver().parse(new FileInputStream(args[0]));
      XFormMod test = new XFormMod(definition.getDocumentElement());
      test.setEditStatus(args[1].equals("editor") ? 1 : 0);
      form = test;
    }
    else
      form = XForm.loadForm(args[0]);
    final Document data = XMLDriver.getDefaultDriver().getNewDocument("data");
    form.addDataNode(data.getDocumentElement());

    JFrame frame = new JFrame(form.getCaption());
    frame.getContentPane().add(new JScrollPane(form));
    frame.setSize(500, 700);
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.addWindowListener(new WindowAdapter()
    {
      public void windowClosed(WindowEvent we)
      {
        try
        {
          Transformer t = TransformerFactory.newInstance().newTransformer();
          t.setOutputProperty(OutputKeys.INDENT, "yes");
          t.transform(new DOMSource(data), new StreamResult(System.out));
          System.out.println();
        }
        catch (Exception e) { e.printStackTrace(); }
      }
    });
    frame.setVisible(true);
  }
}
