/*
 * MessageBox collects its title, message, type, cancel flag and listener through setters, then
 * show() builds an AlertDialog from them and displays it. Call the setters before show(), except
 * setCancelable(), which also updates a dialog that is already showing. The listener is read when
 * a button is clicked, not when it is set. So a listener set after show() still receives that
 * button.
 */
package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's alert box. The type picks the buttons: "MsgBoxTypeOK" shows OK alone,
 * "MsgBoxTypeYesNo" shows Yes and No, any other type (e.g. "MsgBoxTypeConfirmCancel") OK and
 * Cancel. The listener gets 1 for OK / Yes and 2 for Cancel / No.
 */
public class MessageBox {
    public static final int BUTTON_CONFIRM = 1;
    public static final int BUTTON_CANCEL = 2;

    private final Context context;
    private String title;
    private String message;
    private String type = "MsgBoxTypeOK";
    private boolean cancelable = true;
    private MessageBoxListener listener;
    /**
     * The dialog from the last show(). Until then it is null, so setCancelable() only stores the
     * flag.
     */
    private AlertDialog dialog;

    public MessageBox(Context context) {
        this.context = context;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setListener(MessageBoxListener listener) {
        this.listener = listener;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (dialog != null) dialog.setCancelable(cancelable);
    }

    public void show(Context owner) {
        // A null owner falls back to the context given to the constructor.
        AlertDialog.Builder builder = new AlertDialog.Builder(owner != null ? owner : context)
                .setTitle(title).setMessage(message).setCancelable(cancelable);
        boolean yesNo = "MsgBoxTypeYesNo".equals(type);
        // Every type gets the positive button. Only "MsgBoxTypeYesNo" labels it Yes.
        builder.setPositiveButton(yesNo ? android.R.string.yes : android.R.string.ok, click(BUTTON_CONFIRM));
        if (!"MsgBoxTypeOK".equals(type)) {
            builder.setNegativeButton(yesNo ? android.R.string.no : android.R.string.cancel, click(BUTTON_CANCEL));
        }
        dialog = builder.show();
    }

    /**
     * Each button reports a fixed code (1 or 2) instead of the dialog's own which value. With no
     * listener, a click only closes the box.
     */
    private DialogInterface.OnClickListener click(final int button) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) listener.onButtonClick(button);
            }
        };
    }
}
