/*
 * Runs searches against the indexSearch API and opens the matching detail screen when a result is
 * tapped. search posts the key and offset, turns each returned row into a SearchResult whose extra
 * holds the raw JSON row, and hands the list to showResults. openResult later reads that same row
 * back to decide which activity to start. Load-more paging is switched off in initViews, so
 * results arrive as one page per query.
 */
package com.dw.jm.caijing.search;

import android.content.Intent;

import com.z.api.net.HttpPostTask;
import com.z.api.net.JsonResultCallback;
import com.app.api.resources.ApiPaths;
import com.app.api.resources.JsonParams;
import com.dw.jm.caijing.play.course.CourseInfoActivity;
import com.dw.jm.caijing.play.video.VideoPlayActivity;
import com.dw.jm.caijing.report.ReportInfoActivity;
import com.dw.jm.caijing.tearcher.TeacherInfoActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexSearchActivity extends SearchActivity {

    /**
     * Dispatches on the row's type field. Teacher rows pass id as a string under userid, and the
     * other types pass it as an int under id. An unknown type opens nothing, and a missing or
     * non-numeric field throws inside the try and is only printed.
     */
    @Override
    public void openResult(SearchResult r) {
        JSONObject jo = (JSONObject) r.extra;
        try {
            if ("course".equals(jo.getString("type"))) {
                Intent intent = new Intent(this, CourseInfoActivity.class);
                intent.putExtra("id", jo.getInt("id"));
                startActivity(intent);
            } else if ("report".equals(jo.getString("type"))) {
                Intent intent = new Intent(this, ReportInfoActivity.class);
                intent.putExtra("id", jo.getInt("id"));
                startActivity(intent);
            } else if ("video".equals(jo.getString("type"))) {
                Intent intent = new Intent(this, VideoPlayActivity.class);
                intent.putExtra("id", jo.getInt("id"));
                startActivity(intent);
            } else if ("teacher".equals(jo.getString("type"))) {
                Intent intent = new Intent(this, TeacherInfoActivity.class);
                intent.putExtra("userid", jo.getString("id"));
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void search(String key, final int count) {
        JsonParams params = new JsonParams();
        params.put("key", key);
        params.put("count", count);
        HttpPostTask task = new HttpPostTask(ApiPaths.getUrl("indexSearch"));
        task.send(params);
        task.setCallback(new JsonResultCallback() {
            @Override
            public void onJsonResult(JSONObject jo, boolean success) throws JSONException {
                // Each row becomes title=name and subtitle=type_str with no image, so the adapter
                // shows it in the text-and-subtitle layout. On failure the empty list still goes
                // to showResults, which stops refreshing; with count 0 the shown list is also
                // cleared.
                List<SearchResult> list = new ArrayList<>();
                if (success) {
                    JSONArray ja = jo.getJSONArray("list");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject row = ja.getJSONObject(i);
                        SearchResult sr = new SearchResult(row.getString("name"), row.getString("type_str"));
                        sr.setExtra(row);
                        list.add(sr);
                    }
                }
                showResults(list, count == 0);
            }
        });
        task.start();
    }

    @Override
    protected void initViews() {
        super.initViews();
        swipeRefresh.setLoadMoreEnabled(false);
    }
}
