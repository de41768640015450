/*
 * Renders SearchResult rows in a RecyclerView, picking one of three layouts from which optional
 * fields a result has. resolveViewType returns a layout id for a position. bindItem repeats the
 * same null tests to cast the holder and fill its views, so the two methods must stay in step. The
 * private holder classes bind their views by the ids named in their annotations.
 */
package com.dw.jm.caijing.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;
import com.dw.jm.caijing.R;

public class BaseSearchAdapter extends BaseRecyclerAdapter {
    public BaseSearchAdapter(Context context) {
        super(context);
    }

    /**
     * Each cast depends on the same tests as resolveViewType. A result with only a title uses
     * ViewHolderText, one with a subtitle but no image uses ViewHolderText3, and any result with
     * an image uses ViewHolderPic, which does not show a subtitle. Changing the tests in one
     * method without the other makes these casts fail with ClassCastException.
     */
    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        SearchResult r = (SearchResult) getItem(position);
        if (r.imageUrl == null && r.subtitle == null) {
            ViewHolderText vh = (ViewHolderText) holder;
            vh.text.setText(r.title);
        } else if (r.imageUrl == null) {
            ViewHolderText3 vh3 = (ViewHolderText3) holder;
            vh3.text.setText(r.title);
            vh3.text2.setText(r.subtitle);
        } else {
            ViewHolderPic vh = (ViewHolderPic) holder;
            vh.text.setText(r.title);
            vh.pic.setImageURI(r.imageUrl);
        }
    }

    // The layout id doubles as the view type.
    @Override
    protected int resolveViewType(int position) {
        SearchResult r = (SearchResult) getItem(position);
        if (r.imageUrl == null && r.subtitle == null) {
            return R.layout.item_search_text;
        } else if (r.imageUrl == null) {
            return R.layout.item_search_text3;
        } else {
            // An image takes priority over a subtitle, so a result that has both still gets the
            // picture layout.
            return R.layout.item_search_pic;
        }
    }

    @_LayoutId(R.layout.item_search_text)
    private class ViewHolderText extends ItemViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;

        public ViewHolderText(View view) {
            super(view);
        }
    }

    @_LayoutId(R.layout.item_search_text2)
    private class ViewHolderText2 extends ItemViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;
        @_ViewInject(R.id.is_text2)
        private TextView text2;

        public ViewHolderText2(View view) {
            super(view);
        }
    }

    @_LayoutId(R.layout.item_search_text3)
    private class ViewHolderText3 extends ItemViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;
        @_ViewInject(R.id.is_text2)
        private TextView text2;

        public ViewHolderText3(View view) {
            super(view);
        }
    }

    /**
     * Binds the title text and the image view that bindItem loads from imageUrl.
     */
    @_LayoutId(R.layout.item_search_pic)
    private class ViewHolderPic extends ItemViewHolder {
        @_ViewInject(R.id.is_text)
        private TextView text;
        @_ViewInject(R.id.is_pic)
        private BaseDraweeView pic;

        public ViewHolderPic(View view) {
            super(view);
        }
    }
}
