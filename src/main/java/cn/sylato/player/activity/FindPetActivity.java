package cn.sylato.player.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.alibaba.android.arouter.facade.annotation.Route;

import cn.sylato.base.BaseSingleActivity;
import cn.sylato.player.R;
import cn.sylato.player.fragment.FindPetAMapFragment;
import cn.sylato.player.viewmodel.FindPetViewModel;

/**
 * The find-pet page of a pet tracker (extra device_uid): the map with the pet's last GPS fix and
 * the phone's place, the pet's address and its distance from the phone.
 */
@Route(path = "/player/pet/find_pet")
public class FindPetActivity extends BaseSingleActivity {
    private FindPetViewModel viewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_pet);
        viewModel = new ViewModelProvider(this).get(FindPetViewModel.class);
        viewModel.registerRxBus();
        viewModel.start(getIntent().getStringExtra("device_uid"));
        TextView address = findViewById(R.id.pet_location_address);
        TextView distance = findViewById(R.id.pet_location_distance);
        viewModel.petLocationAddress.observe(this, address::setText);
        viewModel.petLocationDistance.observe(this, distance::setText);
        findViewById(R.id.back).setOnClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new FindPetAMapFragment()).commit();
        }
    }
}
