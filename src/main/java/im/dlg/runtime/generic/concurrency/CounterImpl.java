/*
 * Implements Counter over an AtomicInteger, so get, set and increment each act atomically across
 * threads without locks; increment from Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
 */
package im.dlg.runtime.generic.concurrency;

import im.dlg.runtime.concurrency.Counter;

import java.util.concurrent.atomic.AtomicInteger;

public class CounterImpl implements Counter {

    private final AtomicInteger value;

    public CounterImpl(int initial) {
        value = new AtomicInteger(initial);
    }

    @Override
    public int get() {
        return value.get();
    }

    @Override
    public void set(int value) {
        this.value.set(value);
    }

    @Override
    public int increment() {
        return value.incrementAndGet();
    }
}
