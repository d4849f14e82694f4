/*
 * Shows one image as a two-page swipe view of its upper and lower halves, each page a zoomable
 * photo view. setBitmap keeps the source, cuts it into halves and refreshes the pages.
 * onBindViewHolder puts the half for its position into the view and posts a bus event on a single
 * tap.
 */
package cn.sylato.player.adapter;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.sylato.mv.data.busevent.PlayerEventGLViewActionUp;
import cn.sylato.mvvm.bus.RxBus;

import com.blankj.utilcode.util.LogUtils;
import com.github.chrisbanes.photoview.PhotoView;

 public class DualPhotoPagerAdapter extends RecyclerView.Adapter<DualPhotoPagerAdapter.PhotoViewHolder> {
     private final String TAG = this.getClass().getSimpleName() + "@" + Integer.toHexString(this.hashCode());
     private final ViewPager2 viewPager;
     /**
      * Fixed at two slots, so the item count is always 2; before setBitmap both are null and the
      * pages bind with no image.
      */
     private Bitmap[] bitmaps = new Bitmap[2];
     private Bitmap dualBitmap;

     public DualPhotoPagerAdapter(ViewPager2 viewPager){
         this.viewPager = viewPager;
     }

    @Override
    public int getItemCount() {
        return bitmaps.length;
    }

    public boolean isDualBitmap() {
        // False until a non-null bitmap has been set, and false for square or wide sources.
        return (dualBitmap != null && dualBitmap.getHeight() > dualBitmap.getWidth());
    }

    public void setBitmap(Bitmap dualBitmap) {
        // A null source leaves the earlier halves and state untouched.
        if (dualBitmap == null) return;
        this.dualBitmap = dualBitmap;
        int width = dualBitmap.getWidth();
        // Integer halving: a 1920x2161 source gives two 1920x1080 halves, and the last row is left
        // out.
        int height = dualBitmap.getHeight() / 2;

        // 上半部分
        Bitmap bitmap1 = Bitmap.createBitmap(dualBitmap, 0, 0, width, height);
        // 下半部分
        Bitmap bitmap2 = Bitmap.createBitmap(dualBitmap, 0, height, width, height);

        bitmaps[0] = bitmap1;
        bitmaps[1] = bitmap2;
        notifyDataSetChanged();
    }

    @SuppressLint({"NewApi"})
    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Sized to fill the page, as ViewPager2 requires its pages to match the parent.
        PhotoView photoView = new PhotoView(parent.getContext());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        photoView.setLayoutParams(lp);
        return new PhotoViewHolder(photoView);
    }



    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.photoView.setZoomable(true);
        holder.photoView.setImageBitmap(bitmaps[position]);
        // The listener is set on each bind, so a recycled view always posts for its current page.
        holder.photoView.setOnPhotoTapListener((view, x, y) -> {
            LogUtils.dTag(TAG, "PhotoView 单击事件");
            // The tap is forwarded as a bus event so other screens can react without a reference
            // to this adapter.
            RxBus.getDefault().post(new PlayerEventGLViewActionUp());
        });
    }

     public static class PhotoViewHolder extends RecyclerView.ViewHolder {
         public PhotoView photoView;

         public PhotoViewHolder(@NonNull View itemView) {
             super(itemView);
             photoView = (PhotoView) itemView;
         }
     }
}
