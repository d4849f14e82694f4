/*
 * Opened with a device uid plus two page flags. initData copies the extras into the view model,
 * looks the device up and fills the name, map options and map type. initViewObservable connects
 * the view model's events to the screen: a name input dialog, the photo picker, the avatar image
 * and navigation to the find-pet page. The picked photo comes back through onActivityResult and is
 * handed to the view model for upload.
 */
package cn.sylato.device.pet;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.manager.DeviceManagerment;
import com.cysatec.widget.DialogUtil;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.settings.BR;
import cn.sylato.settings.R;
import cn.sylato.settings.databinding.ActivityPetInfoSettingBinding;

/**
 * A pet tracker's settings, opened from its guard and low-power map pages: the pet's name and
 * photo (both kept by the cloud), finding the pet, and the type of the pet maps.
 */
@Route(path = "/settings/pet/info_setting")
public class PetInfoSettingActivity extends BaseCommActivity<ActivityPetInfoSettingBinding, PetInfoSettingViewModel> {
    /**
     * Request code matched in onActivityResult.
     */
    private static final int PICK_PHOTO = 1;

    private EditText nameInput;
    private Dialog nameDialog;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_pet_info_setting;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    @Override
    public void initData() {
        super.initData();
        binding.detailTitle.title.setText(getString(R.string.setting_pet_info));
        viewModel.uid = getIntent().getStringExtra("device_uid");
        viewModel.isLowPower = getIntent().getBooleanExtra("is_low_power", false);
        viewModel.isJumpFromLowPowerPage = getIntent().getBooleanExtra("pet_jump_setting_page_is_from_low_power_page", false);
        viewModel.device = DeviceManagerment.getDevice(viewModel.uid);
        // Without a device the rest of setup is skipped, leaving avatarKey, the nickname and the
        // map type unset.
        if (viewModel.device == null) {
            return;
        }
        viewModel.advancedSettings = viewModel.device.advancedSettings;
        viewModel.avatarKey = "pet_avatar_" + viewModel.uid;
        viewModel.petNickName.set(viewModel.device.deviceInfo.nickName);
        viewModel.isSupportGoogleMap = UbiaAppUtils.isSupportGoogle(this);
        (viewModel.isSupportGoogleMap ? viewModel.mapTerranVisibility : viewModel.mapNightVisibility).set(View.VISIBLE);
        // The stored MAP_TYPE, defaulting to 1 when none is saved.
        viewModel.setMapType(viewModel.getHelper().getIntConfig("MAP_TYPE", 1));
    }

    @Override
    public void initViewObservable() {
        viewModel.uc.showInputDialogEvent.observe(this, unused -> nameDialog = DialogUtil.getInstance().showInputDialog(this,
                getString(R.string.setting_pet_name), getString(R.string.add_input_name), viewModel.petNickName.get(),
                editView -> nameInput = editView, v -> {
                    String name = nameInput.getText().toString().trim();
                    // An empty name shows a toast and leaves the dialog open.
                    if (name.isEmpty()) {
                        showToast(getString(R.string.add_input_name));
                        return;
                    }
                    viewModel.updateDeviceName(name);
                    nameDialog.dismiss();
                }));
        viewModel.uc.showBottomDialogEvent.observe(this, unused ->
                startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK_PHOTO));
        viewModel.uc.updateAvatarEvent.observe(this, unused -> binding.ivPetAvatar.setImageBitmap(viewModel.avatarBitmap));
        viewModel.uc.jumpToFindPetEvent.observe(this, unused ->
                ARouter.getInstance().build("/player/pet/find_pet").withString("device_uid", viewModel.uid).navigation(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no uri is ignored.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            viewModel.uploadPhoto(viewModel.createPhotoBitmap(this, data.getData()));
        }
    }
}
