// Stand-in for the notebook host program's applet API: an entry of a page, with text and child
// entries, which may host an applet.
package com.aquaminds.notetaker;

import java.applet.Applet;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps an entry's text and children, firing "text" or "children" changes on each edit, and weakly
 * maps hosted applets to entries for getHostEntry, which throws when none is mapped.
 */
public class NTEntry {
	private static Map<Applet, NTEntry> hostEntries = new WeakHashMap<Applet, NTEntry>();

	private NTPage page;
	private String text;
	private List<NTEntry> children = new ArrayList<NTEntry>();
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public NTEntry(NTPage page, String text) {
		this.page = page;
		this.text = text;
	}

	public static NTEntry getHostEntry(Applet applet) throws NoteTakerException {
		NTEntry entry = hostEntries.get(applet);
		if (entry == null)
			throw new NoteTakerException("The applet is in no entry");
		return entry;
	}

	/** Places the applet in this entry. */
	public void host(Applet applet) {
		hostEntries.put(applet, this);
	}

	public NTPage getPage() {
		return page;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		String old = this.text;
		this.text = text;
		support.firePropertyChange("text", old, text);
	}

	public NTEntry[] getChildEntries() {
		return children.toArray(new NTEntry[children.size()]);
	}

	public void addChild(NTEntry child) {
		children.add(child);
		support.firePropertyChange("children", null, getChildEntries());
	}

	public void removeChild(NTEntry child) {
		children.remove(child);
		support.firePropertyChange("children", null, getChildEntries());
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
		support.addPropertyChangeListener(name, listener);
	}

	public void removePropertyChangeListener(String name, PropertyChangeListener listener) {
		support.removePropertyChangeListener(name, listener);
	}
}
