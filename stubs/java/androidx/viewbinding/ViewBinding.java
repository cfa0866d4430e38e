package androidx.viewbinding;

import android.view.View;

/**
 * Stand-in for androidx.viewbinding (served by Google's Maven only): a generated layout binding.
 */
public interface ViewBinding {
    View getRoot();
}
