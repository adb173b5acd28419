// Stand-in for the gestures library (trackpad gestures on macOS; no registry serves it): touch
// gestures aren't supported on plain Swing, which the callers check and then leave zooming to the
// mouse wheel and keys.
package de.guigarage.gestures;

import java.awt.Component;

public class GestureUtilities {

	public static boolean isSupported() {
		return false;
	}

	public static void registerListener(Component component, GestureMagnificationListener listener)
			throws GesturesNotSupportedException {
		throw new GesturesNotSupportedException();
	}
}
