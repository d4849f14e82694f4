package cn.sylato.player.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.sylato.player.R;
import cn.sylato.player.activity.LiveActivity;
import cn.sylato.player.activity.PetTrackPlaybackActivity;

/**
 * The panel the pet guard map opens over the live page (argument device_uid) for the pet's walks.
 * The cloud has no call that lists a pet's walks, only one that gives its latest walk: the panel
 * opens that walk's replay; its close button takes it off the live page.
 */
public class PetTrackListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(Color.WHITE);
        TextView latest = new TextView(inflater.getContext());
        latest.setText(R.string.pet_track_latest_walk);
        latest.setOnClickListener(v -> startActivity(new Intent(requireContext(), PetTrackPlaybackActivity.class)
                .putExtra("device_uid", requireArguments().getString("device_uid"))));
        panel.addView(latest);
        TextView close = new TextView(inflater.getContext());
        close.setText(R.string.comm_close);
        close.setOnClickListener(v -> {
            if (getActivity() instanceof LiveActivity) {
                ((LiveActivity) getActivity()).hidePetTrackListFragment();
            }
        });
        panel.addView(close);
        return panel;
    }
}
