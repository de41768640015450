/*
 * Shows a two-button dialog with caller-supplied text whose OK button opens the system
 * application-details settings screen for this app's package, then hides the dialog.
 */
package com.app.api.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

public class AppSettingsDialog extends TwoButtonDialog {
    private String content;
    public AppSettingsDialog(Context context, String content) {
        super(context);
        this.content=content;
    }

    @Override
    protected void initContent() {
        super.initContent();
        setContentText(content);
        setOkText("设置");

        // Replaces the hide-only OK listener set by super.initContent. The parent installs its
        // defaults first, so this call must come after it.
        setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                intent.setData(uri);
                context.startActivity(intent);
                hide();
            }
        });
    }
}
