package com.selrenix.rest.SClient.block;

public interface BlockParser {
    /**
     * Turns a response handle into its parsed block result.
     */
    public BlockResult parse(DocumentHandle response);
}
