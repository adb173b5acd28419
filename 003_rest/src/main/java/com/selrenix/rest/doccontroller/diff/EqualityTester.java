package com.selrenix.rest.doccontroller.diff;

/**
 * when using generic methods for diff you should not depend on compareTo or equals.
 */
public interface EqualityTester
{
    /**
     * Decides whether two elements count as the same in the LCS and in move detection.
     */
    public boolean matches ( Object left, Object right );


}
