/*
 * Tests the Calc applet by running it in an NTHost whose code base is a temporary folder, then
 * driving its operator buttons, its child entries, notebook events and the page background, and
 * checking the result field, the toolbar or the help dialog. Every host started is kept in hosts,
 * so close() disposes each frame after a test, including both frames of the save-and-restore test.
 * All hosts in one test share the folder, which is how data saved by one run reaches the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTHost;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CalcTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private List<NTHost> hosts = new ArrayList<NTHost>();
	private NTHost host;

	/**
	 * NTHost reads the arguments as -unhosted, as name=value parameters, or else as child texts.
	 * host keeps only the last host started, and later steps use its entry and notebook.
	 */
	private Calc start(String... args) throws Exception {
		host = new NTHost("Calc", folder.getRoot(), args);
		hosts.add(host);
		return (Calc) host.applet;
	}

	@After
	public void close() {
		for (NTHost h : hosts)
			h.frame.dispose();
	}

	/**
	 * Matches the button text exactly and fails the test if no button in the group has that label.
	 */
	private static AbstractButton button(Calc calc, String label) {
		Enumeration<AbstractButton> en = calc.buttonGroup.getElements();
		while (en.hasMoreElements()) {
			AbstractButton b = en.nextElement();
			if (b.getText().equals(label))
				return b;
		}
		throw new AssertionError("no button " + label);
	}

	@Test
	public void eachOperatorTakesTheFirstNumberOfEachChild() throws Exception {
		// The first numbers are 3 and 4: "x 4" shows that the number need not lead the text, and
		// "none" adds none. So Avg gives 3.5, not the 2.33 it would give if "none" counted as
		// zero.
		Calc calc = start("3 apples", "x 4", "none");
		String[] labels = { "+", "x", "Avg", "Min", "Max" };
		String[] results = { "7.0", "12.0", "3.5", "3.0", "4.0" };
		for (int i = 0; i < labels.length; i++) {
			button(calc, labels[i]).doClick();
			assertEquals(labels[i], results[i], calc.resultField.getText());
		}
		// Once no child holds a number, the result is empty text rather than 0.
		for (NTEntry child : host.entry.getChildEntries())
			child.setText("none");
		assertEquals("", calc.resultField.getText());
	}

	@Test
	public void recalculatesWhenChildrenOrTheirTextsChange() throws Exception {
		Calc calc = start("1", "2");
		NTEntry[] children = host.entry.getChildEntries();
		// No button was clicked, so 5 + 2 giving 7.0 shows that the starting operator is +.
		children[0].setText("5");
		assertEquals("7.0", calc.resultField.getText());
		// 5 + 2 + 10 = 17.0.
		host.addChild("10");
		assertEquals("17.0", calc.resultField.getText());
		// A child that stays keeps its listener when the set of children changes.
		children[0].setText("6");
		assertEquals("18.0", calc.resultField.getText());
		// Dropping the child "2" leaves 6 + 10 = 16.0.
		host.entry.removeChild(children[1]);
		assertEquals("16.0", calc.resultField.getText());
		// A removed child's listener is dropped, so its edits recalculate nothing.
		calc.resultField.setText("");
		children[1].setText("100");
		assertEquals("", calc.resultField.getText());
	}

	@Test
	public void operatorChosenIsSavedAndRestoredInTheNextRun() throws Exception {
		// The second run gets 12.0, which is 3 x 4, so the restored operator is applied to the
		// result and not only to the button.
		button(start("3 apples", "x 4"), "x").doClick();
		Calc next = start("3 apples", "x 4");
		assertTrue(button(next, "x").isSelected());
		assertEquals("12.0", next.resultField.getText());
	}

	@Test
	public void unhostedRestoresFromTheCodeBase() throws Exception {
		// The file name is the appletData parameter value, calc-, followed by appletData.
		// -unhosted leaves the applet in no entry.
		DataOutputStream out = new DataOutputStream(new FileOutputStream(folder.newFile("calc-appletData")));
		out.writeInt(0);
		out.writeInt(4); // Max
		out.close();
		Calc calc = start("-unhosted", "appletData=calc-");
		assertTrue(button(calc, "Max").isSelected());
	}

	@Test
	public void selectAllAndCopyEventsActOnTheResult() throws Exception {
		Calc calc = start("3 apples", "x 4");
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// The clipboard is emptied first so that a stale "7.0" cannot pass the check below.
		clipboard.setContents(new StringSelection(""), null);
		host.notebook.sendEvent(NTEvent.SELECT_ALL);
		assertEquals("7.0", calc.resultField.getSelectedText());
		host.notebook.sendEvent(NTEvent.COPY);
		assertEquals("7.0", clipboard.getData(DataFlavor.stringFlavor));
	}

	@Test
	public void toolbarFollowsThePageBackground() throws Exception {
		Calc calc = start();
		assertEquals(host.page.getBackground(), calc.toolbar.getBackground());
		// The background changes after start, so the toolbar must follow the page and not just
		// copy its colour once.
		host.page.setBackground(Color.pink);
		assertEquals(Color.pink, calc.toolbar.getBackground());
	}

	@Test
	public void helpButtonExplainsTheApplet() throws Exception {
		Calc calc = start();
		// The test depends on the help button being the second-to-last component of the toolbar.
		final JButton help = (JButton) calc.toolbar.getComponent(calc.toolbar.getComponentCount() - 2);
		// The click is queued on the event thread so that this thread stays free to look for the
		// dialog, even if showing the dialog blocks.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				help.doClick();
			}
		});
		// The loop polls up to 100 times at 50 ms each, about 5 seconds in all. Disposing the
		// dialog it finds ends the test.
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals("Calc Applet")) {
					w.dispose();
					return;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no help dialog");
	}
}
