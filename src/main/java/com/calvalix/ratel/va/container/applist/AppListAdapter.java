/*
 * RecyclerView adapter that turns a list of AppInfo into grid rows, each inflated from
 * app_list_item and showing one app's icon and label. The caller hands in the whole list through
 * setApps. The item count is always the size of the last list given, and rows are bound by
 * position from that same list.
 */
package com.calvalix.ratel.va.container.applist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvalix.ratel.va.container.model.AppInfo;

import io.virtualapp.R;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    private List<AppInfo> apps = new ArrayList<>();

    public AppListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the caller's list itself, not a copy. notifyDataSetChanged rebinds every visible row
     * with no diffing, so changes made to that list later show only after another notify. A null
     * list makes getItemCount throw.
     */
    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.app_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.icon.setImageDrawable(app.icon);
        holder.label.setText(app.label);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Finds the icon and label views once per inflated row, so binding a row again does not search
     * the view tree.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.app_icon);
            label = itemView.findViewById(R.id.app_label);
        }
    }
}
