/*
 * Every task, from any screen, runs doInBackground on one shared daemon worker thread, so tasks
 * finish in the order they were started and never overlap. execute calls onPreExecute on the
 * calling thread, queues the work, and posts onPostExecute with the result back to the main
 * looper. status moves from PENDING to RUNNING to FINISHED.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * A task whose work runs off the main thread, with its pre and post steps on the main thread.
 * Tasks run one at a time, in the order they were started, so a load started after a sign-out
 * sees what the sign-out left.
 */
public abstract class BackgroundTask {
    public enum TaskStatus {
        PENDING, RUNNING, FINISHED
    }

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "BackgroundTask");
            // As a daemon, the worker thread doesn't keep the process or a test JVM alive.
            thread.setDaemon(true);
            return thread;
        }
    });

    public volatile TaskStatus status = TaskStatus.PENDING;

    protected abstract void onPreExecute();

    protected abstract Object doInBackground();

    protected abstract void onPostExecute(Object result);

    protected abstract void onCancelled();

    /** Starts the task; call it once, on the main thread. */
    public final void execute(Void... params) {
        // A second execute on the same object always throws, whether the first run is still going
        // or finished.
        if (status != TaskStatus.PENDING) {
            throw new IllegalStateException("A task runs only once");
        }
        status = TaskStatus.RUNNING;
        final Handler mainThread = new Handler(Looper.getMainLooper());
        onPreExecute();
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onPostExecute(result);
                        } finally {
                            // Set even when onPostExecute throws, so status still ends at
                            // FINISHED.
                            status = TaskStatus.FINISHED;
                        }
                    }
                });
            }
        });
    }
}
