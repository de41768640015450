/*
 * Binds report JSON objects held by the base adapter to item_report rows, each showing a cover
 * image, intro, title and price. getReportId maps a row position back to its report id for the
 * list's click handler. Every position uses the same layout, and its views are held by the inner
 * ViewHolder.
 */
package com.dw.jm.caijing.report;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dw.jm.caijing.R;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.z.api.view.BaseDraweeView;

import org.json.JSONObject;

public class ReportAdapter extends BaseRecyclerAdapter
{


    public ReportAdapter(Context context)
    {
        super(context);
    }


    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, int position)
    {
        ReportAdapter.ViewHolder vHolder = (ReportAdapter.ViewHolder) holder;
        // Items must be JSONObjects, as loaded by the list fragment; the cast fails for any other
        // type.
        JSONObject json= (JSONObject) getItem(position);

        try
        {
            // A missing key stops binding at that field, leaving the rest of the row unset; the
            // exception is only printed.
            String photo=json.getString("photo");
            vHolder.pic.setImageURI(photo);
            vHolder.content.setText(json.getString("intr"));
            vHolder.title.setText(json.getString("name"));
            double price=json.getDouble("price");
            // A price of 0 shows the free label. Otherwise the raw string is shown, so "12.50"
            // appears as ¥12.50 rather than the parsed double's 12.5.
            vHolder.price.setText(price==0?"免费":"¥"+json.getString("price"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected int resolveViewType(int position)
    {
        return R.layout.item_report;
    }

    public int getReportId(int position)
    {
        // -1 is returned when the item has no readable integer "id".
        int reportId=-1;
        JSONObject json= (JSONObject) getItem(position);
        try
        {
            reportId=json.getInt("id");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return reportId;
    }

    @_LayoutId(R.layout.item_report)
    public class ViewHolder extends ItemViewHolder
    {
        @_ViewInject(R.id.ir_pic)
        BaseDraweeView pic;
        @_ViewInject(R.id.ir_title)
        TextView title;
        @_ViewInject(R.id.ir_content)
        TextView content;
        @_ViewInject(R.id.ir_price)
        TextView price;


        public ViewHolder(View view)
        {
            super(view);

        }
    }
}
