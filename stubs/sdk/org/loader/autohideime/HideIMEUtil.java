/*
 * Stand-in for the AutoHideIME library (served by no registry): hides the soft keyboard when the
 * user touches the activity outside the EditText that has the focus.
 */
package org.loader.autohideime;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class HideIMEUtil {

    /**
     * Lays a view over the activity's content that sees each touch first and passes it on to the
     * views below.
     */
    public static void wrap(final Activity activity) {
        View watcher = new View(activity) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent event) {
                View focus = activity.getCurrentFocus();
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN && focus instanceof EditText) {
                    int[] location = new int[2];
                    focus.getLocationOnScreen(location);
                    float x = event.getRawX() - location[0];
                    float y = event.getRawY() - location[1];
                    if (x < 0 || y < 0 || x >= focus.getWidth() || y >= focus.getHeight()) {
                        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
                    }
                }
                return false;
            }
        };
        activity.addContentView(watcher, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
