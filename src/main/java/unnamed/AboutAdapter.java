package unnamed;

import android.content.Context;

/**
 * Rows of the drawer's about list; their order is the one MainActivity switches on.
 */
public class AboutAdapter extends SettingsAdapter {

    public AboutAdapter(Context context) {
        super(context, new String[]{"Rate us", "Share", "Feedback", "More apps", "About"});
    }
}
