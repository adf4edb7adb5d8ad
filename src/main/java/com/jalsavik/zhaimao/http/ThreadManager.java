package com.jalsavik.zhaimao.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the one thread pool every NetService submits its requests to.
 */
public class ThreadManager {

	private static final int POOL_SIZE = 5;

	private static ThreadManager instance = new ThreadManager();

	private final ExecutorService executorService;

	private ThreadManager() {
		executorService = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "zhaimao-net-" + count.getAndIncrement());
				// Daemon threads, so an idle pool never keeps the process alive.
				t.setDaemon(true);
				return t;
			}
		});
	}

	public static ThreadManager getInstance() {
		return instance;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}
}
