/*
 * Holds a sink and a set of event names. It builds a FilteredEventListener that reads both, and
 * passes that listener to the eventBus object through its b method.
 */
package analytics;

import java.util.HashSet;
import java.util.Set;

public final class AnalyticsEventForwarder
{

    private o6.a_2 eventBus;
    g8.a_2.b_2 sink;
    private FilteredEventListener listener;
    Set<String> eventNames;


    public AnalyticsEventForwarder(o6.a_2 eventBus, g8.a_2.b_2 sink)
    {
        this.sink = sink;
        this.eventBus = eventBus;

        this.listener = new FilteredEventListener(this);

        this.eventBus.b(this.listener);
        this.eventNames = new HashSet<>();
    }
}
