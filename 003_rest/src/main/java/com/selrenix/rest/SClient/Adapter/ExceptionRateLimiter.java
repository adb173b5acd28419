/*
 * Counts exceptions in fixed time windows and escalates to DocumentCloseException once a window
 * holds more than the allowed number.
 */
package com.selrenix.rest.SClient.Adapter;

//exceptions dürfen nur eine bestimmte zahl pro zeiteinheit auftauchen
//ansonsten werden diese weitergeworfen und kommen als DocumentCloseException an
public class ExceptionRateLimiter 
{
    private long windowStart;
    private int exceptionCount=0;
    private final long maxExceptions;
    private final long windowMinutes;
    
    
    public ExceptionRateLimiter(long maxExceptions,long windowMinutes)
    {
        this.maxExceptions=maxExceptions;
        this.windowMinutes=windowMinutes;
        this.windowStart=System.currentTimeMillis();
        
    }
    
    public void onException(Exception ex) throws DocumentCloseException
    {
        // Fixed window: once windowMinutes have passed since windowStart, the count restarts. With
        // a maximum of 3 and a 5-minute window, the fourth exception inside 300000 ms throws,
        // wrapping ex.
        if (System.currentTimeMillis() > windowStart+60000L*windowMinutes)
        {
            windowStart=System.currentTimeMillis();
            exceptionCount=0;
        }    
        exceptionCount++;
        if (exceptionCount>maxExceptions)
            throw new DocumentCloseException(ex);
            
    }
    
}
