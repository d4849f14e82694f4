/*
 * Binds one group's local media files as grid cells. Each cell shows a time label, a Glide-loaded
 * cover, a play icon for non-jpg files and a corner badge chosen from the file name. Tapping the
 * cover opens the MP4 playback page in album mode. It first looks for a file in the app's download
 * DCIM cache whose name is the tapped name with any "_track<digits>" part removed, and otherwise
 * plays the tapped file's own path.
 */
package cn.sylato.player.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.sylato.UbiaApplication;
import cn.sylato.player.R;
import cn.sylato.player.bean.LocalFileSingle;
import cn.sylato.player.util.PlayerUtils;
import cn.sylato.util.FileUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.viewholder.QuickViewHolder;

import java.io.File;

public class GroupChildAdapter extends BaseQuickAdapter<LocalFileSingle, QuickViewHolder> {
    private final String TAG = getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    @Override
    public void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable LocalFileSingle localFileSingle) {
        // Appending "" turns the value into a String whatever type getTimeDesc returns; a null
        // would show as "null".
        holder.setText(R.id.tv_title, localFileSingle.getTimeDesc()+"");

        ImageView iv = holder.findView(R.id.image_view);
        ImageView iv_corner_file_type = holder.findView(R.id.iv_corner_file_type);

        long t0 = System.currentTimeMillis();
        // Glide reads frame() in microseconds, so 1000000 picks the video frame at one second.
        // RESOURCE caching stores the decoded thumbnail so later binds skip decoding the video
        // again.
        Glide.with(holder.itemView.getContext())
                .load(localFileSingle.getFullPath())
                .frame(1000000)
                .error(R.drawable.camera_thumbnail)
                .placeholder(R.drawable.camera_thumbnail)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(iv);
        // into() loads asynchronously, so this time covers only queuing the request, not the
        // actual decode.
        LogUtils.dTag(TAG, "加载封面 costTime=" + (System.currentTimeMillis() - t0));

        // The check is a case-sensitive suffix match: "a.jpg" hides the play icon, while "a.JPG"
        // or "a.mp4" show it.
        if (localFileSingle.getFullPath().endsWith("jpg")){
            // 图片文件隐藏播放按钮
            View playIcon = holder.findView(R.id.play_icon);
            playIcon.setVisibility(View.GONE);
        } else {
            // 视频文件显示播放按钮
            View playIcon = holder.findView(R.id.play_icon);
            playIcon.setVisibility(View.VISIBLE);
        }

        // The badge is set as the background, so whatever src the layout gives this view stays
        // drawn above it.
        iv_corner_file_type.setBackgroundResource(PlayerUtils.getLocalSingleCornerFileTypeRes(localFileSingle.getFileName()));

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: "clip_track2.mp4" becomes "clip.mp4"; every match is removed, not just
                // the last one.
                String realFileName = localFileSingle.getFileName().replaceAll("_track\\d+", "");
                File file = new File(FileUtils.getCacheDownloadDCIMDir(UbiaApplication.context), realFileName);
                LogUtils.dTag(TAG, "想要播放 "+localFileSingle.getFullPath());
                // Both branches open the same route in album mode and differ only in the path
                // passed.
                if (file.exists()){
                    LogUtils.dTag(TAG, "1.沙盒中有原始文件则播原始文件多画面");
                    ARouter.getInstance().build("/player/playback/activity/mp4")
                            .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "album")
                            .withString("path", file.getAbsolutePath()).navigation();
                }else {
                    LogUtils.dTag(TAG, "2.沙盒中没有原始文件则播 点击的这个系统相册中的单画面");
                    ARouter.getInstance().build("/player/playback/activity/mp4")
                            .withString("KEY_PLAYBACK_MP4_PAGE_TYPE", "album")
                            .withString("path", localFileSingle.getFullPath()).navigation();
                }
            }
        });
    }

    @NonNull
    @Override
    public QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup viewGroup, int i) {
        return new QuickViewHolder(R.layout.player_item_playback_locality_child, viewGroup);
    }
}
