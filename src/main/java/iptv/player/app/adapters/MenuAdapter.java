/*
 * Shows menu entries in a RecyclerView, one row per MenuItemModel with its icon and title, and
 * turns a click on a row into an OnMenuItemClickListener call with that entry's id. The
 * constructor's list is kept by reference and read on every bind and count.
 */
package iptv.player.app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.xtreamplay.legend.R;
import com.zenvizo.xtreamproiptv.models.MenuItemModel;

import iptv.player.app.interfaces.callbacks.OnMenuItemClickListener;

import java.util.List;

/** A row per menu entry, icon and title; a click hands the entry's id to the listener. */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    private final Context context;
    private final List<MenuItemModel> items;
    private final OnMenuItemClickListener listener;

    public MenuAdapter(Context context, List<MenuItemModel> items, OnMenuItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MenuItemModel item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());
        // The listener is set again on every bind, so a recycled row reports the id of the entry
        // it now shows.
        holder.itemView.setOnClickListener(view -> listener.onMenuItemClick(item.getId()));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Finds the icon and title views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_menu_icon);
            title = itemView.findViewById(R.id.tv_menu_title);
        }
    }
}
