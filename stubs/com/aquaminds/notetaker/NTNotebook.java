// Stand-in for the notebook host program's applet API: a notebook, which sends events to its listeners.
package com.aquaminds.notetaker;

import java.util.ArrayList;
import java.util.List;

public class NTNotebook {
	private List<NTNotebookEventAdapter> listeners = new ArrayList<NTNotebookEventAdapter>();

	public void addNotebookEventListener(NTNotebookEventAdapter listener) {
		listeners.add(listener);
	}

	public void sendEvent(int type) {
		NTEvent event = new NTEvent(type);
		for (NTNotebookEventAdapter listener : new ArrayList<NTNotebookEventAdapter>(listeners))
			listener.notebookEvent(event);
	}
}
