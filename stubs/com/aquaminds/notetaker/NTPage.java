// Stand-in for the notebook host program's applet API: a page of a notebook.
package com.aquaminds.notetaker;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class NTPage {
	private NTNotebook notebook;
	private Color background = Color.white;
	private PropertyChangeSupport support = new PropertyChangeSupport(this);

	public NTPage(NTNotebook notebook) {
		this.notebook = notebook;
	}

	public NTNotebook getNotebook() {
		return notebook;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color color) {
		Color old = background;
		background = color;
		support.firePropertyChange("background", old, color);
	}

	public void addPropertyChangeListener(String name, PropertyChangeListener listener) {
		support.addPropertyChangeListener(name, listener);
	}

	/** The host saves an edited page at once: the notebook sends the save event. */
	public void setEdited() {
		notebook.sendEvent(NTEvent.SAVE);
	}
}
