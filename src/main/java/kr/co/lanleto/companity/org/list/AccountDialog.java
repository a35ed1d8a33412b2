/*
 * Builds a tappable account row from a layout: the four-argument constructor stores the name, code
 * and listener, and a tap marks the row and reports both values.
 */
package kr.co.lanleto.companity.org.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.lanleto.everwork.R;

public class AccountDialog extends LinearLayout {
    TextView button;
    ImageView selectIcon;
    String accountName;
    String accountCode;
    AccountSelectListener listener;
    public interface AccountSelectListener {
        void onAccountSelected(String item, String code);
    }
    public AccountDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AccountDialog(Context context, AccountSelectListener listener, String text, String code) {
        super(context);
        this.listener = listener;
        this.accountName = text;
        this.accountCode = code;
        View.inflate(context, R.layout.org_account_dialogview, this);
        button = findViewById(R.id.account_dialog_button);
        selectIcon = findViewById(R.id.account_dialog_select);
        // A null name leaves the button with whatever text the layout gives it.
        if(accountName !=null) button.setText(accountName);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is only made visible here and this class never hides it again, so a
                // tapped row stays marked.
                selectIcon.setVisibility(VISIBLE);
                // The name and code passed at construction go to the listener unchanged, including
                // a null name.
                AccountDialog.this.listener.onAccountSelected(accountName,accountCode);
            }
        });
    }
}
