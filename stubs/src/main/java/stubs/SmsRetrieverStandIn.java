/*
 * Stand-in for Google Play services' SMS Retriever (stubs/), which can't run under Robolectric: a
 * Robolectric shadow of SmsRetriever (registered in src/test/resources/robolectric.properties) whose
 * client starts listening at once. On a device Play services then hands the app's SMS over as the
 * SMS_RETRIEVED_ACTION broadcast; here whoever plays the SMS (a test) sends that broadcast.
 */
package stubs;

import android.app.Activity;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SmsRetriever.class)
public class SmsRetrieverStandIn {
    @Implementation
    protected static SmsRetrieverClient getClient(Activity activity) {
        return new SmsRetrieverClient(activity.getApplicationContext()) {
            @Override
            public Task<Void> startSmsRetriever() {
                return Tasks.forResult(null);
            }

            @Override
            public Task<Void> startSmsUserConsent(String senderPhoneNumber) {
                throw new UnsupportedOperationException("startSmsUserConsent is not in the SMS Retriever stand-in");
            }
        };
    }
}
