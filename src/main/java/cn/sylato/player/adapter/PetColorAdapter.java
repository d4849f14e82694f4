/*
 * Lists ambient LED colors as swatch rows, ticking the one whose type equals selectedColorType. A
 * tap reports the color type to the listener and then moves the tick through setSelectedColorType.
 * That method finds the old and new rows by scanning colorList for their types and refreshes only
 * those two. The list passed to the constructor is held by reference, not copied.
 */
package cn.sylato.player.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.player.R;
import cn.sylato.player.manager.PetLedMapper;

import com.sylato.util.bean.UBIA_IO_AmbientLedColorTypeListInfo;

import java.util.List;
import java.util.Map;

public class PetColorAdapter extends RecyclerView.Adapter<PetColorAdapter.ColorViewHolder> {
    /** 环境灯颜色映射表：颜色类型 -> 色块图片资源 */
    private final Map<Integer, Integer> drawableMap = PetLedMapper.AMBIENT_COLOR_DRAWABLE_MAP;
    private List<UBIA_IO_AmbientLedColorTypeListInfo> colorList;
    /**
     * Holds a color type value, not a list position.
     */
    private int selectedColorType;
    private OnColorSelectedListener listener;
    private Context context;

    public interface OnColorSelectedListener {
        void onColorSelected(int colorType);
    }

    public PetColorAdapter(Context context, List<UBIA_IO_AmbientLedColorTypeListInfo> colorList, 
                          int selectedColorType, OnColorSelectedListener listener) {
        this.context = context;
        this.colorList = colorList;
        this.selectedColorType = selectedColorType;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.player_pet_color_item, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        UBIA_IO_AmbientLedColorTypeListInfo colorInfo = colorList.get(position);
        int colorType = colorInfo.AmbientColorType;
        
        // 设置颜色图标
        Integer drawableRes = drawableMap.get(colorType);
        // A type with no entry in the map leaves the image view unchanged.
        if (drawableRes != null) {
            holder.swatchImage.setImageResource(drawableRes);
        }
        
        // 设置选中状态
        holder.checkImage.setVisibility(colorType == selectedColorType ? View.VISIBLE : View.GONE);
        
        // 设置点击事件, 调用可选择颜色回调即可
        holder.itemView.setOnClickListener(v -> {
            // Without a listener a tap does nothing; the tick does not move either.
            if (listener != null) {
                listener.onColorSelected(colorType);
                // 更新选中状态
                setSelectedColorType(colorType);
            }
        });
    }

    @Override
    public int getItemCount() {
        return colorList.size();
    }

    /**
     * 通过颜色类型查找其在列表中的位置
     * @param colorType 环境灯颜色类型
     * @return 该颜色在列表中的索引，如果找不到则返回 -1
     */
    private int findPositionByType(int colorType) {
        // A linear scan where the first match wins, so with duplicate types only the first row is
        // refreshed.
        for (int i = 0; i < colorList.size(); i++) {
            if (colorList.get(i).AmbientColorType == colorType) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 设置选中的颜色类型
     * @param colorType 环境灯颜色类型
     */
    public void setSelectedColorType(int colorType) {
        // Example: type 2 at position 1 is selected and the user taps type 5 at position 3; rows 1
        // and 3 are rebound, which hides the old tick and shows the new one. Choosing the already
        // selected type does nothing. If the old type is not in the list, only the new row is
        // refreshed.
        if (selectedColorType != colorType) {
            // 1. 记录旧的选中位置
            int oldPosition = findPositionByType(selectedColorType);

            // 2. 更新数据
            this.selectedColorType = colorType;

            // 3. 获取新的选中位置
            int newPosition = findPositionByType(selectedColorType);

            // 4. 只刷新旧和新的位置，性能高效
            if (oldPosition != -1) {
                notifyItemChanged(oldPosition);
            }
            if (newPosition != -1) {
                notifyItemChanged(newPosition);
            }
        }
    }

    public static class ColorViewHolder extends RecyclerView.ViewHolder {
        public ImageView swatchImage;
        public ImageView checkImage;

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            swatchImage = itemView.findViewById(R.id.iv_color_swatch);
            checkImage = itemView.findViewById(R.id.iv_check);
        }
    }
}
