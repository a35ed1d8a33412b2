/*
 * Shows a list of invitations passed in as a JSON array string in the "invites" extra, under a
 * message built from the "phoneNo" extra. The array is parsed once in onCreate into a field that
 * the adapter and its click handler both read by position. Tapping a card returns that
 * invitation's JSON as the "selectedInvite" extra with RESULT_OK and closes the screen. If the
 * extra is missing or can't be parsed, the field stays null and the list is empty.
 */
package kr.co.lanleto.companity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.lanleto.everwork.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitationActivity extends BaseActivity {

    /**
     * Null until parsing succeeds; each row position is an index into this array.
     */
    private JSONArray invites;
    private InvitationAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The whole try below runs only when the extra is there (JSONArray throws on null).
        if (getIntent().getStringExtra("invites") != null)
        try {
            invites = new JSONArray(getIntent().getStringExtra("invites"));
        } catch (JSONException e) {
            // A parse failure leaves invites null, so getItemCount reports zero rows.
            e.printStackTrace();
        }

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.empseq_login_background));

        setContentView(R.layout.invite_login);

        TextView message = findViewById(R.id.message);
        message.setText(getIntent().getStringExtra("phoneNo") + getString(R.string.checkInvites));

        recyclerView = findViewById(R.id.invitationList);
        // Vertical and not reversed, so array index 0 is the top row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new InvitationAdapter();

        recyclerView.setAdapter(adapter);
    }

    class InvitationAdapter extends RecyclerView.Adapter<InvitationAdapter.InvitationViewHolder> {
        @NonNull
        @Override
        public InvitationAdapter.InvitationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.invitation_card, parent, false);
            return new InvitationViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull InvitationAdapter.InvitationViewHolder holder, int position) {
            try {
                JSONObject inv = invites.getJSONObject(position);
                // Falls back to "fAppID" when "appName" is absent; if neither key exists,
                // getString throws and the catch below leaves the rest of this row unbound.
                String appName = inv.has("appName") ? inv.getString("appName") : inv.getString("fAppID");
                holder.appNameView.setText(appName);
                holder.companyNameView.setText(inv.getString("name"));
                if (inv.has("fInvitedDate")) {
                    // Read as epoch milliseconds for Date.
                    long date = inv.getLong("fInvitedDate");
                    Date d = new Date(date);
                    // Formats as four-digit year, month and day joined by dots, in the device's
                    // default time zone; Locale.US keeps the digits Western.
                    String dateStr = new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(d);
                    // The inviter's name, when present, is appended after " - ".
                    if (inv.has("userName")) dateStr += " - " + inv.getString("userName");
                    holder.dateView.setText(dateStr);
                } else {
                    // Holders are recycled, so the date must be cleared here or a row without
                    // "fInvitedDate" would show the previous row's date.
                    holder.dateView.setText(null);
                }
            } catch (JSONException e) {
                // The row keeps whatever was set before the failing key, plus any stale text from
                // recycling.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Null-safe, so a missing or unparsable extra gives an empty list.
            return (invites == null) ? 0 : invites.length();
        }

        class InvitationViewHolder extends RecyclerView.ViewHolder {

            public InvitationViewHolder(@NonNull View itemView) {
                super(itemView);

                companyNameView = itemView.findViewById(R.id.companyName);
                dateView = itemView.findViewById(R.id.date);
                appNameView = itemView.findViewById(R.id.appLbl);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // NO_POSITION means the holder is no longer bound to a row, so a click on
                        // it is ignored.
                        if (getAdapterPosition() == RecyclerView.NO_POSITION)
                            return;
                        view.setSelected(true);
                        Intent intent = new Intent();
                        try {
                            // If this lookup fails, the result is still sent, but without the
                            // "selectedInvite" extra.
                            intent.putExtra("selectedInvite", invites.getJSONObject(getAdapterPosition()).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Delivers the choice to the activity that started this screen for a
                        // result.
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }

            TextView companyNameView;
            TextView dateView;
            TextView appNameView;
        }
    }
}
