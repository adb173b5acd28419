// Stand-in for the gestures library (no registry serves it): receives pinch gestures.
package de.guigarage.gestures;

public interface GestureMagnificationListener {

	void magnify(GestureMagnificationEvent event);
}
