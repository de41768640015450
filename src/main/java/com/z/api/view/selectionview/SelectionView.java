/*
 * Folder picker: tapping the name label toggles a popup list of SelectionItems, and choosing one
 * passes its folderPath to the listener, shows its folderName and closes the popup. bindData or
 * setData fill the list from a map such as groupByFolder builds, putting the "all" entry first,
 * and an optional label shows a selected count. The views read in initViews are found there,
 * inside BaseLayout's constructor, so the popup and labels exist as soon as construction ends.
 */
package com.z.api.view.selectionview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.app.api.BaseApplication;
import com.app.api.resources.ResStrings;
import com.z.api.view.BaseLayout;
import com.z.api.view.v7recyclerview.GRecyclerView;
import com.dw.jm.caijing.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SelectionView extends BaseLayout {

    private View popupView;
    private TextView selectedView, nameView;
    private SelectionViewAdapter adapter;
    private int selectedNum = 0, maxNum = -1;
    /**
     * Off by default; turning it on does not redraw the label until setSelectedNum or bindData
     * runs.
     */
    private boolean selectedShowEnabled = false;
    private OnItemClickListener onItemClickListener;

    public SelectionView(Context context) {
        super(context);
    }

    public SelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateSelectedText() {
        if (selectedShowEnabled) {
            // With selectedNum 3 and maxNum 9 this gives "3/9"; maxNum -1, the default, gives just
            // "3".
            String text = maxNum != -1 ? selectedNum +"/"+ maxNum : selectedNum+"";
            selectedView.setText(text);
        }
    }

    @Override
    protected void initViews() {
        popupView = findViewById(R.id.s_list_rl);

        adapter = new SelectionViewAdapter(getContext());
        adapter.setItemClickListener(new com.z.api.view.v7recyclerview.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, View v, int position) {
                // Items in the adapter are the SelectionItems bindData put there, so the cast
                // holds.
                SelectionItem item = (SelectionItem) adapter.getItem(position);
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item.folderPath);
                }
                nameView.setText(item.folderName);
                hidePopup();
            }
        });

        GRecyclerView rc = (GRecyclerView) findViewById(R.id.s_rc);
        rc.setAdapter(adapter);

        selectedView = (TextView) findViewById(R.id.s_selected);
        nameView = (TextView) findViewById(R.id.s_name);
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any state other than VISIBLE, GONE or INVISIBLE, opens the popup.
                if (popupView.getVisibility() != View.VISIBLE) {
                    showPopup();
                }
                else {
                    hidePopup();
                }

            }
        });

        findViewById(R.id.s_for_click).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hidePopup();
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.selection;
    }

    /**
     * HashMap order is unspecified, so apart from "all" the item order is whatever iteration
     * yields, and index picks from this reordered list, where 0 is "all" when present.
     */
    public <T extends SelectionItem> void bindData(HashMap<String, T> data, int index) {
        // the "all" item always goes first
        ArrayList<SelectionItem> items = new ArrayList<>();
        for (Map.Entry<String, T> entry : data.entrySet()) {
            if ("all".equals(entry.getKey())) {
                items.add(0, entry.getValue());
            }
            else {
                items.add(entry.getValue());
            }

        }

        adapter.replaceItems(items);
        adapter.notifyDataSetChanged();

        // An index not below adapter.getItemCount() leaves the name and the count text unchanged.
        if (adapter.getItemCount() > index) {
            SelectionItem item = (SelectionItem) adapter.getItem(index);
            nameView.setText(item.folderName);
            if (selectedShowEnabled) {
                updateSelectedText();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On each attach the list's height is set to half the screen height, but only if it
        // already has layout params.
        if (findViewById(R.id.s_rc).getLayoutParams() != null) {
            findViewById(R.id.s_rc).getLayoutParams().height = BaseApplication.getScreenHeight()/2;
        }
    }

    public <T extends SelectionItem> void setData(HashMap<String, T> data) {
        bindData(data, 0);
    }

    public void setMaxNum(int maxNum) {
        this.maxNum = maxNum;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setSelectedNum(int selectedNum) {
        this.selectedNum = selectedNum;
        updateSelectedText();
    }

    public void setSelectedShowEnabled(boolean selectedShowEnabled) {
        this.selectedShowEnabled = selectedShowEnabled;
    }

    public void showPopup() {
        popupView.setVisibility(View.VISIBLE);
        // Opening the popup darkens the s_slt_l background to a more opaque black than hidePopup
        // sets.
        findViewById(R.id.s_slt_l).setBackgroundColor(Color.parseColor("#c2000000"));
    }

    public void hidePopup() {
        popupView.setVisibility(View.GONE);
        findViewById(R.id.s_slt_l).setBackgroundColor(Color.parseColor("#75000000"));
    }

    public boolean isPopupShowing() {
        return popupView.getVisibility() == View.VISIBLE;
    }

    public interface OnItemClickListener {
        void onItemClick(String folderPath);
    }

    /**
     * Plain holder of public fields; count starts at 0 and getCountText may be overridden to
     * change how the count reads.
     */
    public static class SelectionItem {
        public String folderName;
        public String folderPath;
        public String coverPath;
        public int count = 0;

        public String getCountText() {
            return count+"";
        }

        /**
         * @param data String: imagePath, imagePath mother folder
         */
        public static <T extends SelectionItem> HashMap<String, T> groupByFolder(Class<T> clazz, HashMap<String, String> data) {
            HashMap<String, T> folders = new HashMap<>();

            // The "all" item is made through clazz's no-argument constructor; if that fails,
            // folders are still grouped but no "all" entry or total is kept.
            T allPicsItem = null;
            try {
                allPicsItem = clazz.newInstance();
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            // Each entry maps an image path to its folder path; every image adds one to its folder
            // and one to "all", so two images in /a and one in /b give /a 2, /b 1, all 3.
            for (Map.Entry<String, String> entry : data.entrySet()) {
                T item = null;
                if (folders.containsKey(entry.getValue())) {
                    item = folders.get(entry.getValue());
                }
                else {
                    try {
                        // The "all" item goes in just before the first folder is made, so its
                        // cover is the first image iterated; empty input returns an empty map.
                        if (folders.size() == 0 && allPicsItem != null) {
                            allPicsItem.folderPath = "all";
                            allPicsItem.coverPath = entry.getKey();
                            allPicsItem.folderName = ResStrings.getString(R.string.all_pics);
                            folders.put(allPicsItem.folderPath, allPicsItem);
                        }

                        item = clazz.newInstance();
                        item.folderPath = entry.getValue();
                        item.coverPath = entry.getKey();
                        // The folder name is the last path segment: "/sdcard/DCIM/Camera" gives
                        // "Camera", and split drops trailing slashes; a folder path of "/" splits
                        // to nothing, the index throws, and that image counts only toward "all".
                        String[] folderSplit = entry.getValue().split("/");
                        item.folderName = folderSplit[folderSplit.length-1];

                        folders.put(item.folderPath, item);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (item != null) {
                    item.count ++;
                }
                if (allPicsItem != null) {
                    allPicsItem.count ++;
                }

            }
            return folders;
        }
    }

}
