package cn.sylato.player.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.player.fragment.LiveCloudListMvFragment;

/**
 * The AI search page of a camera's cloud recordings: the cloud list with its search bar (the list
 * knows it is here by "cloud_from"), for the device named by the "device_uid" extra.
 */
public class AiSearchPlayerActivity extends BaseSingleActivity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putString("device_uid", getIntent().getStringExtra("device_uid"));
            args.putString("cloud_from", "AiSearchPlayerActivity");
            LiveCloudListMvFragment fragment = new LiveCloudListMvFragment();
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }
}
