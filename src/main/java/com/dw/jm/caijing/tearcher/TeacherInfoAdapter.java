/*
 * Renders the teacher page list. Position 0 is always the teacher header, and every other position
 * is a product row whose layout and binding depend on the current category. The header holds the
 * follow button, the album strip, a link to the full introduction and three tabs. A tab click sets
 * the category, restyles the tabs and calls the TabSelectListener, which replaces the items.
 * resolveViewType and bindItem both branch on the same category, so the category must match the
 * items in the list when they are bound.
 */
package com.dw.jm.caijing.tearcher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.api.BaseRecyclerAdapter;
import com.app.api.ItemViewHolder;
import com.app.api._LayoutId;
import com.app.api._ViewInject;
import com.app.api.resources.DateFormatter;
import com.z.api.view.BaseDraweeView;
import com.dw.jm.caijing.R;
import com.dw.jm.caijing.THApp;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.report.ReportInfoActivity;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherInfoAdapter extends BaseRecyclerAdapter
{
	/**
	 * One of course, video or report; any other value has no product layout.
	 */
	private String category;
	private TeacherInfoAdapter.TabSelectListener tabListener;

	/**
	 * Receives the tab key after the category has already been updated, so the listener sees the
	 * new tab through getCategory.
	 */
	interface TabSelectListener
	{
		void onTabSelected(String key);
	}

	public TeacherInfoAdapter(Context context, String category)
	{
		super(context);

		this.category = category;
	}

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

	/**
	 * Each tab is a ViewGroup with its label TextView at child 0 and an indicator at child 1. The
	 * chosen tab gets the blue label and a visible indicator; the others get a grey label and an
	 * INVISIBLE indicator, so they keep their space.
	 */
	private void selectTab(ViewGroup[] tabs, int position, String key)
	{
		category = key;
		for (int i = 0; i < tabs.length; i++) {
			if (i == position) {
				((TextView) tabs[i].getChildAt(0)).setTextColor(Color.parseColor("#13B4FF"));
				tabs[i].getChildAt(1).setVisibility(View.VISIBLE);
			} else {
				((TextView) tabs[i].getChildAt(0)).setTextColor(Color.parseColor("#999999"));
				tabs[i].getChildAt(1).setVisibility(View.INVISIBLE);
			}
		}

		if (tabListener != null)
			tabListener.onTabSelected(key);
	}

	public void setTabSelectListener(TabSelectListener listener)
	{
		this.tabListener = listener;
	}

	@Override
	protected void bindItem(RecyclerView.ViewHolder holder, int position)
	{
		final JSONObject item = (JSONObject) getItem(position);
		// Position 0 is bound as the header whatever the category, matching resolveViewType.
		if (position == 0) {
			final ViewHolderInfo viewHolder = (ViewHolderInfo) holder;
			try {
				viewHolder.photo.setImageURI(item.getString("photo"));
				viewHolder.name.setText(item.getString("nick"));
				viewHolder.intr.setText(item.getString("intr"));
				final String intro = item.getString("teacher_intr");
				viewHolder.content.setText(intro);

				// A missing or empty album array hides the strip.
				if (item.has("teacher_album") && item.getJSONArray("teacher_album").length() > 0) {
					viewHolder.album_l.setVisibility(View.VISIBLE);
					// The strip is cleared first because the header is rebound on refreshes and
					// tab switches, and the images would otherwise pile up.
					viewHolder.album_l.removeAllViews();

					JSONArray jsonArray = item.getJSONArray("teacher_album");
					// Each image is a square whose side is the strip's layout height. It gets a
					// 15dp right margin, and the first image also gets a 15dp left margin, with dp
					// converted to pixels through THApp.oneDpPx.
					int height = viewHolder.album_l.getLayoutParams().height;
					for (int i = 0; i < jsonArray.length(); i++) {
						BaseDraweeView draweeView = new BaseDraweeView(context);
						GenericDraweeHierarchy draweeHierarchy = draweeView.getHierarchy();
						RoundingParams roundingParams = new RoundingParams();
						roundingParams.setCornersRadius(2.0F);
						draweeHierarchy.setRoundingParams(roundingParams);
						draweeView.setHierarchy(draweeHierarchy);

						draweeView.setImageURI(jsonArray.getString(i));
						LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(height, height);
						layoutParams.setMargins(i == 0 ? (int) (15 * THApp.oneDpPx) : 0, 0, (int) (15 * THApp.oneDpPx), 0);
						draweeView.setLayoutParams(layoutParams);
						viewHolder.album_l.addView(draweeView);
					}
				} else {
					viewHolder.album_l.setVisibility(View.GONE);
				}

				setFollowButton(viewHolder.follow, item.getBoolean("is_followed"));
				// Unlike the teacher list rows, this toggle changes no fan count; it only flips
				// is_followed in the header item, so a rebind keeps the new state.
				viewHolder.follow.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						try {
							boolean state = !item.getBoolean("is_followed");
							setFollowButton(viewHolder.follow, state);
							item.put("is_followed", state);
							FollowHelper.setFollowState(state, item.getString("userid"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

				viewHolder.more.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						// Passes the teacher_intr text read at bind time as the data extra that
						// TeacherIntrActivity displays.
						Intent intent = new Intent(context, TeacherIntrActivity.class);
						intent.putExtra("data", intro);
						context.startActivity(intent);
					}
				});

				viewHolder.tab_01.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						selectTab(viewHolder.tabs, 0, "course");
					}
				});

				viewHolder.tab_02.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						selectTab(viewHolder.tabs, 1, "video");
					}
				});

				viewHolder.tab_03.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						selectTab(viewHolder.tabs, 2, "report");
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("course".equals(category)) {
			try {
				ViewHolderCourse viewHolder = (ViewHolderCourse) holder;
				viewHolder.pic.setImageURI(item.getString("photo"));
				viewHolder.content.setText(item.getString("intr"));
				viewHolder.title.setText(item.getString("name"));
				viewHolder.name.setText(item.getString("author_name"));
				viewHolder.date.setText(DateFormatter.formatShortDateTime(item.getLong("time")));
				// A price of zero shows the free label; any other price shows its raw string after
				// the yuan sign, so 12.5 appears as ¥12.5.
				viewHolder.price.setText(item.getDouble("price") == 0 ? "免费" : ("¥" + item.getString("price")));
				viewHolder.num.setText("第" + item.getString("video_num") + "期");

				final int id = item.getInt("id");
				// Opens the course screen with the item's integer id as the id extra; the video
				// and report branches below do the same for their own screens.
				viewHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context, CourseInfoActivity.class);
						intent.putExtra("id", id);
						context.startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("video".equals(category)) {
			try {
				ViewHolderVideo viewHolder = (ViewHolderVideo) holder;
				viewHolder.pic.setImageURI(item.getString("photo"));
				viewHolder.name.setText(item.getString("name"));
				viewHolder.read.setText(item.getString("click") + "人看过");
				viewHolder.intr.setText(item.getString("intr"));
				viewHolder.price.setText(item.getDouble("price") == 0 ? "免费" : ("¥" + item.getString("price")));

				final int id = item.getInt("id");
				viewHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context, VideoPlayActivity.class);
						intent.putExtra("id", id);
						context.startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if ("report".equals(category)) {
			try {
				ViewHolderReport viewHolder = (ViewHolderReport) holder;
				viewHolder.pic.setImageURI(item.getString("photo"));
				viewHolder.content.setText(item.getString("intr"));
				viewHolder.title.setText(item.getString("name"));
				viewHolder.price.setText(item.getDouble("price") == 0 ? "免费" : ("¥" + item.getString("price")));

				final int id = item.getInt("id");
				viewHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent intent = new Intent(context, ReportInfoActivity.class);
						intent.putExtra("id", id);
						context.startActivity(intent);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected int resolveViewType(int position)
	{
		if (position == 0) {
			return R.layout.item_teacher_info;
		} else {
			if ("course".equals(category)) {
				return R.layout.item_course;
			} else if ("video".equals(category)) {
				return R.layout.item_video2;
			} else if ("report".equals(category)) {
				return R.layout.item_report;
			} else {
				// -1 marks an unknown category, and bindItem has no branch for one either.
				return -1;
			}
		}
	}

	public String getCategory()
	{
		return category;
	}

	@_LayoutId(R.layout.item_teacher_info)
	private class ViewHolderInfo extends ItemViewHolder
	{
		@_ViewInject(R.id.iti_photo)
		BaseDraweeView photo;

		@_ViewInject(R.id.iti_name)
		TextView name;

		@_ViewInject(R.id.iti_intr)
		TextView intr;

		@_ViewInject(R.id.iti_follow)
		TextView follow;

		@_ViewInject(R.id.iti_tab_01_rl)
		ViewGroup tab_01;

		@_ViewInject(R.id.iti_tab_02_rl)
		ViewGroup tab_02;

		@_ViewInject(R.id.iti_tab_03_rl)
		ViewGroup tab_03;

		@_ViewInject(R.id.iti_content)
		TextView content;

		@_ViewInject(R.id.iti_album_l)
		LinearLayout album_l;

		@_ViewInject(R.id.iti_more_content)
		View more;

		/**
		 * The order here matches the position passed to selectTab: 0 for course, 1 for video, 2
		 * for report.
		 */
		ViewGroup[] tabs = new ViewGroup[]{tab_01, tab_02, tab_03};

		public ViewHolderInfo(View itemView)
		{
			super(itemView);
		}
	}

	@_LayoutId(R.layout.item_course)
	private class ViewHolderCourse extends ItemViewHolder
	{
		@_ViewInject(R.id.ic_pic)
		BaseDraweeView pic;

		@_ViewInject(R.id.ic_title)
		TextView title;

		@_ViewInject(R.id.ic_content)
		TextView content;

		@_ViewInject(R.id.ic_name)
		TextView name;

		@_ViewInject(R.id.ic_date)
		TextView date;

		@_ViewInject(R.id.ic_price)
		TextView price;

		@_ViewInject(R.id.ic_num)
		TextView num;

		public ViewHolderCourse(View itemView)
		{
			super(itemView);
		}
	}

	@_LayoutId(R.layout.item_video2)
	private class ViewHolderVideo extends ItemViewHolder
	{
		@_ViewInject(R.id.iv_pic)
		BaseDraweeView pic;

		@_ViewInject(R.id.iv_name)
		TextView name;

		@_ViewInject(R.id.iv_read)
		TextView read;

		@_ViewInject(R.id.iv_intr)
		TextView intr;

		@_ViewInject(R.id.iv_price)
		TextView price;

		public ViewHolderVideo(View itemView)
		{
			super(itemView);
		}
	}

	@_LayoutId(R.layout.item_report)
	private class ViewHolderReport extends ItemViewHolder
	{
		@_ViewInject(R.id.ir_pic)
		BaseDraweeView pic;

		@_ViewInject(R.id.ir_title)
		TextView title;

		@_ViewInject(R.id.ir_price)
		TextView price;

		@_ViewInject(R.id.ir_content)
		TextView content;

		public ViewHolderReport(View itemView)
		{
			super(itemView);
		}
	}
}
