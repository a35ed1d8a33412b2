/*
 * Callback that reports a keyed boolean value after it changes.
 */
package app.callback;

public interface OnValueChangedListener {

    void onValueChanged(String key, boolean isChecked);
}
