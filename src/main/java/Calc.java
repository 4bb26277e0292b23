/*
 * A Swing applet hosted in a notebook entry shows toggle buttons for sum, product, average,
 * minimum and maximum, plus a read-only field with the result computed from the first number
 * parsed out of each child entry's text. On its first start() it hooks listeners onto the host
 * entry, page and notebook, restores the saved operator, attaches text listeners to the current
 * children and calculates. Child-set changes and child text edits trigger recalculation, while
 * button clicks recalculate and mark the page edited. The operator persists as a version int
 * followed by the operator int in the "appletData" stream.
 */
import com.aquaminds.notetaker.NTEntry;
import com.aquaminds.notetaker.NTEvent;
import com.aquaminds.notetaker.NTNotebookEventAdapter;
import com.aquaminds.notetaker.NTPage;
import com.aquaminds.notetaker.NoteTakerException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class Calc extends JApplet {
	JTextField resultField;
	ButtonGroup buttonGroup;
	JToolBar toolbar;
	NTEntry hostEntry;
	NTPage hostPage;
	/**
	 * Entries that currently carry textChangeListener; null until updateChildren runs with a host
	 * entry, and calculate does nothing while it is null.
	 */
	HashSet children;
	/**
	 * Set by the first start() so later start calls do not re-add listeners or re-read saved
	 * state.
	 */
	boolean restored;

	private static Color toolbarBackground = new Color(208, 208, 216);
	private static Dimension preferredSize = new Dimension(300, 30);
	
	/**
	 * These codes become each toggle button's action command string and are written by save, so
	 * changing them would misread saved data.
	 */
	private static final int ADD = 0, MUL = 1, AVG = 2, MIN = 3, MAX = 4;

	public void initGUI() {
		// Do this before creating all the components.
		String laf = UIManager.getSystemLookAndFeelClassName();
		try {
			UIManager.setLookAndFeel(laf);
		} catch (UnsupportedLookAndFeelException exc) {
			System.err.println("Warning: UnsupportedLookAndFeel: " + laf);
		} catch (Exception exc) {
			System.err.println("Error loading " + laf + ": " + exc);
		}

		setSize(preferredSize);

		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		contentPane.setPreferredSize(new Dimension(1000, 1000));
		contentPane.setSize(new Dimension(1000, 1000));

		toolbar = new JToolBar();
		toolbar.setFloatable(false);
		toolbar.setBackground(toolbarBackground);

		Font f = new Font("Lucida Grande", Font.BOLD, 11);
		
		buttonGroup = new ButtonGroup();
		
		// One listener serves every operator button: a click recomputes and marks the host page
		// edited so the notebook will later issue its save event.
		ActionListener l = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				calculate();
				setEdited();
			}
		};
		
		// The height comes from the "+" button's preferred height, so "+" and "x" share a fixed
		// 26-pixel width at their natural height.
		Dimension s = new Dimension(26, 20);
		JToggleButton b;
		b = new JToggleButton("+");
		// Starting with "+" selected means buttonGroup always has a selection for getOperator to
		// read.
		b.setSelected(true);
		b.setActionCommand(String.valueOf(ADD));
		buttonGroup.add(b);
		b.setFont(f);
		b.addActionListener(l);
		b.setToolTipText("Sum the first numbers found in each child entry");
		s.height = b.getPreferredSize().height;
		b.setPreferredSize(s);
		b.setMinimumSize(s);
		toolbar.add(b);
		b = new JToggleButton("x");
		buttonGroup.add(b);
		b.setActionCommand(String.valueOf(MUL));
		b.setFont(f);
		b.addActionListener(l);
		b.setToolTipText("Multiply the first numbers found in each child entry");
		b.setPreferredSize(s);
		b.setMinimumSize(s);
		toolbar.add(b);
		b = new JToggleButton("Avg");
		buttonGroup.add(b);
		b.setActionCommand(String.valueOf(AVG));
		b.setFont(f);
		b.addActionListener(l);
		b.setToolTipText("Average the first numbers found in each child entry");
		toolbar.add(b);
		b = new JToggleButton("Min");
		buttonGroup.add(b);
		b.setActionCommand(String.valueOf(MIN));
		b.setFont(f);
		b.addActionListener(l);
		b.setToolTipText("Find the minimum of the first numbers found in each child entry");
		toolbar.add(b);
		b = new JToggleButton("Max");
		buttonGroup.add(b);
		b.setActionCommand(String.valueOf(MAX));
		b.setFont(f);
		b.addActionListener(l);
		b.setToolTipText("Find the maximum of the first numbers found in each child entry");
		toolbar.add(b);
		
		toolbar.addSeparator(new Dimension(8, 8));
		JLabel label = new JLabel("Result: ");
		label.setFont(f);
		toolbar.add(label);
		resultField = new JTextField();
		resultField.setFont(f);
		resultField.setEditable(false);

		resultField.setPreferredSize(new Dimension(200, 22));
		resultField.setMaximumSize(new Dimension(1000, 22));
		toolbar.add(resultField);
		toolbar.addSeparator(new Dimension(6, 8));
		JButton helpButton = new JButton(" ? ");
		helpButton.setFont(f);
		helpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog(Calc.this,
						"This applet performs the indicated calculation based on the first number found in each child entry",
						"Calc Applet", JOptionPane.PLAIN_MESSAGE);
			}
		});
		toolbar.add(helpButton);
		toolbar.addSeparator(new Dimension(2, 8));
		contentPane.add(toolbar, BorderLayout.NORTH);
	}

	/**
	 * If a NoteTaker call throws, the remaining listeners are skipped; when the host lookup itself
	 * fails, hostEntry stays null and the applet shows no result.
	 */
	public void connectToNoteTaker() {
		try {
			hostEntry = NTEntry.getHostEntry(this);
			hostPage = hostEntry.getPage();
			hostPage.getNotebook().addNotebookEventListener(new NTNotebookEventAdapter(this){
				public void notebookEvent(NTEvent event) {
					// 1: save, 11: copy, 13: select all
					switch (event.getType()) {
					case 1:
						Calc.this.save();
						break;
					case 11:
						Calc.this.resultField.copy();
						break;
					case 13:
						Calc.this.resultField.selectAll();
						break;
					}
				}});
			// updateChildren runs before calculate so listeners on added and removed children are
			// settled before the set is iterated.
			hostEntry.addPropertyChangeListener("children", new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent event) {
					updateChildren();
					calculate();
				}
			});
			toolbar.setBackground(hostPage.getBackground());
			hostPage.addPropertyChangeListener("background",
					new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent e) {
					toolbar.setBackground(hostPage.getBackground());
				}
			});
		} catch (NoteTakerException ex) {
			System.err.println(ex);
		}
	}

	public void init() {
		initGUI();
	}

	public Dimension getPreferredSize() {
		return preferredSize;
	}

	/**
	 * A single shared instance lets updateChildren remove exactly the listener object it added.
	 */
	private PropertyChangeListener textChangeListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent event) { 
			calculate(); 
		}
	};

	/**
	 * The old set is diffed against the new entries: matches are removed from it, so whatever
	 * remains has left and loses its listener. Example: old {A,B}, entries [B,C] gives C a
	 * listener, A loses one, and children becomes {B,C}.
	 */
	private void updateChildren() {
		if (hostEntry != null) {
			NTEntry[] entries = hostEntry.getChildEntries();
			
			HashSet newSet = new HashSet();
			for (int i = 0; i < entries.length; i++) {
				if (children == null || !children.contains(entries[i]))
					entries[i].addPropertyChangeListener("text",
						textChangeListener);
				newSet.add(entries[i]);
				if (children != null)
					children.remove(entries[i]);
			}
			if (children != null) {
				Iterator it = children.iterator();
				while (it.hasNext()) {
					NTEntry e = (NTEntry)it.next(); 
					e.removePropertyChangeListener("text", textChangeListener);
				}
				children.clear();
			}
			children = newSet;
		}
	}
	
	/**
	 * connectToNoteTaker must run first because getInputStream chooses its source by whether
	 * hostEntry is set, and restore must set the operator before calculate reads it.
	 */
	public void start() {
		if (!restored) {
			connectToNoteTaker();
			restore();
			restored = true;
			updateChildren();
			calculate();
		}
	}
	
	/**
	 * Returns -1 when the action command is not an integer, and no case in calculate matches -1.
	 */
	private int getOperator() {
		String action = buttonGroup.getSelection().getActionCommand();
		int oper = -1;
		try {
			oper = Integer.parseInt(action);
		} catch (Exception ex) {
			resultField.setText("Unknown operator id " + action);
		}
		return oper;
	}
	
	/**
	 * An unknown code matches no button, so the current selection (initially "+") stays.
	 */
	private void setOperator(int oper) {
		String str = String.valueOf(oper);
		Enumeration en = buttonGroup.getElements();
		while (en.hasMoreElements()) {
			JToggleButton b = (JToggleButton)en.nextElement();
			if (b.getActionCommand().equals(str)) {
				b.setSelected(true);
				break;
			}
		}
	}

	private static NumberFormat format = NumberFormat.getNumberInstance();

	/**
	 * Each child's text is split on single spaces, and the first token NumberFormat can parse
	 * supplies that child's value. NumberFormat.parse accepts a leading numeric prefix in the
	 * default locale, so "Cost 3.50 USD" skips "Cost" and yields 3.5. Children without such a
	 * token are ignored and not counted.
	 */
	private void calculate() {
		if (children == null)
			return;

		resultField.setText("");
		Iterator it = children.iterator();
		int cnt = 0;
		double value = 0.0;
		int oper = getOperator();
		// The infinite seeds ensure the first value found always replaces the result for MIN and
		// MAX.
		double result = oper == MIN ? Double.POSITIVE_INFINITY
				: (oper == MAX ? Double.NEGATIVE_INFINITY : 0.0);
		while (it.hasNext()) {
			String str = ((NTEntry) it.next()).getText();
			String[] strs = str != null ? str.split(" ", 0) : null;
			boolean valueFound = false;
			if (strs != null) {
				for (int i = 0; i < strs.length; i++)
					try {
						Number number = format.parse(strs[i]);
						valueFound = number != null;
						if (valueFound) {
							value = number.doubleValue();
							cnt++;
							break;
						}
					} catch (java.text.ParseException ex) {
					} // just ignore bad number in text
			}
			if (valueFound)
				switch (oper) {
				case ADD:
				case AVG:
					result += value;
					break;
				case MUL:
					// The result starts at 0, so the first value replaces it rather than
					// multiplying by zero: values 2, 3, 4 give 2, 6, then 24.
					result = cnt == 1 ? value : result * value;
					break;
				case MIN:
					if (value < result)
						result = value;
					break;
				case MAX:
					if (value > result)
						result = value;
					break;
				}
		}
		// Example: values 2 and 4 sum to 6, and 6 / 2 = 3.0. With cnt 0 this yields NaN, but the
		// field is left blank below.
		if (oper == AVG)
			result /= cnt;
		// String.valueOf prints the double as-is, for example "3.0".
		resultField.setText(cnt > 0 ? String.valueOf(result) : "");
	}

	protected void setEdited() {
		if (hostPage != null)
			hostPage.setEdited();
	}
	
	/**
	 * Called on the notebook's save event; restore reads the two ints back in the same order.
	 */
	public void save() {
		try {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteStream);
			outStream.writeInt(0); // Version
			outStream.writeInt(getOperator()); 
			getAppletContext().setStream("appletData",
					new ByteArrayInputStream(byteStream.toByteArray()));
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Without a host entry it first tries a URL of the codebase plus the appletData parameter plus
	 * name. The applet context stream is used when hosted or when that attempt fails.
	 */
	protected InputStream getInputStream(String name) throws IOException {
		InputStream stream = null;
		// Try to get stream from CodeBase location directly when not hosted by a notebook entry
		if (hostEntry == null)
			try {
				URL url = new URL(getCodeBase(), getParameter("appletData")
						+ name);
				stream = url.openStream();
			} catch (IOException ex) {
				System.err.println(ex);
			}
		if (stream == null)
			stream = getAppletContext().getStream(name);
		return stream;
	}

	/**
	 * The version int is read only to skip it. A null stream leaves the default operator, and
	 * try-with-resources closes the stream.
	 */
	public void restore() {
		try (InputStream stream = getInputStream("appletData")) {
			if (stream != null) {
				DataInputStream inStream = new DataInputStream(stream);
				inStream.readInt(); // Version
				setOperator(inStream.readInt());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

}
