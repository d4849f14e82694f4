/*
 * Shows a list of skill rows in a RecyclerView and reports taps to an OnSkillClickListener with
 * the tapped item's skill type and position. Each bind copies the icon and name from the SkillItem
 * and either starts an endless rotation on the indicator or clears and hides it, depending on
 * item.isAnim(). The row's selected look comes from item.isSelected(), not from the position
 * recorded on tap, so the caller must update the items. stopRotationAnimation lets the caller halt
 * the indicators on rows that are currently on screen.
 */
package cn.sylato.player.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.bean.SkillItem;
import cn.sylato.player.R;
import cn.sylato.player.fragment.PetSkillFragment;

import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter<SkillAdapter.ViewHolder> {
    private final PetSkillFragment fragment;
    private List<SkillItem> list;
    private OnSkillClickListener listener;

    public interface OnSkillClickListener {
        void onSkillClick(int skillId, int position);
    }

    /**
     * Starts at -1 for "nothing tapped yet" and is set on each tap, but binding never reads it.
     */
    private int mSelectedItemPosition = -1;

    public SkillAdapter(PetSkillFragment fragment, List<SkillItem> list, OnSkillClickListener listener) {
        this.fragment = fragment;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.player_item_pet_skill, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        SkillItem item = list.get(position);
        if (item == null)
            return;
        // With no fragment the bind returns early, so a recycled holder keeps whatever the
        // previous item put in it.
        if (fragment == null) return;
        holder.ivIcon.setImageResource(item.getIconResId());
        holder.tvName.setText(item.getName());

        if (item.isAnim()) {
            holder.ivAnim.setVisibility(View.VISIBLE);
            // 开始动画
            startRotationAnimation(holder.ivAnim);
        } else {
            // Holders are reused, so a holder that last showed an animated item would keep
            // spinning unless its animation is cleared here.
            holder.ivAnim.clearAnimation();
            holder.ivAnim.setVisibility(View.GONE);
        }

        // 点击监听
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time because rows can move after binding; NO_POSITION
            // means the holder is being removed, so the tap is ignored.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            mSelectedItemPosition = pos;
            // Every row is rebound after a tap, which re-reads isSelected() and isAnim() from the
            // items.
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSkillClick(item.getSkillType(), mSelectedItemPosition);
            }
        });
        holder.itemView.setSelected(item.isSelected());
    }

    private void startRotationAnimation(ImageView ivAnim) {
        // Pivot values of 0.5 relative to the view itself make it rotate about its own centre.
        Animation rotateAnim = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnim.setDuration(2000); // 2秒转一圈
        rotateAnim.setRepeatCount(Animation.INFINITE); // 无限循环
        rotateAnim.setInterpolator(new LinearInterpolator()); // 匀速旋转

        ivAnim.startAnimation(rotateAnim);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon, ivAnim;
        TextView tvName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivIcon);
            ivAnim = itemView.findViewById(R.id.ivAnim);
            tvName = itemView.findViewById(R.id.tvName);
        }
    }

    // 外部停止动画时调用
    public void stopRotationAnimation(RecyclerView recyclerView) {
        // Only rows attached to the RecyclerView return a holder. A row rebound later restarts its
        // animation if its item still reports isAnim().
        for (int i = 0; i < list.size(); i++) {
            SkillAdapter.ViewHolder holder = (SkillAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                holder.ivAnim.clearAnimation();
                holder.ivAnim.setVisibility(View.GONE);
            }
        }
    }
}
