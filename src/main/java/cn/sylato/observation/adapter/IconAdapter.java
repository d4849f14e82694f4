/*
 * Lists icon items as 48 dp ImageViews. The row at selectedPosition shows its selected picture and
 * all other rows their plain picture. A tap moves the selection, redraws the rows and then passes
 * the position and item to the listener. setSellectPotisionAndFlash lets the owner move the
 * selection without calling the listener. selectedPosition starts at 0, so the first item shows as
 * selected until it is changed.
 */
package cn.sylato.observation.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import cn.sylato.observation.data.IconItem;

/**
 * The row of animal label types to pick from when a label is placed on the map: the chosen one
 * shows its selected picture.
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.IconHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position, IconItem iconItem);
    }

    private final Context context;
    private final List<IconItem> iconList;
    private final OnItemClickListener listener;
    private int selectedPosition;

    public IconAdapter(Context context, List<IconItem> iconList, OnItemClickListener listener) {
        this.context = context;
        this.iconList = iconList;
        this.listener = listener;
    }

    public void setSellectPotisionAndFlash(int position) {
        selectedPosition = position;
        // A full rebind is needed so the old row gets its plain picture back and the new row gets
        // its selected picture.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public IconHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // This converts 48 dp to pixels; for example, a density of 3.0 gives 144 px, truncated to
        // an int.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        return new IconHolder(imageView);
    }

    @Override
    public void onBindViewHolder(@NonNull IconHolder holder, int position) {
        IconItem item = iconList.get(position);
        holder.icon.setImageResource(position == selectedPosition ? item.getSelResId() : item.getResId());
        holder.icon.setOnClickListener(v -> {
            // The position is read at tap time, because the one from binding can be stale;
            // NO_POSITION, given while the row's place is not yet known, makes the tap do nothing.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            setSellectPotisionAndFlash(clicked);
            if (listener != null) {
                listener.onItemClick(clicked, iconList.get(clicked));
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return iconList == null ? 0 : iconList.size();
    }

    static class IconHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        IconHolder(ImageView icon) {
            super(icon);
            this.icon = icon;
        }
    }
}
