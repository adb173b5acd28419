package com.selrenix.rest.SClient.block;

public abstract class DocumentTask extends DocumentHandle {
    /**
     * Redeclared abstract, so every subclass must supply its own run.
     */
    @Override
    public abstract void run();
}
