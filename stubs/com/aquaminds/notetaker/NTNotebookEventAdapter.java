// Stand-in for the notebook host program's applet API: an applet's listener for notebook events.
package com.aquaminds.notetaker;

import java.applet.Applet;

public class NTNotebookEventAdapter {
	public NTNotebookEventAdapter(Applet applet) {
	}

	public void notebookEvent(NTEvent event) {
	}
}
