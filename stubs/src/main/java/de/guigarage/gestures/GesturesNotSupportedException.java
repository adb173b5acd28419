// Stand-in for the gestures library (no registry serves it): thrown where gestures aren't supported.
package de.guigarage.gestures;

public class GesturesNotSupportedException extends Exception {

	public GesturesNotSupportedException() {
		super("Gestures are not supported on this platform");
	}
}
