/*
 * Single-choice photo grid. The first filter call loads the device's image paths, groups them by
 * parent folder for the SelectionView folder picker, and fills PicWallAdapter with one map per
 * photo. Picking a folder filters the cached list again. Tapping a photo either returns its path
 * to the caller or, when the "type" extra is "cut", opens PicCutActivity and passes on its OK
 * result. A back press first closes an open folder popup.
 */
package com.dw.jm.caijing.mine.pic;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dw.jm.caijing.R;
import com.app.api.SlideBackActivity;
import com.app.api._PageName;
import com.app.api._ViewInject;
import com.app.api.resources.MediaQuery;
import com.z.api.view.selectionview.SelectionView.SelectionItem;
import com.z.api.view.selectionview.SelectionView;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.z.api.view.v7recyclerview.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;

@_PageName("图片墙(单选)展示页面")
public class PicWallActivity extends SlideBackActivity implements View.OnClickListener, SelectionView.OnItemClickListener, OnItemClickListener {

	@_ViewInject(R.id.apw_sv)
	private SelectionView selectionView;

	private ArrayList<String> photoList;

	private HashMap<String, SelectionItem> selectionMap;

	private PicWallAdapter adapter;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_pic_wall;
	}

	@Override
	protected void initViews() {
		getActionBarHelper().setTitleContent("选择图片");
		getActionBarHelper().setBackEnabled(true);

		selectionView.setOnItemClickListener(this);

		GRecyclerView recyclerView = (GRecyclerView) findViewById(R.id.apw_rv);
		adapter = new PicWallAdapter(this);
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(this);
		adapter.replaceItems(filterPhotos(null));
	}

	private ArrayList<HashMap<String, Object>> filterPhotos(String path) {
		// The query and grouping run only on the first call, and later filters reuse photoList.
		// Images added after the page opens therefore appear only once it is recreated.
		if (photoList == null || selectionMap == null) {
			photoList = MediaQuery.queryImagePaths(this);
			selectionMap = SelectionItem.groupByFolder(SelectionItem.class, MediaQuery.mapParentFolders(photoList));
			selectionView.setData(selectionMap);
		}
		ArrayList<HashMap<String, Object>> listImageItem = new ArrayList<>();
		for (int i = 0; i < photoList.size(); i++) {
			// A null, empty or "all" path means no filter. Any other path is a substring test on
			// the full file path, so "/a/b" also matches "/a/bc/x.jpg".
			if (path != null && !"".equals(path) && !"all".equals(path)) {
				if (!photoList.get(i).contains(path)) continue;
			}
			HashMap<String, Object> map = new HashMap<>();
			map.put("photoUri", photoList.get(i));
			listImageItem.add(map);
		}
		return listImageItem;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected boolean shouldFinishOnBack() {
		boolean shouldFinish = true;
		// When the folder popup is open, back only closes it. A later back, with no popup showing,
		// finishes the page.
		if (selectionView != null && selectionView.isPopupShowing()) {
			selectionView.hidePopup();
			shouldFinish = false;
		}
		return shouldFinish;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// 1005 is the request code used to start PicCutActivity. On RESULT_OK its intent is
			// passed straight on as this page's result. A cancelled crop leaves this grid open.
			case 1005:
				if (resultCode == RESULT_OK) {
					setResult(RESULT_OK, data);
					finish();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onItemClick(String path) {
		adapter.replaceItems(filterPhotos(path));
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
		// Only the exact extra value "cut" leads to cropping. A missing or different type returns
		// the tapped path directly.
		if (getIntent().getStringExtra("type") != null && getIntent().getStringExtra("type").equals("cut")) {
			Intent intent = new Intent(this, PicCutActivity.class);
			intent.putExtra("uri", adapter.getPhotoUri(position).toString());
			startActivityForResult(intent, 1005);
		} else {
			Intent intent = new Intent();
			intent.putExtra("uri", adapter.getPhotoUri(position).toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	}
}
