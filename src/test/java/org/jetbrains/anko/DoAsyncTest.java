package org.jetbrains.anko;

import static org.junit.Assert.assertNotSame;

import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;
import org.junit.Test;

public class DoAsyncTest {

    @Test
    public void doAsyncRunsItsBlockOffTheCallingThread() throws Exception {
        AtomicReference<Thread> ranOn = new AtomicReference<>();
        AsyncKt.doAsync(this, () -> {
            ranOn.set(Thread.currentThread());
            return Unit.INSTANCE;
        }).get();
        assertNotSame(Thread.currentThread(), ranOn.get());
    }
}
