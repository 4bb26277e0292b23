// Stand-in for the notebook host program's applet API: the error the host raises to an applet.
package com.aquaminds.notetaker;

public class NoteTakerException extends Exception {
	public NoteTakerException(String message) {
		super(message);
	}
}
