package kr.co.lanleto.companity.BroadcastReceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Takes the SMS Retriever broadcast, pulls the code that follows "Code" out of the message, and
 * passes it on through LocalBroadcastManager as the "code" extra of a new intent.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            
            switch (status.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    // Get SMS message contents
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    int index = message.indexOf("Code");
                    if(index != -1){
                        // the code runs from after the separator following "Code" up to the next space
                        int pos1;
                        // The code starts after "Code" and any colons or spaces that directly
                        // follow it. For example, "Code:1234 sent" gives pos1 5
                        // and pos2 9, so the code is "1234".
                        pos1 = index + "Code".length();
                        while (pos1 < message.length() && (message.charAt(pos1) == ':' || message.charAt(pos1) == ' ')) {
                            pos1++;
                        }
                        int pos2 = message.indexOf(" ",pos1);
                        // The code must be followed by a space. A code at the very end of the
                        // message is never sent.
                        if (pos2 != -1) {
                            Intent smsIntent = new Intent("kr.co.lanleto.forms.companity.sms.code"); //$NON-NLS-1$
                            smsIntent.putExtra("code",message.substring(pos1,pos2).trim());
                            LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(smsIntent);
                        }
                    }
                    break;
                // A timeout is only logged and no code intent is sent.
                case CommonStatusCodes.TIMEOUT:
                    Log.e("Sms Receiver", "timeout");
                    break;
            }
        }
    }
    
}
