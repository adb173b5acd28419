/*
 * Tracks one node of a progress tree below a root ProgressTask. A node without children reports
 * its own stored fraction, and a node with children reports a duration-weighted average of theirs.
 * Aborted and cancelled state, abort, and listener notification all reach the root through the
 * parent chain, and addChild links new nodes to this one as their parent.
 */
package com.selrenix.rest.gui.UserGui;

import java.util.ArrayList;
import java.util.List;

public class ChildProgressTask implements ProgressTracker {

	private final long expiration;
	private final ProgressTracker parent;

	protected ArrayList<ProgressTracker> children = new ArrayList<ProgressTracker>();

	double progress = 0;

	ChildProgressTask(long argExpTime, ProgressTracker argParent) {
		expiration = argExpTime;
		parent = argParent;
	}

	/**
	 * Returns the root task of the parent chain.
	 */
	public ProgressTask getRoot() {
		return parent.getRoot();
	}

	public boolean isAborted() {
		return getRoot().isAborted();
	}

	public boolean isCompleted() {
		// Completion comes from the weighted progress rather than a flag, so the node counts as
		// completed once it is within 0.0001 of 1.
		return getProgress() > 1 -.0001f;
	}

	public void abort(Class source) {
		getRoot().abort(source);
	}


	public List<ProgressTracker> getChildren() {
		return children;
	}

	public void complete(String message) {
        // Children are dropped first, because while any child remains getProgress ignores the
        // stored 1.0.
        children.clear();
        update(1.0, message);
    }

    public void reset(String message) {
        children.clear();
        // Aborting the parent ends at the root's abort, so resetting any node marks the whole tree
        // aborted.
        if (!parent.isAborted()) {
            parent.abort(ChildProgressTask.class);
        }
        update(0.0, message);
    }

	public long getTotalDuration() {
		if (children.isEmpty()) {
			return expiration;
		}

		long ret = 0;

		for (ProgressTracker child : children) {
			ret += child.getTotalDuration();
		}

		return ret;
	}

	public double getProgress() {
		if (children.isEmpty()) {
			return progress > 1 -.001f ? 1 : progress;
		}
		double ret = 0;
		// For example, children with durations 30 and 10 at progress 1.0 and 0.5 give a weight of
		// 1/40, and 1.0*0.75 + 0.5*0.25 = 0.875.
		double weight = 1/(double)getTotalDuration();
		for (ProgressTracker child : children) {
			ret += child.getProgress() * (child.getTotalDuration() * weight);
		}
		return ret > 1 -.001f ? 1 : ret;
	}

	public boolean isCancelled() {
        return getRoot().isCancelled();
    }

	public void update(double newProgress, String message) {
		// The stored value counts only while this node has no children.
		this.progress = newProgress;

		getRoot().notifyProgress(message);
	}

	public ProgressTracker addChild(long argExpTime) {
		ProgressTracker child = new ChildProgressTask(argExpTime, this);

		children.add(child);
		return child;
	}
}
