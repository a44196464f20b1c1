/*
 * Checks that ValueModel.change reaches a subscribed listener with the new value and the model
 * itself, that nothing reaches it after unsubscribe, and that the value still updates.
 */
package im.dlg.runtime.mvvm;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class ValueModelTest {

    @Test
    public void changeReachesSubscribersUntilUnsubscribed() {
        ValueModel<String> name = new ValueModel<>("user.1.name", "Ann");
        List<String> seen = new ArrayList<>();
        List<ValueModel<String>> models = new ArrayList<>();
        ValueChangedListener<String> listener = (value, model) -> {
            seen.add(value);
            models.add(model);
        };

        // With false the listener is not called with the current value Ann on subscribing, which
        // is why seen holds only Bob.
        name.subscribe(listener, false);
        name.change("Bob");
        name.unsubscribe(listener);
        name.change("Eve");

        List<String> expected = new ArrayList<>();
        expected.add("Bob");
        assertEquals(expected, seen);
        assertSame(name, models.get(0));
        assertEquals("Eve", name.get());
    }
}
