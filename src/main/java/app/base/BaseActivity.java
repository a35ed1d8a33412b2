package app.base;

import androidx.fragment.app.FragmentActivity;

/**
 * The app's activities that host fragments; callers cast their context to it to reach the
 * fragment manager.
 */
public class BaseActivity extends FragmentActivity {
}
