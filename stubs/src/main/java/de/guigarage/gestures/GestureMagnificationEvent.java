// Stand-in for the gestures library (no registry serves it): a pinch gesture; the magnification is
// the change of scale, positive when the fingers move apart.
package de.guigarage.gestures;

public class GestureMagnificationEvent {

	private final double magnification;

	public GestureMagnificationEvent(double magnification) {
		this.magnification = magnification;
	}

	public double getMagnification() {
		return magnification;
	}
}
