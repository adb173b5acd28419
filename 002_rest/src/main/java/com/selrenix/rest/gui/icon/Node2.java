/*
 * Tracks progress for one node of a tree, where a leaf uses its own weight and a parent averages
 * its children's progress by duration. Each update stores weight and message, recomputes progress
 * and posts it to the listeners on the Swing event thread. Child and listener lists are swapped
 * for new copies on change, so a loop keeps the list it began with.
 */
package com.selrenix.rest.gui.icon;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class Node2 implements Element2 {

	private double weight = 0.0;
	private String text;
	long duration;
	private String label;

	protected volatile boolean resolved = false;
	protected volatile boolean done = false;
	protected volatile boolean notified = false;

	protected ArrayList<Element2> children = new ArrayList<>();

	void publish(String message) {
		update(getProgress(), message);
	}

	public Node2(String label_, long duration) {
		this.label = label_;
		this.duration = duration;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
		update(weight, text);
	}

	@Override
	public long getDuration() {
		// A leaf returns its own duration, while a parent returns the sum of its children's
		// durations and ignores its own field.
		if (children.isEmpty())
			return duration;

		long sum = 0;
		for (Element2 c : children)
			sum += c.getDuration();
		return sum;
	}

	@Override
	public void update(double weight_, String message) {

		this.weight = weight_;
		this.text = message;

		// Progress is read here, on the calling thread, so listeners get the value from the time
		// of the update.
		final double d = getProgress();

		SwingUtilities.invokeLater(() ->
			listeners.forEach(
				listener -> listener.progressChanged(Node2.this, d, message)));

	}

	@Override
	public void complete(String message) {
		done = true;
		update(1, message);
	}

	@Override
	public void reset(String message) {
		// Discarding the children makes progress fall back to this node's own weight.
		children = new ArrayList<>();
		if (!isResolved()) resolve(TreeNode.class);
		update(0, message);
	}

	@Override
	public double getProgress() {

		if (children.isEmpty()) {
			// Values above 0.999 snap to 1, so 0.9995 reports as done.
			if (weight > 0.999f)
				return 1;
			return weight;
		}

		// Duration-weighted average of the children's progress
		double tot = 0;
		// Children of duration 30 and 10 at progress 0.5 and 1 give 0.5*30/40 + 1*10/40 = 0.625.
		double var = 1.0 / getDuration();
		for (Element2 e : children)
			tot += e.getProgress() * (var * e.getDuration());

		if (tot > 0.999f) return 1;

		return tot;

	}

	@Override
	public Node2 getNode() {
		return this;
	}

	@Override
	public boolean isDone() {
		return done;
	}

	@Override
	public boolean isResolved() {
		return resolved;
	}

	@Override
	public boolean isNotified() {
		return notified;
	}

	public void fire() {
		// Only the first call publishes, and later calls do nothing.
		if (!notified) {
			notified = true;
			publish(text);
		}
	}

	@Override
	public void resolve(Class type) {
		if (!resolved) {
			resolved = true;
			publish(text);
		}
	}

	protected ArrayList<ProgressListener> listeners = new ArrayList<>();

	public boolean addListener(ProgressListener listener) {
		// Copy-on-write, so a forEach already queued on the event thread keeps its old list.
		ArrayList<ProgressListener> list = new ArrayList<>(listeners);
		boolean b = list.add(listener);
		listeners = list;
		return b;
	}

	public boolean removeListener(ProgressListener listener) {
		ArrayList<ProgressListener> list = new ArrayList<>(listeners);
		boolean b = list.remove(listener);
		listeners = list;
		return b;
	}

	@Override
	public List<Element2> getChildren() {
		return children;
	}

	@Override
	public Element2 addChild(long duration) {

		// The new child is given this node along with its duration.
		TreeNode e = new TreeNode(duration,this);

		ArrayList<Element2> list = new ArrayList<>(children);
		list.add(e);
		children = list;

		return e;
    }

}
