/*
 * Checks that BusManager delivers posted BusEvents to registered listeners through the main
 * looper, skips posts that are not BusEvents, and stops delivering after unregister.
 */
package com.solmeren.base.bus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusManagerTest {
    @Test
    public void registeredListenerReceivesBusEventsUntilUnregistered() {
        List<BusEvent> got = new ArrayList<>();
        BusListener listener = got::add;
        BusManager.get().register(listener);
        BusManager.post(new BusEvent("refresh", 3, "payload"));
        BusManager.post("not an event");
        shadowOf(Looper.getMainLooper()).idle();
        // One delivery, not two: the plain string posted above reaches no listener.
        assertEquals(1, got.size());
        assertEquals("refresh", got.get(0).tag);
        assertEquals(3, got.get(0).what);
        assertEquals("payload", got.get(0).data);

        BusManager.get().unregister(listener);
        // A second unregister of the same listener must not throw.
        BusManager.get().unregister(listener);
        BusManager.post(new BusEvent("again"));
        // Idle again so that any queued delivery would have run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, got.size());
    }
}
