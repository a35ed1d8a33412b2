/*
 * Keeps a sink for a TimestampedEventListener. It builds that listener around itself and passes it
 * to the eventBus object's b method.
 */
package analytics;

public final class EventLogForwarder
{
    private o6.a_2 eventBus;
    private TimestampedEventListener listener;
    g8.a_2.b_2 sink;

    public EventLogForwarder(o6.a_2 eventBus, g8.a_2.b_2 sink)
    {
        this.sink = sink;
        this.eventBus = eventBus;

        this.listener = new TimestampedEventListener(this);

        this.eventBus.b(this.listener);
    }

}
