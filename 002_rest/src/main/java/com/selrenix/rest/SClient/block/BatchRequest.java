/*
 * Groups ElementCall entries, kept in insertion order, under one BatchOperation; BlockMessages
 * later reads only the call list.
 */
package com.selrenix.rest.SClient.block;

import java.util.ArrayList;

public class BatchRequest
    {
        BatchOperation operation;
        ArrayList<ElementCall> calls;
        
        public enum BatchOperation { createElements, getElements, updateElements, deleteElements };
        public BatchRequest(BatchOperation op)
        {
            operation = op;
            calls = new ArrayList<>();
        }
        
	public void addCall(ElementCall e)
	{
	    calls.add(e);
	}
	
        /**
         * Returns the internal list itself, not a copy.
         */
        public ArrayList<ElementCall> getCalls()
        {
            return calls;
        }
    }
