/*
 * Checks how a run of an SAction ends when every perform throws the same TryAgainError. The action
 * is run once on the calling thread. Once run returns, its only listener must have been called
 * exactly once, with a response carrying error code 6001 and with that very TryAgainError
 * instance.
 */
package com.selrenix.rest.SClient.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.selrenix.rest.SClient.connection.DataException;
import com.selrenix.rest.SClient.connection.TryAgainError;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** How a run of an action ends for its listeners. */
public class SActionTest {

    @Test
    public void listenersHearTheServerCannotBeReachedOnceTheRetriesAreUsedUp() {
        TryAgainError busy = new TryAgainError();
        SAction action = new SAction("get", "collection") {
            @Override
            protected SResponse perform() throws DataException {
                // Throws the same instance on every attempt, so assertSame below can tell it apart
                // from a newly made error.
                throw busy;
            }
        };
        List<SResponse> responses = new ArrayList<>();
        List<DataException> errors = new ArrayList<>();
        action.listeners.add((response, error) -> {
            responses.add(response);
            errors.add(error);
        });
        // run is called directly and returns after the attempts end; no executor or thread is
        // involved.
        action.run();
        assertEquals(1, responses.size());
        assertEquals(6001, responses.get(0).getErrorCode());
        assertSame(busy, errors.get(0));
    }
}
