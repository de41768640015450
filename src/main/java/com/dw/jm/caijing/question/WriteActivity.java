/*
 * Text editor that submits either a new question or an answer, depending on the signed-in user.
 * With no user, or one whose isCurrent() is false, the text goes to postQuestion. Otherwise it
 * goes to postAnswer with the question id passed in the intent extra "id". On success it shows
 * 提交成功 through sendStringMessage, broadcasts postQuestionSuccess or postAnswerSuccess, which
 * QuestionListFragment listens for to reload, and closes.
 */
package com.dw.jm.caijing.question;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dw.jm.caijing.R;
import com.app.api._ViewInject;
import com.app.api.SlideBackActivity;
import com.app.api.dialog.WaitingDialog;
import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ActionRegistry;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.z.api.database.User;

import org.json.JSONObject;

public class WriteActivity extends SlideBackActivity implements View.OnClickListener {

    @_ViewInject(R.id.aw_edit)
    private EditText editText;

    @Override
    protected void initViews() {
        getActionBarHelper().setTitleContent("编辑");
        getActionBarHelper().setRightVisibility(View.VISIBLE);
        getActionBarHelper().setRightContent("完成");
        getActionBarHelper().setRightClickListener(this);
        // The 完成 button ends up hidden. The text watcher shows it only while the field is
        // non-empty, so empty text can't be submitted.
        getActionBarHelper().setRightVisibility(View.INVISIBLE);
        editText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Reads the field's full text rather than the changed span, so deleting the last
                // character hides the button again.
                if (editText.getText().length() > 0) {
                    getActionBarHelper().setRightVisibility(View.VISIBLE);
                } else {
                    getActionBarHelper().setRightVisibility(View.INVISIBLE);
                }
            }

            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_write;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl:
                // The waiting dialog stays up until the callback. A failed request closes it but
                // keeps the screen open with the text.
                final WaitingDialog dialog = new WaitingDialog(this);
                dialog.show();
                if (User.getCurrentUser() == null || !User.getCurrentUser().isCurrent()) {
                    JsonParams params = new JsonParams();
                    params.put("question", editText.getText().toString());
                    HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("postQuestion"));
                    task.send(params);
                    task.setCallback(new JsonResultCallback() {
                        @Override
                        public void onJsonResult(JSONObject jsonObject, boolean success) {
                            dialog.cancel();
                            if (success) {
                                sendStringMessage("提交成功");
                                Intent intent = new Intent(ActionRegistry.getAction("postQuestionSuccess"));
                                sendBroadcast(intent);
                                finish();
                            }
                        }
                    });
                    task.start();
                } else {
                    JsonParams params = new JsonParams();
                    // Defaults to 0 when the activity was started without an id.
                    params.put("id", getIntent().getIntExtra("id", 0));
                    params.put("answer", editText.getText().toString());
                    HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("postAnswer"));
                    task.send(params);
                    task.setCallback(new JsonResultCallback() {
                        @Override
                        public void onJsonResult(JSONObject jsonObject, boolean success) {
                            dialog.cancel();
                            if (success) {
                                sendStringMessage("提交成功");
                                Intent intent = new Intent(ActionRegistry.getAction("postAnswerSuccess"));
                                sendBroadcast(intent);
                                finish();
                            }
                        }
                    });
                    task.start();
                }
                break;
        }
    }
}
