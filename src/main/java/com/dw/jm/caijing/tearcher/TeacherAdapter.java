/*
 * Binds each teacher JSON object in the adapter's list into an item_teacher row, and lets the
 * row's follow button toggle the follow state. A click edits the same JSONObject the row was bound
 * from, so a later rebind of that position shows the toggled state and the adjusted fan count.
 * FollowHelper is told the new state along with the teacher's userid.
 */
package com.dw.jm.caijing.tearcher;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.z.api.view.BaseDraweeView;
import com.dw.jm.caijing.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TeacherAdapter extends BaseRecyclerAdapter
{
	public TeacherAdapter(Context context)
	{
		super(context);
	}

	/**
	 * A true state shows the followed label in grey on the first background; a false state shows
	 * the follow label in white on the second one.
	 */
	private void setFollowButton(TextView textView, boolean state)
	{
		if (state) {
			textView.setText("已关注");
			textView.setTextColor(Color.parseColor("#999999"));
			textView.setBackgroundResource(R.drawable.r_00_s1_97_c2);
		} else {
			textView.setText("关注");
			textView.setTextColor(Color.parseColor("#ffffff"));
			textView.setBackgroundResource(R.drawable.r_77b991_c2);
		}
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int position)
	{
		final ViewHolder viewHolder = (ViewHolder) holder;

		// Every field is read with a throwing getter, so a missing key jumps to the catch below
		// and skips the rest of that row, including its click listener.
		final JSONObject item = (JSONObject) getItem(position);
		try {
			viewHolder.photo.setImageURI(item.getString("teacher_photo"));
			viewHolder.name.setText(item.getString("nick"));
			viewHolder.intr.setText(item.getString("teacher_desc"));
			viewHolder.content.setText(item.getString("intr"));
			viewHolder.count.setText(item.getString("fans_num") + "人已关注");

			setFollowButton(viewHolder.follow, item.getBoolean("is_followed"));
			viewHolder.follow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					try {
						// The toggle works from the item's stored value, not from the label.
						// fans_num moves by one in step: 12 while unfollowed becomes 13 after a
						// click, and 12 again after a second click.
						boolean state = !item.getBoolean("is_followed");
						setFollowButton(viewHolder.follow, state);
						item.put("is_followed", state);
						FollowHelper.setFollowState(state, item.getString("userid"));
						int num = item.getInt("fans_num");
						item.put("fans_num", state ? num + 1 : num - 1);
						viewHolder.count.setText(item.getString("fans_num") + "人已关注");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int resolveViewType(int position)
	{
		return R.layout.item_teacher;
	}

	/**
	 * Returns null when the item has no userid.
	 */
	public String getUserId(int position)
	{
		JSONObject item = (JSONObject) getItem(position);
		try {
			return item.getString("userid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@_LayoutId(R.layout.item_teacher)
	private class ViewHolder extends ItemViewHolder
	{
		@_ViewInject(R.id.it_photo)
		BaseDraweeView photo;

		@_ViewInject(R.id.it_name)
		TextView name;

		@_ViewInject(R.id.it_intr)
		TextView intr;

		@_ViewInject(R.id.it_content)
		TextView content;

		@_ViewInject(R.id.it_follow_count)
		TextView count;

		@_ViewInject(R.id.it_follow)
		TextView follow;

		public ViewHolder(View itemView)
		{
			super(itemView);
		}
	}
}
