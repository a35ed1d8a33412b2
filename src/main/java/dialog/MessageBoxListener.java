package dialog;

/**
 * Told which MessageBox button was pressed: 1 confirms (OK / Yes), 2 cancels (Cancel / No).
 */
public interface MessageBoxListener {
    void onButtonClick(int button);
}
