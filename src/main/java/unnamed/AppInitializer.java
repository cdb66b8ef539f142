package unnamed;

import android.content.Context;

/**
 * Hook MyApplication calls from attachBaseContext. MultiDexApplication already installs the extra
 * dex files, and everything else is set up on first use, so nothing has to run here.
 */
public class AppInitializer {

    public static void init(Context context) {
    }
}
