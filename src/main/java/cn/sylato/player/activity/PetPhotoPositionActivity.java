package cn.sylato.player.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.player.R;
import cn.sylato.player.fragment.PetPhotoAMapFragment;
import cn.sylato.player.viewmodel.PetPhotoPositionViewModel;

/**
 * The pet tracker's photo-position page, opened from the fence page with the tracker's uid: the
 * map with a marker at each place a cloud picture was taken; tapping one shows where.
 */
public class PetPhotoPositionActivity extends BaseSingleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_photo_position);
        PetPhotoPositionViewModel viewModel = new ViewModelProvider(this).get(PetPhotoPositionViewModel.class);
        TextView info = findViewById(R.id.tv_photo_position);
        viewModel.photoCount.observe(this, count -> info.setText(getString(R.string.pet_photo_positions_count, count)));
        viewModel.selectPosition.observe(this,
                at -> info.setText(getString(R.string.pet_photo_position_picked, at[0], at[1])));
        viewModel.load(getIntent().getStringExtra("uid"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_photo_map, new PetPhotoAMapFragment()).commit();
        }
    }
}
