/*
 * Keeps the Context handed to its constructor and has no other behaviour.
 */
package loader;

import android.content.Context;

public class AppListCreator {
    private Context context;

    public AppListCreator(Context context) {
        this.context = context;
    }

}
