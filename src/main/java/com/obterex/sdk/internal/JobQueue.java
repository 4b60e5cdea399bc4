package com.obterex.sdk.internal;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Jobs held until the SDK is installed; poll() hands them back in the order they were added and
 * null once the queue is empty.
 */
public class JobQueue {

    private final ConcurrentLinkedQueue<Job> jobs = new ConcurrentLinkedQueue<Job>();

    public void add(Job job) {
        jobs.add(job);
    }

    public Job poll() {
        return jobs.poll();
    }

    public interface Job {
        void run();
    }
}
