package cn.sylato.player.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.alibaba.android.arouter.facade.annotation.Route;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.player.R;
import cn.sylato.player.fragment.PetLowPowerAMapFragment;
import cn.sylato.player.fragment.PetLowPowerMapFragment;

/**
 * A low-power pet tracker's page: the tracker's map (Google where Google services are on the
 * phone, AMap otherwise) with its last position, walk path and fence. The map fragment reads the
 * walk's track id and the fence state from here.
 */
@Route(path = "/player/petRecorder/lowPower")
public class PetRecorderLowPowerActivity extends BaseSingleActivity {
    public String walkingTrackId;
    public int eleFenceState;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity_pet_record_low_power);
        String uid = getIntent().getStringExtra("device_uid");
        int petMode = getIntent().getIntExtra("sit_walk_mode", 0);
        walkingTrackId = getIntent().getStringExtra("track_id_mode");
        eleFenceState = getIntent().getBooleanExtra("is_fence_open", false) ? 1 : 0;
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("uid", uid);
            args.putInt("sit_walk_mode", petMode);
            args.putString("track_id_mode", walkingTrackId);
            Fragment map = UbiaAppUtils.isSupportGoogle(getApplication()) ? new PetLowPowerMapFragment() : new PetLowPowerAMapFragment();
            map.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_low_power_map, map).commit();
        }
    }
}
