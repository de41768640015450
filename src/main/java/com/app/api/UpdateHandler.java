/*
 * Applies UI updates on its looper's thread, choosing the work by msg.what. Code 2 updates a list
 * or recycler adapter from an UpdatePayload, and 1 shows a top toast with msg.obj's text. Code 3
 * stops and 5 shows a SwipeRefreshMessage's refreshing indicator, and 4 sets a View's visibility
 * from arg1. postUpdate and postUpdateWithData both send code 2 with arg1 0, so through them the
 * data replaces the adapter contents. Prepending needs a code-2 message with arg1 set to 1.
 */
package com.app.api;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.z.api.view.v4swiperefresh.SwipeRefreshMessage;
import com.app.api.toast.TopToast;

/**
 * 按消息类型更新列表、提示与视图
 **/
public class UpdateHandler extends Handler {
    /**
     * Pairs the adapter to update with optional new data. Being a non-static inner class, each
     * instance also holds a reference to this handler.
     */
    private class UpdatePayload {
        Object target;
        Object data;
    }

    public void postUpdate(Object target) {
        UpdatePayload payload = new UpdatePayload();
        payload.target = target;
        // With null data the handler skips the data branch and only notifies or refreshes the
        // adapter as it is.
        payload.data = null;

        // Code 2 selects the adapter branch, and arg1 0 picks replace over prepend.
        obtainMessage(2, 0, 0, payload).sendToTarget();
    }

    public void postUpdateWithData(Object target, Object data) {
        UpdatePayload payload = new UpdatePayload();
        payload.target = target;
        payload.data = data;

        obtainMessage(2, 0, 0, payload).sendToTarget();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {

            case 2:
                //刷新来自于资源,通过PostUpdate 来驱动的
                if (msg.obj != null && msg.obj instanceof UpdatePayload) {
                    UpdatePayload payload = (UpdatePayload) msg.obj;
                    if (payload.target != null) {
                        if (payload.target instanceof BaseListAdapter) {
                            // Data is tried as ArrayList, then List, then JSONArray. Any other
                            // type changes nothing, but notifyDataSetChanged still runs
                            // afterwards.
                            if (payload.data != null) {
                                if (payload.data instanceof ArrayList) {
                                    if (msg.arg1 == 1) {
                                        ((BaseListAdapter)payload.target).prependAll((ArrayList)payload.data); //add in top
                                    } else {
                                        ((BaseListAdapter)payload.target).replaceAll((ArrayList) payload.data);
                                    }
                                } else if (payload.data instanceof List) {
                                    if (msg.arg1 == 1) {
                                        ((BaseListAdapter)payload.target).prependAll((List)payload.data); //add in top
                                    } else {
                                        ((BaseListAdapter)payload.target).replaceAll((List) payload.data);
                                    }
                                } else if (payload.data instanceof JSONArray) {
                                    if (msg.arg1 == 1) {
                                        ((BaseListAdapter)payload.target).prependAllFromJson((JSONArray)payload.data); //add in top
                                    } else {
                                        ((BaseListAdapter)payload.target).replaceAllFromJson((JSONArray)payload.data);
                                    }
                                }
                            }

                            ((BaseListAdapter)payload.target).notifyDataSetChanged();
                        } else if (payload.target instanceof BaseRecyclerAdapter) {
                            if (payload.data != null) {
                                // Same order as for list adapters, plus two recycler-only cases, a
                                // single Integer position and an int[] range.
                                if (payload.data instanceof ArrayList) {
                                    if (msg.arg1 == 1) {
                                        ((BaseRecyclerAdapter)payload.target).prependItems((ArrayList)payload.data); //add in top
                                    } else {
                                        ((BaseRecyclerAdapter)payload.target).replaceItems((ArrayList) payload.data);
                                    }
                                } else if (payload.data instanceof List) {
                                    if (msg.arg1 == 1) {
                                        ((BaseRecyclerAdapter)payload.target).prependItems((List) payload.data); //add in top
                                    } else {
                                        ((BaseRecyclerAdapter)payload.target).replaceItems((List) payload.data);
                                    }
                                } else if (payload.data instanceof JSONArray) {
                                    if (msg.arg1 == 1) {
                                        ((BaseRecyclerAdapter)payload.target).prependItemsFromJson((JSONArray)payload.data); //add in top
                                    } else {
                                        ((BaseRecyclerAdapter)payload.target).replaceItemsFromJson((JSONArray)payload.data);
                                    }
                                } else if (payload.data instanceof Integer) {
                                    ((BaseRecyclerAdapter)payload.target).refreshPosition(((Integer) payload.data).intValue());
                                    // Breaking out of the switch skips the full refresh() below,
                                    // so only that one position is redrawn.
                                    break;
                                } else if (payload.data instanceof int[]) {
                                    int[] range = (int[]) payload.data;
                                    // {start, count}: shorter arrays are ignored, and only indices
                                    // 0 and 1 are passed to updateRange.
                                    if(range.length>1)
                                     ((BaseRecyclerAdapter)payload.target).updateRange(range[0],range[1]);
                                    // Also leaves the switch, so a range update never triggers the
                                    // full refresh(), even when the array is too short to be used.
                                    break;
                                }
                            }
                            ((BaseRecyclerAdapter)payload.target).refresh();
                        }
                    }
                }
                break;
            case 1:
                // Unlike the other cases, msg.obj is not checked here, so it must be set. arg1 is
                // passed straight to TopToast.makeTopToast.
                android.widget.Toast toast = TopToast.makeTopToast(BaseApplication.getCurrentContext(),msg.obj.toString(), msg.arg1);
                toast.show();
                break;
            case 3:
                if(msg.obj!=null&&msg.obj instanceof SwipeRefreshMessage){
                    SwipeRefreshMessage messager=((SwipeRefreshMessage)msg.obj);
                    // Code 3 turns the refreshing indicator off and code 5 turns it on. Objects of
                    // any other type are ignored.
                    messager.setRefreshing(false);
                }
                break;
            case 5:
                if(msg.obj!=null&&msg.obj instanceof SwipeRefreshMessage){
                    SwipeRefreshMessage messager=((SwipeRefreshMessage)msg.obj);
                    messager.showRefreshing();
                }
                break;
            case 4:
                if (msg.obj != null && msg.obj instanceof View) {
                    View view = (View) msg.obj;
                    // arg1 should hold View.VISIBLE, INVISIBLE or GONE.
                    view.setVisibility(msg.arg1);
                }
                break;
            default:
                break;
        }
    }
}
