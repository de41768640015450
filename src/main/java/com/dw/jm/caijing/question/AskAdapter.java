/*
 * Adapter for the question list. It shows each JSON question either as an open question or, when
 * its is_ans flag is true, as a question with its answer. resolveViewType picks the layout from
 * is_ans, and that layout id matches the @_LayoutId of one of the two holders, so bindItem can
 * cast the holder by the same flag. Items are keyed by their id, with duplicate replacement turned
 * on. Tapping an open question sends a signed-out user to login, and opens WriteActivity with the
 * question id when isCurrent() is true.
 */
package com.dw.jm.caijing.question;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.LoginActivity;
import com.dw.jm.caijing.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.z.api.database.User;
import com.app.api.resources.DateFormatter;

import org.json.JSONException;
import org.json.JSONObject;

class AskAdapter extends BaseRecyclerAdapter {

    AskAdapter(Context context) {
        super(context);
        setReplaceDuplicates(true);
    }

    @Override
    protected String getItemKey(Object o) {
        JSONObject jsonObject =  (JSONObject) o;
        String id;
        try {
            id = jsonObject.getString("id");
        } catch (JSONException e) {
            id = "";
            e.printStackTrace();
        }
        return id;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        JSONObject object = (JSONObject) getItem(position);
        try {
            if (object.getBoolean("is_ans")) {
                ViewHolderAskAnswer answerHolder = (ViewHolderAskAnswer)holder;
                // Answered items get no tap action.
                answerHolder.itemView.setOnClickListener(null);
                answerHolder.name.setText(object.getString("nick"));
                answerHolder.date.setText(DateFormatter.formatShortDateTime(object.getLong("time")));
                answerHolder.content.setText(object.getString("question"));
                answerHolder.date_a.setText(DateFormatter.formatShortDateTime(object.getLong("time_a")));
                answerHolder.content_a.setText(object.getString("answer"));
                answerHolder.teacher.setText(object.getString("nick_t"));
            } else {
                ViewHolderAsk askHolder = (ViewHolderAsk)holder;
                askHolder.name.setText(object.getString("nick"));
                askHolder.date.setText(DateFormatter.formatShortDateTime(object.getLong("time")));
                askHolder.content.setText(object.getString("question"));
                // Captured as an int for the click listener; WriteActivity reads it back with
                // getIntExtra("id").
                final int questionId = object.getInt("id");
                askHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A signed-in user for whom isCurrent() is false gets no action from the
                        // tap.
                        if (User.getCurrentUser() == null) {
                            Intent intent = new Intent(context,LoginActivity.class);
                            context.startActivity(intent);
                        } else if (User.getCurrentUser().isCurrent()) {
                            Intent intent = new Intent(context,WriteActivity.class);
                            intent.putExtra("id", questionId);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // Any failure here, such as a missing key or a failed cast, is only logged, so the row
            // keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    @Override
    protected int resolveViewType(int position) {
        int result;
        JSONObject object = (JSONObject) getItem(position);
        try {
            if (object.getBoolean("is_ans")) {
                result = R.layout.item_ask_answer;
            } else {
                result = R.layout.item_ask;
            }
        } catch (JSONException e) {
            result = 0;
            e.printStackTrace();
        }
        return result;
    }

    @_LayoutId(R.layout.item_ask)
    private class ViewHolderAsk extends ItemViewHolder {

        @_ViewInject(R.id.ia_name)
        private TextView name;
        @_ViewInject(R.id.ia_date)
        private TextView date;
        @_ViewInject(R.id.ia_content)
        private TextView content;

        public ViewHolderAsk(View itemView) {
            super(itemView);
        }
    }

    @_LayoutId(R.layout.item_ask_answer)
    private class ViewHolderAskAnswer extends ItemViewHolder {

        @_ViewInject(R.id.ia_name)
        private TextView name;
        @_ViewInject(R.id.ia_date)
        private TextView date;
        @_ViewInject(R.id.ia_content)
        private TextView content;
        @_ViewInject(R.id.ia_date_a)
        private TextView date_a;
        @_ViewInject(R.id.ia_content_a)
        private TextView content_a;
        @_ViewInject(R.id.ia_teacher)
        private TextView teacher;

        public ViewHolderAskAnswer(View itemView) {
            super(itemView);
        }
    }
}
