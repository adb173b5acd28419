/*
 * Single-method contract for consuming one BlockAction at a time.
 */
package com.selrenix.rest.doccontroller;

import com.selrenix.rest.data.actions.BlockAction;

public interface ActionProcessor {

	public void process( BlockAction action );
}
