package com.selrenix.rest.gui.UserGui;

import java.util.List;

/**
 * Common interface for root and child tasks, so a piece of work can report progress without
 * knowing its depth in the tree.
 */
public interface ProgressTracker {

	// If the root task is aborted
	public boolean isAborted();

    // If the root task has been cancelled
	public boolean isCancelled();

	/**
	 *
	 * @param progress A value between 0.0 and 1.0
	 */
	public void update(double progress, String message);

	/**
	 * Sets the task completed and sets progress to 1.0.
	 */
	public void complete(String message);

	/**
	 * Clears the children, aborts the task and sets progress to 0.0.
	 */
	public void reset(String message);

	/**
	 * Returns the root progress task.
	 */
	public ProgressTask getRoot();

	/**
	 * Expected duration used as the weight: a leaf's own value, otherwise the sum of its
	 * children's.
	 */
	public long getTotalDuration();

	public double getProgress();

	public boolean isCompleted();

	public List<ProgressTracker> getChildren();

	/**
	 * Aborts the root task.
	 */
	public void abort(Class source);

	/**
	 *
	 * @return The child added to this task.
	 */
	ProgressTracker addChild(long expiration);

}
