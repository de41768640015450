/*
 * Both buttons share one click handler. It checks the phone field, builds the request parameters
 * once, then either asks the server to send a code or posts the phone and code to the login
 * endpoint. The fields are bound by @_ViewInject from ids in activity_login, and initViews routes
 * both buttons' clicks to this activity.
 */
package com.dw.jm.caijing;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.api.SlideBackActivity;
import com.app.api._ViewInject;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.database.User;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with a phone number and the SMS code the server sends to it. On success the user is
 * stored as the current user, userInfoUpdate is broadcast with is_login and the screen closes.
 */
public class LoginActivity extends SlideBackActivity implements View.OnClickListener {

    @_ViewInject(R.id.al_phone)
    private EditText phoneEdit;
    @_ViewInject(R.id.al_code)
    private EditText codeEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent(getString(R.string.login));
        getActionBarHelper().setBackEnabled(true);
        setOnClickListeners(this, R.id.al_get_code, R.id.al_login);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdit.getText().toString().trim();
        // An empty or all-space phone stops both actions with a hint, before any request is built.
        if (phone.length() == 0) {
            sendStringResMessage(R.string.login_phone_hint);
            return;
        }
        JsonParams params = new JsonParams();
        params.put("phone", phone);
        switch (v.getId()) {
            case R.id.al_get_code:
                HttpPostTask smsTask = new HttpPostTask(ApiPaths.getUrl("getSms"));
                // The code request sends only the phone. Its callback speaks only when the server
                // accepted the request; a failure shows nothing from here.
                smsTask.send(params);
                smsTask.setCallback(new JsonResultCallback() {
                    @Override
                    public void onJsonResult(JSONObject js, boolean success) {
                        if (success)
                            sendStringResMessage(R.string.login_code_sent);
                    }
                });
                smsTask.start();
                break;
            case R.id.al_login:
                // The code is sent trimmed but unchecked, so an empty code still reaches the
                // server.
                params.put("code", codeEdit.getText().toString().trim());
                HttpPostTask loginTask = new HttpPostTask(ApiPaths.getUrl("login"));
                loginTask.send(params);
                // A refused code comes back with the server's own toast, so only success is
                // handled here.
                loginTask.setCallback(new JsonResultCallback() {
                    @Override
                    public void onJsonResult(JSONObject js, boolean success) throws JSONException {
                        if (success) {
                            // The user is stored before the broadcast, so receivers that read
                            // User.getCurrentUser already see the new login.
                            User.login(js.getJSONObject("user"));
                            Intent intent = new Intent(ActionRegistry.getAction("userInfoUpdate"));
                            intent.putExtra("is_login", true);
                            sendBroadcast(intent);
                            finish();
                        }
                    }
                });
                loginTask.start();
                break;
        }
    }
}
