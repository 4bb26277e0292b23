// Stand-in for the notebook host program: it loads an applet by its class name, places it in an
// entry of a page of a notebook and shows it in a window, with the host's commands and an editor
// for the entry's child entries. Applet data is kept as files in one folder, the code base.
//   java -cp target/classes com.aquaminds.notetaker.NTHost CLASS [-unhosted] [name=value ...] [child text ...]
package com.aquaminds.notetaker;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class NTHost implements AppletStub, AppletContext {
	public NTNotebook notebook = new NTNotebook();
	public NTPage page = new NTPage(notebook);
	public NTEntry entry = new NTEntry(page, "");
	public Applet applet;
	public JFrame frame;
	private File folder;
	private URL codeBase;
	private Map<String, String> parameters = new HashMap<String, String>();
	private JPanel childPanel = new JPanel(new GridLayout(0, 1));

	/**
	 * The arguments are -unhosted (the applet is shown in no entry), name=value parameters and
	 * the texts of the entry's children.
	 */
	public NTHost(String className, File folder, String... args) throws Exception {
		this.folder = folder;
		codeBase = folder.toURI().toURL();
		applet = (Applet) Class.forName(className).getDeclaredConstructor().newInstance();
		applet.setStub(this);
		boolean hosted = true;
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (arg.equals("-unhosted"))
				hosted = false;
			else if (eq > 0)
				parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
			else
				addChild(arg);
		}
		if (hosted)
			entry.host(applet);

		frame = new JFrame(className);
		JMenuBar menuBar = new JMenuBar();
		JMenu menu = new JMenu("Notebook");
		menu.add(command("Save", NTEvent.SAVE));
		menu.add(command("Copy", NTEvent.COPY));
		menu.add(command("Select All", NTEvent.SELECT_ALL));
		JMenuItem item = new JMenuItem("Page Background...");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				Color c = JColorChooser.showDialog(frame, "Page Background", page.getBackground());
				if (c != null)
					page.setBackground(c);
			}
		});
		menu.add(item);
		menuBar.add(menu);
		frame.setJMenuBar(menuBar);

		JPanel children = new JPanel(new BorderLayout());
		children.add(childPanel, BorderLayout.CENTER);
		JButton add = new JButton("Add Child");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addChild("");
				frame.pack();
			}
		});
		children.add(add, BorderLayout.SOUTH);
		frame.add(applet, BorderLayout.CENTER);
		frame.add(children, BorderLayout.SOUTH);
		applet.init();
		frame.pack();
		frame.setVisible(true);
		applet.start();
	}

	public static void main(String[] args) throws Exception {
		NTHost host = new NTHost(args[0], new File(System.getProperty("user.dir")),
				Arrays.copyOfRange(args, 1, args.length));
		host.frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}

	private JMenuItem command(String name, final int type) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				notebook.sendEvent(type);
			}
		});
		return item;
	}

	/** Adds a child entry to the hosting entry, with a row in the window to edit or remove it. */
	public NTEntry addChild(String text) {
		final NTEntry child = new NTEntry(page, text);
		final JPanel row = new JPanel(new BorderLayout());
		final JTextField field = new JTextField(text, 40);
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				child.setText(field.getText());
			}

			public void removeUpdate(DocumentEvent e) {
				child.setText(field.getText());
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				childPanel.remove(row);
				entry.removeChild(child);
				frame.pack();
			}
		});
		row.add(field, BorderLayout.CENTER);
		row.add(remove, BorderLayout.EAST);
		childPanel.add(row);
		entry.addChild(child);
		return child;
	}

	/**
	 * This always gives true, but under the Applet contract an applet is active only between start
	 * and stop.
	 */
	public boolean isActive() {
		return true;
	}

	/**
	 * This gives the code base folder, but in a browser the document base is the URL of the page
	 * that holds the applet.
	 */
	public URL getDocumentBase() {
		return codeBase;
	}

	public URL getCodeBase() {
		return codeBase;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	/**
	 * The requested size is ignored, but a browser or applet viewer resizes the applet.
	 */
	public void appletResize(int width, int height) {
	}

	/**
	 * This gives null for every URL, but AppletContext is meant to return a clip loaded from that
	 * URL.
	 */
	public AudioClip getAudioClip(URL url) {
		return null;
	}

	/**
	 * This gives null for every URL, but AppletContext is meant to return an image loaded from
	 * that URL.
	 */
	public Image getImage(URL url) {
		return null;
	}

	/**
	 * This finds no applet by any name, though the frame holds one.
	 */
	public Applet getApplet(String name) {
		return null;
	}

	/**
	 * This lists no applets, though AppletContext lists those in the document, which here would
	 * include the hosted applet.
	 */
	public Enumeration<Applet> getApplets() {
		return Collections.emptyEnumeration();
	}

	public void showDocument(URL url) {
	}

	public void showDocument(URL url, String target) {
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) throws IOException {
		Path path = new File(folder, key).toPath();
		if (stream == null)
			Files.deleteIfExists(path);
		else
			Files.copy(stream, path, StandardCopyOption.REPLACE_EXISTING);
	}

	public InputStream getStream(String key) {
		try {
			return Files.newInputStream(new File(folder, key).toPath());
		} catch (IOException ex) {
			return null;
		}
	}

	public Iterator<String> getStreamKeys() {
		return Arrays.asList(folder.list()).iterator();
	}
}
