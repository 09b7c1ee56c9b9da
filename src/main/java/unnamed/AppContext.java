/*
 * The application: keeps itself in instance and the data dir that holds the Debian system.
 */
package unnamed;

import android.app.Application;

import java.io.File;

public class AppContext extends Application {
    public static AppContext instance;
    public File dataDir;

    @Override
    public void onCreate() {
        super.onCreate();
        dataDir = getFilesDir();
        instance = this;
    }
}
