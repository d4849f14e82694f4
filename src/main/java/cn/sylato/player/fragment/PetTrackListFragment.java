package cn.sylato.player.fragment;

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

/**
 * The panel the pet guard map opens over the live page (argument device_uid) for the pet's walks.
 * The cloud has no call that lists a pet's walks, so the panel says none are recorded; its close
 * button takes it off the live page.
 */
public class PetTrackListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout panel = new LinearLayout(inflater.getContext());
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        panel.setBackgroundColor(0xFFFFFFFF);
        TextView empty = new TextView(inflater.getContext());
        empty.setText(R.string.player_pet_tracks_none);
        panel.addView(empty);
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
