/*
 * An EditText that, when the back key is released, drops its own focus and notifies an optional
 * BackPressListener before normal pre-IME dispatch continues.
 */
package kr.co.lanleto.companity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class NoticeEditText extends AppCompatEditText {

    private BackPressListener backPressListener;

    public NoticeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // The check runs in the pre-IME pass so the key is seen before the keyboard uses it to
        // close itself; only ACTION_UP counts, so one press fires once.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            clearFocus();
            if (backPressListener != null)
                backPressListener.onBackPressed();
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setBackPressListener(BackPressListener backPressListener) {
        this.backPressListener = backPressListener;
    }

    public interface BackPressListener {
        void onBackPressed();
    }
}
