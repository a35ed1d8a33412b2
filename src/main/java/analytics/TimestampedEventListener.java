/*
 * Callback for EventLogForwarder. It passes an event's name, timestamp and extras to the owner's
 * sink with code 3, unless origin is null or crash, or h8.b_2.f rejects the name.
 */
package analytics;

import android.os.Bundle;

final class TimestampedEventListener implements o6.a_2.a_3
{

    private final EventLogForwarder owner;

    public TimestampedEventListener(EventLogForwarder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void a(String origin, String event, Bundle extras, long timestamp)
    {
        // This check must come before the equals call below, which would throw on a null origin.
        if (origin == null)
            return;

        if (origin.equals("crash"))
            return;

        if (!h8.b_2.f(event))
            return;

        Bundle bundle = new Bundle();
        bundle.putString("name", event);
        bundle.putLong("timestampInMillis", timestamp);
        bundle.putBundle("params", extras);
        this.owner.sink.a(3, bundle);
    }
}
