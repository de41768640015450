/*
 * Update prompt that fills its text from a version JSON object. On OK it starts an APK download
 * tracked by a new ProgressBarDialog, then cancels itself.
 */
package com.app.api.dialog;

import android.content.Context;
import android.view.View;

import com.app.api.BaseApplication;
import com.app.api.resources.AppUtils;
import com.app.api.resources.ResStrings;
import com.dw.jm.caijing.R;

import org.json.JSONObject;

public class UpdateDialog extends TwoButtonDialog {
    private JSONObject versionInfo;

    public UpdateDialog(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        super.initContent();
        setOkText(ResStrings.getString(R.string.download));
        setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
                cancel();
            }
        });
        try {
            // Needs setVersionInfo before the first show. A null object or a missing vername, size
            // or content key throws here; the exception is printed and the layout's default text
            // stays.
            setContentText(ResStrings.getString(R.string.found_new_version)
                    + "\n\n" + ResStrings.getString(R.string.newest_version) + versionInfo.getString("vername")
                    + "\n" + ResStrings.getString(R.string.newest_version_size) + versionInfo.getString("size")
                    + "\n\n" + versionInfo.getString("content"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVersionInfo(JSONObject obj) {
        this.versionInfo = obj;
    }

    protected void startDownload() {
        // Uses the context kept by BaseDialog both for the new dialog and for the download call.
        ProgressBarDialog progressDialog = new ProgressBarDialog(context);
        AppUtils.downloadApk(context, versionInfo, progressDialog);
        BaseApplication.showToastResource(R.string.start_download);
    }

}
