package cn.sylato.player.activity;

import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.player.R;
import cn.sylato.player.fragment.PetTrackPlaybackAMapFragment;
import cn.sylato.player.fragment.PetTrackPlaybackMapFragment;
import cn.sylato.player.viewmodel.PetTrackPlaybackViewModel;

/**
 * The page that replays a pet's walk on the map (extras device_uid and track_id; without a track
 * id the latest walk): the whole walk, the pictures taken on it, and the part played so far as the
 * bar moves. The card-recording player hides its map button when it is hosted here.
 */
public class PetTrackPlaybackActivity extends BaseSingleActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_track_playback);
        PetTrackPlaybackViewModel viewModel = new ViewModelProvider(this).get(PetTrackPlaybackViewModel.class);
        TextView info = findViewById(R.id.tv_track_info);
        SeekBar bar = findViewById(R.id.sb_track_play);
        viewModel.loaded.observe(this, ok -> {
            if (!ok) {
                info.setText(R.string.player_pet_tracks_none);
                return;
            }
            int photos = viewModel.getTrackPoints() == null ? 0 : viewModel.getTrackPoints().items.size();
            info.setText(getString(R.string.pet_track_walk_info, viewModel.getTrackDetail().track_id,
                    viewModel.getTrackDetail().points.size(), photos));
            bar.setMax((int) (viewModel.getTrackDetail().end_at - viewModel.getTrackDetail().start_at));
            // the map reads the walk when it is made, so it comes once the walk is here
            if (getSupportFragmentManager().findFragmentById(R.id.fl_track_map) == null) {
                Fragment map = UbiaAppUtils.isSupportGoogle(getApplication()) ? new PetTrackPlaybackMapFragment() : new PetTrackPlaybackAMapFragment();
                getSupportFragmentManager().beginTransaction().add(R.id.fl_track_map, map).commit();
            }
        });
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                viewModel.playTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        viewModel.load(getIntent().getStringExtra("device_uid"), getIntent().getStringExtra("track_id"));
    }
}
