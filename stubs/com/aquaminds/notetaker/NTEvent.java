// Stand-in for the notebook host program's applet API: an event the notebook sends its applets.
package com.aquaminds.notetaker;

public class NTEvent {
	public static final int SAVE = 1, COPY = 11, SELECT_ALL = 13;

	private int type;

	public NTEvent(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
