/*
 * Stand-in for the Android support library's (AppCompat) Toolbar (android.support.v7.widget),
 * which no registry here serves. Layouts name this class and activities keep it in fields; it is
 * the framework's own android.widget.Toolbar, so Activity.setActionBar accepts it under a
 * NoActionBar theme and getTitle/setTitle are the framework's.
 */
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The library's Toolbar extends ViewGroup, not the framework Toolbar.
 */
public class Toolbar extends android.widget.Toolbar {
    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
