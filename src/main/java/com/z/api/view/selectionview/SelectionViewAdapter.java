/*
 * RecyclerView adapter for SelectionView's popup list, binding each SelectionItem to an
 * item_selection row with its cover image, folder name and count text; the row views are filled by
 * the annotations on ViewHolder.
 */
package com.z.api.view.selectionview;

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

class SelectionViewAdapter extends BaseRecyclerAdapter {
    SelectionViewAdapter(Context context) {
        super(context);
    }


    @_LayoutId(R.layout.item_selection)
    class ViewHolder extends ItemViewHolder {
        @_ViewInject(R.id.islc_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.islc_name)
        TextView name;
        @_ViewInject(R.id.islc_intr)
        TextView intr;

        public ViewHolder(final View view) {
            super(view);
        }
    }



    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position) {
        ViewHolder itemHolder = (ViewHolder) holder;
        SelectionView.SelectionItem item = (SelectionView.SelectionItem) getItem(position);

        itemHolder.pic.setImageURI("file://"+item.coverPath);

        itemHolder.name.setText(item.folderName);
        itemHolder.intr.setText(item.getCountText());
    }

    @Override
    protected int resolveViewType(int position) {
        // Every row uses the same layout, whose id doubles as the view type.
        return R.layout.item_selection;
    }
}
