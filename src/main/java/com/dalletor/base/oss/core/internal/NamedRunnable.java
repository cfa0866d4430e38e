/*
 * Renames the running thread to a name formatted once at construction, runs execute, then restores
 * the thread's old name.
 */
package com.dalletor.base.oss.core.internal;

/**
 * Work that names the thread running it after itself while it runs.
 */
public abstract class NamedRunnable implements Runnable {
    protected final String name;

    public NamedRunnable(String format, Object... args) {
        this.name = String.format(format, args);
    }

    public abstract void execute() throws Exception;

    @Override
    public void run() {
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(name);
        try {
            execute();
        } catch (Exception e) {
            // Checked exceptions leave run wrapped as IllegalStateException, since Runnable.run
            // cannot throw them; the finally still restores the name.
            throw new IllegalStateException(e);
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }
}
