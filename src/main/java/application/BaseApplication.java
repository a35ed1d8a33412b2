package application;

import android.app.Application;

/**
 * The app's Application base; YlwApplication extends it.
 */
public class BaseApplication extends Application {
}
