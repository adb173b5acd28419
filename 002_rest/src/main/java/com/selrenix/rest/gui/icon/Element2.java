/*
 * Contract for a node in a progress tree: it reports progress and duration, holds child elements,
 * and carries resolved, notified and done flags.
 */
package com.selrenix.rest.gui.icon;

import java.util.List;

public interface Element2 {

	boolean isResolved();
	boolean isNotified();

	void update(double weight, String message);

	void complete(String message);
	void reset(String message);

	Node2 getNode();


	long getDuration();
	double getProgress();

	boolean isDone();

	List<Element2> getChildren();

	void resolve(Class type);

	Element2 addChild(long duration);
}
