// Stand-in for the support library's ContextCompat (not served here): hands the work to the platform.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
