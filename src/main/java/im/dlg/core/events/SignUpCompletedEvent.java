/*
 * An Event with no fields; subscribers registered on the core EventBus under EVENT receive it.
 */
package im.dlg.core.events;

import im.dlg.runtime.eventbus.Event;

/**
 * The user finished signing up.
 */
public class SignUpCompletedEvent extends Event {

    public static final String EVENT = "sign_up_completed";

    @Override
    public String getType() {
        return EVENT;
    }
}
