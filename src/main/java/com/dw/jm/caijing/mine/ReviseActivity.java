/*
 * Generic single-field text editor that is started for a result. The caller sets the title,
 * starting text, hint, maximum length, line count, single-line mode, input type and whether empty
 * text is allowed, all through intent extras. The save button stays hidden until the text first
 * changes, and a counter shows how many characters are left. Saving returns the text in the data
 * extra with RESULT_OK.
 */
package com.dw.jm.caijing.mine;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.api.SlideBackActivity;
import com.app.api._PageName;
import com.dw.jm.caijing.R;

/**
 * 我的资料编辑页
 */
@_PageName("信息编辑页面")
public class ReviseActivity extends SlideBackActivity implements View.OnClickListener {
    @Override
    protected void initViews() {
        //设置标题
        getActionBarHelper().setTitleContent(getIntent().getStringExtra("title"));
        getActionBarHelper().setBackEnabled(true);
        getActionBarHelper().setRightContent("保存");
        getActionBarHelper().setRightClickListener(this);
        getActionBarHelper().setRightVisibility(View.INVISIBLE);
        //设置editText
        EditText text = (EditText) findViewById(R.id.etRevise);
        // Defaults to 20 when the caller passes no length; the same value drives the input filter
        // and the remaining-characters counter.
        int length = getIntent().getIntExtra("length", 20);
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
        // lines sets both the visible and the maximum line count, defaulting to 1.
        text.setLines(getIntent().getIntExtra("lines", 1));
        text.setMaxLines(getIntent().getIntExtra("lines", 1));
        text.setSingleLine(getIntent().getBooleanExtra("singleLine", false));
        if (getIntent().getStringExtra("text") != null) {
            text.setText(getIntent().getStringExtra("text"));
            // The cursor moves to the end of the starting text only when that text is shorter than
            // the limit.
            if (getIntent().getStringExtra("text").length() < length) {
                text.setSelection(getIntent().getStringExtra("text")
                        .length());
            }
        }
        text.setHint(getIntent().getStringExtra("hint"));
        // -1 marks a missing inputType extra, which leaves the layout's own input type in place.
        if (getIntent().getIntExtra("inputType", -1) != -1) {
            text.setInputType(getIntent().getIntExtra("inputType", -1));
        }
        final TextView tvLeftLength = (TextView) findViewById(R.id.tvLeftLength);
        // Initial count: with a limit of 15 and a 4-character starting text, it shows 11.
        tvLeftLength.setText("" + (length - text.getText().length()));
        text.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any change, even one that restores the original text, reveals the save button,
                // and nothing here hides it again.
                if (getActionBarHelper().getRightVisibility() != View.VISIBLE) {
                    getActionBarHelper().setRightVisibility(View.VISIBLE);
                }
                tvLeftLength.setText("" + (length - s.length()));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    @Override
    protected int getLayoutId() {
        return R.layout.activity_revise;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBarRightRl://保存
                EditText text = (EditText) findViewById(R.id.etRevise);
                // allowNull defaults to true, so only callers that pass false get the empty check;
                // text of spaces only still passes.
                if (!getIntent().getBooleanExtra("allowNull", true)) {
                    if ("".equals(text.getText().toString())) {
                        sendStringMessage("修改不能为空");
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("data",text.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
