/*
 * A RelativeLayout that hands item clicks to a listener after first detaching itself from its
 * parent, and that stores a gravity for its option rows. The inner OptionAdapter keys rows by
 * their text, binds every row to one layout, and copies owner.gravity onto each row's text view.
 * Because bindItem reads owner.gravity, owner needs to be set before any row is bound.
 */
package com.app.api;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.z.api.view.v7recyclerview.OnItemClickListener;

public class ActionBarSearchOption extends RelativeLayout implements OnItemClickListener {
    private OnItemClickListener listener;
    private int gravity;

    protected ActionBarSearchOption(Context context) {
        super(context);
    }

    /**
     * Does nothing when the view has no parent, so calling it twice or before attaching is
     * harmless.
     */
    private void removeFromParent() {
        if (this.getParent() != null) {
            ((ViewGroup) this.getParent()).removeView(this);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
        // Detaching runs before the listener, so the view has already left the hierarchy when the
        // listener's code runs.
        removeFromParent();
        if (listener != null) {
            listener.onItemClick(holder, v, position);
        }
    }

    // Only stores the gravity for the option items; the layout's own gravity is left unchanged.
    @Override
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class OptionAdapter extends BaseRecyclerAdapter {
        ActionBarSearchOption owner;

        protected OptionAdapter() {
            super(null);
        }

        @Override
        protected String getItemKey(Object o) {
            // Items are keyed by their toString text, so two items with equal text get the same
            // key.
            return o.toString();
        }

        @Override
        protected void bindItem(RecyclerView.ViewHolder holder, int position) {
            OptionAdapter.ViewHolder optionHolder = (OptionAdapter.ViewHolder) holder;
            optionHolder.text.setText(getItem(position).toString());
            // The gravity comes from the enclosing view's setGravity, not from the row layout.
            optionHolder.text.setGravity(owner.gravity);
        }

        @Override
        protected int resolveViewType(int position) {
            // Every position reports the same view type, the layout id that also tags
            // OptionAdapter.ViewHolder through _LayoutId.
            return R.layout.actionbar_option_item;
        }

        @_LayoutId(R.layout.actionbar_option_item)
        class ViewHolder extends ItemViewHolder {

            @_ViewInject(R.id.actionBarOptionText)
            TextView text;

            public ViewHolder(View view) {
                super(view);
            }
        }
    }
}
