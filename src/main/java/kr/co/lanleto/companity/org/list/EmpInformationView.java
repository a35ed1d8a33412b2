/*
 * Inflates a label-and-value row and fills the label with the given name and the value field with
 * the given value.
 */
package kr.co.lanleto.companity.org.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.co.lanleto.everwork.R;

public class EmpInformationView extends LinearLayout {
    public EmpInformationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmpInformationView(Context context, String name, String value) {
        super(context);
        View.inflate(context, R.layout.org_empinfomation_view, this);
        TextView nameView = findViewById(R.id.org_dynamic_title_tv);
        TextView valueView = findViewById(R.id.org_dynamic_value_tv);
        nameView.setText(name);
        // a value of "0" is shown as a dash
        if(value.equals("0")) valueView.setText("-");
        else valueView.setText(value);
    }
}
