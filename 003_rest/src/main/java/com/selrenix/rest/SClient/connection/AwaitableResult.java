package com.selrenix.rest.SClient.connection;

import java.util.concurrent.CountDownLatch;

/**
 * A latch of one by default: the first setValue or setError releases awaitValue.
 */
public class AwaitableResult<T> extends CountDownLatch {

    T value;
    ClientException error;

    public AwaitableResult() {
        super(1);

    }

    /**
     * With n, awaitValue returns only after n setValue or setError calls. The last stored value
     * and error are kept.
     */
    public AwaitableResult(int number) {
        super(number);

    }

    /** Signal finishing of working methods. */
    public void setValue(T t) {
        value = t;
        countDown();
    }

    public void setError(ClientException se) {
        error = se;
        countDown();
    }

    /** Check if it is already completed or not. */
    public boolean isDone() {
        return getCount() < 1;
    }

    /** Wait for results ready and returns it. If any error occurs, error 
    is thrown here. */
    public T awaitValue() throws InterruptedException, ClientException {
        super.await();
        // An error wins over a value when both were set.
        if (error != null) {
            throw error;
        }
        return value;
    }

    /** Returns pre-fetched value. If any error occured in working threads, 
    error is thrown here. If awaitValue() has not been called before, will return null. */
    public T getValue() throws ClientException {
        if (error != null) {
            throw error;
        }
        return value;
    }

}
