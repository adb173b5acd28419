package com.selrenix.rest.data.actions;

/**
 * Marker subclass of BlockAction.
 */
public class PseudoBlockAction extends BlockAction {

}
