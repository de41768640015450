/*
 * Base RecyclerView adapter whose view types are layout resource ids. At construction it scans the
 * adapter's class chain for inner ItemViewHolder classes and maps each injected layout id to one
 * of them. Later it builds holders by reflection around the inflated layout. Items live in one
 * untyped list that addItem and the bulk methods fill, optionally merging items with equal keys,
 * and subclasses render them in bindItem. List changes do not notify the RecyclerView, so callers
 * follow them with refresh, refreshPosition or updateRange.
 */
package com.app.api;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.z.api.view.v7recyclerview.OnItemClickListener;
import com.z.api.view.v7recyclerview.OnItemLongClickListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter {
    protected Context context;
    protected OnItemClickListener itemClickListener = null;
    protected OnItemLongClickListener itemLongClickListener = null;
    protected ArrayList items = new ArrayList();
    /**
     * Maps a layout id to a holder class and the class that declares it. The declaring class is
     * needed because an inner holder's constructor takes its enclosing instance first.
     */
    private HashMap<Integer, HolderInfo> holderInfos = new HashMap<>();
    private boolean replaceDuplicates = false;
    private UpdateHandler handler = new UpdateHandler();

    private class HolderInfo {
        Class<?> ownerClass, holderClass;

        HolderInfo(Class<?> ownerClass, Class<?> holderClass) {
            this.ownerClass = ownerClass;
            this.holderClass = holderClass;
        }
    }

    protected abstract void bindItem(RecyclerView.ViewHolder holder, int pos);

    /**
     * Must return a layout id registered by some holder, since the view type is both the
     * holderInfos key and the layout that gets inflated.
     */
    protected abstract int resolveViewType(int pos);

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        registerHolders();
    }

    /**
     * Scans for the first item whose key is equal. A match counts as handled even when
     * shouldReplace refuses, and then the new item is dropped; if it accepts, the new item takes
     * the old item's slot.
     */
    private boolean replaceExisting(Object item) {
        boolean replaced = false;
        for (int i = 0; i < items.size(); i++) {
            if (!getItemKey(item).equals(getItemKey(items.get(i))))
                continue;
            replaced = true;
            if (shouldReplace(items.get(i), item)) {
                items.remove(i);
                items.add(i, item);
            }
            break;
        }
        return replaced;
    }

    /**
     * Register view holders declared as inner classes, keyed by their injected layout ids
     */
    private void registerHolders() {
        // Walks from the concrete class up through its superclasses. put overwrites, so when two
        // levels declare the same layout id, the superclass holder, visited later, wins.
        Class<?> cur = getClass();
        while (cur != null) {
            Class<?>[] classes = cur.getDeclaredClasses();
            for (Class<?> inner : classes) {
                if (ItemViewHolder.class.isAssignableFrom(inner)) {
                    int[] ids = InjectHelper.getInjectLayoutIds(inner);
                    if (ids != null) {
                        for (int id : ids) {
                            holderInfos.put(id, new HolderInfo(cur, inner));
                        }
                    }
                }
            }
            cur = cur.getSuperclass();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int pos) {
        return resolveViewType(pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        try {
            final HolderInfo holderInfo = holderInfos.get(viewType);
            // Passes the owner class and this adapter ahead of the inflated view, matching the
            // constructor shape of a non-static inner class.
            Constructor<?> constructor = holderInfo.holderClass.getDeclaredConstructor(holderInfo.ownerClass, View.class);
            constructor.setAccessible(true);
            return (RecyclerView.ViewHolder) constructor.newInstance(this, inflateView(viewType));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected String getItemKey(Object item) {
        return "";
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        // The listeners report the position given to this bind, not the holder's current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null)
                    itemClickListener.onItemClick(holder, v, pos);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemLongClickListener != null)
                    itemLongClickListener.onItemLongClick(holder, v, pos);
                // Consumes every long press, even with no listener set, so no click follows it.
                return true;
            }
        });
        bindItem(holder, pos);
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * Appends at the current end, so input order is kept. With replaceDuplicates on, keyed matches
     * merge instead, and the list can end up shorter than the input.
     */
    public void replaceItems(List items) {
        clearItems();
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), this.items.size());
        }
    }

    public void replaceItemsFromJson(JSONArray array) {
        clearItems();
        // Elements that throw are printed and skipped.
        for (int i = 0; i < array.length(); i++) {
            try {
                addItem(array.get(i), this.items.size());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    protected void setReplaceDuplicates(boolean replaceDuplicates) {
        this.replaceDuplicates = replaceDuplicates;
    }

    /**
     * Without replaceDuplicates the item is always inserted at index. With it, an item whose key
     * matches an existing one is never inserted, and false is returned.
     */
    public boolean addItem(Object item, int index) {
        boolean added = false;
        if (!replaceDuplicates || !replaceExisting(item)) {
            items.add(index, item);
            added = true;
        }
        return added;
    }

    /**
     * Hook for replaceExisting; returning false keeps the old item and discards the new one.
     */
    protected boolean shouldReplace(Object oldItem, Object newItem) {
        return true;
    }

    @Override
    public long getItemId(int pos) {
        // Positions double as ids, so an item's id changes when it moves.
        return pos;
    }

    public ArrayList<Object> getItems() {
        return items;
    }

    public Object getItem(int pos) {
        return items.get(pos);
    }

    /**
     * Clears first, then inserts each item at the front, so the input ends up reversed: [a, b, c]
     * becomes [c, b, a].
     */
    public void prependItems(List items) {
        clearItems();
        for (int i = 0; i < items.size(); i++) {
            addItem(items.get(i), 0);
        }
    }

    public void prependItemsFromJson(JSONArray array) {
        clearItems();
        for (int i = 0; i < array.length(); i++) {
            try {
                addItem(array.get(i), 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void clearItems() {
        items.clear();
    }

    public Object removeItem(int pos) {
        return items.remove(pos);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void refreshPosition(int position) {
        notifyItemChanged(position);
    }

    public void updateRange(int start, int count) {
        notifyItemRangeChanged(start, count);
    }

    /**
     * Inflates with no parent, so layout parameters on the XML root are not applied against the
     * RecyclerView.
     */
    protected View inflateView(int res) {
        return LayoutInflater.from(context).inflate(res, null);
    }
}
