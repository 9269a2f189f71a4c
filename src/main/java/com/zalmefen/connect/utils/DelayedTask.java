/*
 * Holds one value, given at construction, for a subclass's run to use.
 */
package com.zalmefen.connect.utils;

/** A Runnable that carries one value to the time it runs. */
public abstract class DelayedTask implements Runnable {

    protected Object value;

    public DelayedTask(Object value) {
        this.value = value;
    }
}
