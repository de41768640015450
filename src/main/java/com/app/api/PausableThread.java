/*
 * Thread with a cooperative pause. pause only sets a flag, and the wrapped runnable must call
 * awaitIfPaused at its own checkpoints. There it blocks until unpause clears the flag and wakes
 * every waiter.
 */
package com.app.api;

public class PausableThread extends Thread {

    private final Object lock = new Object();
    private boolean paused = false;

    public PausableThread(Runnable runnable)
    {
        super(runnable);
    }

    public void pause()
    {
        synchronized (lock)
        {
            paused = true;
        }
    }

    public void unpause()
    {
        synchronized (lock)
        {
            paused = false;
            lock.notifyAll();
        }
    }

    public void awaitIfPaused()
    {
        synchronized (lock)
        {
            while (paused)
            {
                try
                {
                    // The loop rechecks the flag after each wake-up, so a spurious wake-up or an
                    // interrupt keeps the thread waiting while paused. The interrupt's exception
                    // is only printed.
                    lock.wait();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }
}
