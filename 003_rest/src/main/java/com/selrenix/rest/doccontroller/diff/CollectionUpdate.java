/*
 * Contract for a computed collection diff: it reports which kinds of change it holds and whether
 * all are permitted, and apply() replays them onto a base.
 */
package com.selrenix.rest.doccontroller.diff;

public interface CollectionUpdate<T> {

	public boolean isCollection(Object value);

	public boolean hasHeadInserts();

	public boolean hasTailInserts();

	public boolean hasAdditions();

	public boolean hasRemovals();

	public boolean hasMoves();

	public boolean canApplySimply();

	public T apply(T base) throws BlockActionsException;

	public T getResult();
}
