package com.selrenix.rest.SClient.Adapter;

public class RateLimiter {

	// 1. count and set to zero and record the time
	// 2. if current time > record time + period, set recordtime as current
	// time, and count=0
	// 3. count++
	private long lastReset;
	private int count = 0;
	private final long maxCount;
	private final long periodMinutes;

	public RateLimiter(long maxCount, long periodMinutes) {
		this.maxCount = maxCount;
		this.periodMinutes = periodMinutes;
		this.lastReset = System.currentTimeMillis();
	}

	/**
	 * Fixed window: the count restarts once periodMinutes has passed since the last reset. With
	 * maxCount 3 and 1 minute, the fourth call within that minute throws, wrapping e.
	 */
	public void checkLimit(Exception e) throws ClientException {
		if (System.currentTimeMillis() > this.lastReset + 60 * 1000 * periodMinutes) {
			lastReset = System.currentTimeMillis();
			count = 0;
		}
		count++;
		if (count > maxCount)
			throw new ClientException(e);
	}

}
