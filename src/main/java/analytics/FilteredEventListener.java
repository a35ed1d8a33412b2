/*
 * Callback for AnalyticsEventForwarder. An event whose name is in the owner's eventNames set is
 * wrapped in a new Bundle and passed to the owner's sink with code 2.
 */
package analytics;

import android.os.Bundle;

final class FilteredEventListener implements o6.a_2.a_3
{
    private final AnalyticsEventForwarder owner;

    public FilteredEventListener(AnalyticsEventForwarder owner)
    {
        this.owner = owner;
    }

    @Override
    public final void a(String origin, String event, Bundle extras, long timestamp)
    {
        // Only events registered with the owner are forwarded
        if (!this.owner.eventNames.contains(event))
            return;

        Bundle params = new Bundle();
        // The single value under events is whatever h8.b_2.g returns for the name; origin, extras
        // and timestamp are not used.
        params.putString("events", h8.b_2.g(event));

        this.owner.sink.a(2, params);
    }
}
