/*
 * Serves as the root of a progress tree and holds the name, the last message, the cancel, abort
 * and completed flags, and the listeners. Its progress is its own fraction while it has no
 * children; otherwise it is a duration-weighted average of the trackers made by addChild, which
 * report back through notifyProgress. Each update recomputes the overall value and posts one
 * invokeLater task that calls every listener. The listener and child lists are replaced by copies
 * on each change, so a loop already running over the old list is undisturbed.
 */
package com.selrenix.rest.gui.UserGui;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

public class ProgressTask implements ProgressTracker {

	private double progress = 0;
	private String name;
	private String message;
	long expiration;

	/**
	 * These flags are volatile so that a flag set on one thread, for example by the cancel button
	 * on the event thread, is seen by worker threads.
	 */
	protected volatile boolean aborted = false;
	protected volatile boolean completed = false;
	protected volatile boolean cancelRequested = false;

	protected ArrayList<ProgressTracker> children = new ArrayList<ProgressTracker>();
	protected ArrayList<ProgressListener> listeners = new ArrayList<ProgressListener>();

	public ProgressTask(String argName, long argExpTime) {
		name = argName;
		expiration = argExpTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
		// Re-sends the current progress so listeners such as ProgressPanel pick up the new name.
		update(progress, message);
	}

	public void update(double newProgress, final String message) {
		this.progress = newProgress;
		this.message = message;

		// The value is computed now, but the listeners field is read only when the runnable runs
		// on the event thread.
		final double currentProgress = getProgress();
		
		SwingUtilities.invokeLater(() -> {
			for (ProgressListener listener : listeners) {
				listener.progressChanged(ProgressTask.this, currentProgress, message);
			}
		});
	}

	public List<ProgressTracker> getChildren() {
		return children;
	}

	void notifyProgress(String message) {
		update(getProgress(), message);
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

	public void complete(String message) {
		// The flag is set before update so listeners already see isCompleted as true.
		completed = true;
		update(1, message);
	}

	/**
	 * All children are discarded and the task is aborted, which notifies once, and then the
	 * progress is set to 0, which notifies again.
	 */
	public void reset(String message) {
		children.clear();
		if (!isAborted()) {
			abort(ChildProgressTask.class);
		}
		update(0, message);
	}

	public double getProgress() {
		if (children.isEmpty()) {
			return progress > 1 -.001f ? 1 : progress;
		}
		double ret = 0;
		double weight = 1/(double)getTotalDuration();
		for (ProgressTracker child : children) {
			ret += child.getProgress() * (child.getTotalDuration() * weight);
		}
		return ret > 1 -.001f ? 1 : ret;
	}

	public ProgressTask getRoot() {
		return this;
    }

	public boolean isCompleted() {
		return completed;
	}

	public boolean isAborted() {
		return aborted;
	}

	public boolean isCancelled() {
        return cancelRequested;
    }

    public void cancel() {
        // Only the first request notifies listeners; repeated calls do nothing.
        if (!cancelRequested) {
            cancelRequested = true;
            notifyProgress(message);
        }
    }

    public void abort(Class source) {
        if (!aborted) {
            aborted = true;
            notifyProgress(message);
		}
	}

	public boolean addListener(ProgressListener listener) {
		// ArrayList allows duplicates, so a listener added twice is called twice, and
		// removeListener removes one occurrence per call.
		ArrayList<ProgressListener> copy = new ArrayList<ProgressListener>(listeners);

		boolean ret = copy.add(listener);

		listeners = copy;

		return ret;
	}

	public boolean removeListener(ProgressListener listener) {
		ArrayList<ProgressListener> copy = new ArrayList<ProgressListener>(listeners);

		boolean ret = copy.remove(listener);

		listeners = copy;

		return ret;
	}

	public ProgressTracker addChild(long argExpTime) {
		ProgressTracker child = new ChildProgressTask(argExpTime, this);

		// perform copy on write so as not to disturb iterators.
		ArrayList<ProgressTracker> copy = new ArrayList<ProgressTracker>(children);
		copy.add(child);

		children = copy;
		return child;
	}

}
