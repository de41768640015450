/*
 * Builds a Toast whose content is the toast_top layout holding the given text; duration goes
 * straight to setDuration and the caller shows the toast.
 */
package com.app.api.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dw.jm.caijing.R;

public class TopToast  {

    public static Toast makeTopToast(Context context, String text, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_top, null);
        TextView textView = (TextView) view.findViewById(R.id.tt_text);
        textView.setText(text);

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);

        return toast;
    }
}
