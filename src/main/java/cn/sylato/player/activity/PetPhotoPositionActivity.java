package cn.sylato.player.activity;

import android.os.Bundle;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.player.R;

/**
 * The pet tracker's photo-position page, opened from the fence page with the tracker's uid and
 * modes. Its map and list (PetPhotoAMapFragment, PetPhotoPositionViewModel) are not in the build
 * yet; the page shows its frame only.
 */
public class PetPhotoPositionActivity extends BaseSingleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_photo_position);
    }
}
