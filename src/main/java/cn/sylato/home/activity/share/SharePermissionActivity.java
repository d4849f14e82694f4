/*
 * Lets the user pick the role (admin, family, visitor or custom) under which a device is shared
 * with another account, view and edit that role's permission list in a dialog, and send the share.
 * onCreate copies the intent extras into the ShareConfigViewModel and then builds the screen with
 * visitor (GUEST) preselected. Row taps update two separate view-model fields: roleType, the role
 * that will be shared, and checkRoleType, the role whose permissions are shown. getPermissions
 * answers through showSharePermissionData, which opens the dialog. shareToUser answers through
 * gotoOkShareData, which closes the share screens.
 */
package cn.sylato.home.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.RoleType;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.ShareConfigViewModel;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.PermissionListAdapter;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivitySharePermissionBinding;

public class SharePermissionActivity extends BaseCommActivity<ActivitySharePermissionBinding, ShareConfigViewModel> {

    /**
     * The instance's hex hash code is appended so that log lines from different instances of this
     * screen can be told apart.
     */
    private final String TAG = "SharePermissionAct@" + Integer.toHexString(this.hashCode());
    private PermissionListAdapter permissionListAdapter;

    /**
     * Selection marks, indexed by the SEL_INDEX constants. The array stays null until initView
     * builds it, and until then setSellecion does nothing.
     */
    private ImageView[] arrSelView;
    private int indexSel = 0;

    /**
     * Each constant is a position in arrSelView, so their values must follow the order in which
     * initView fills that array.
     */
    private final int SEL_INDEX_ADMIN = 0;
    private final int SEL_INDEX_FAMILY = 1;
    private final int SEL_INDEX_VISITOR = 2;
    private final int SEL_INDEX_CUSTOM = 3;

    @Override
    public void initViewObservable() {
        // A null list is ignored. A non-null list is handed to the adapter with the device uid,
        // and then a new dialog is built, so every emission opens another dialog.
        viewModel.showSharePermissionData.observe(this, list -> {
            if (list != null) {
                permissionListAdapter.setData(list, viewModel.uid);
                showSharePermissionDialog(SharePermissionActivity.this);
            }
        });

        // Any emission closes the share flow, whatever the Boolean value is.
        viewModel.gotoOkShareData.observe(this, aBoolean -> gotoMainSharePage());
    }

    // 暂时没有用
    private void gotoMainPage() {
        ActivityManager.getAppManager().finishActivity(ShareConfigActivity.class);
        ActivityManager.getAppManager().finishActivity(ShareMainActivity.class);
        ActivityManager.getAppManager().finishActivity(ShareQrCodeActivity.class);
        finish();
    }
    /**
     * Finishes the config, QR-code and friend screens by class, then this one. ShareMainActivity
     * is left open, so the user lands back on it.
     */
    private void gotoMainSharePage() {
        ActivityManager.getAppManager().finishActivity(ShareConfigActivity.class);
        ActivityManager.getAppManager().finishActivity(ShareQrCodeActivity.class);
        ActivityManager.getAppManager().finishActivity(ShareFriendActivity.class);
        finish();
    }

    /**
     * A missing string extra leaves its field null, and a missing is_friend becomes false. The key
     * names must match what the launching screen puts in.
     */
    private void initExral() {
        viewModel.uid = getIntent().getStringExtra("uid");
        viewModel.shareUuid = getIntent().getStringExtra("uuid");
        viewModel.account = getIntent().getStringExtra("share_accout");
        viewModel.isFriend = getIntent().getBooleanExtra("is_friend", false);
        viewModel.nikeName = getIntent().getStringExtra("share_nickname");
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_share_manager));

        LogUtils.iTag(TAG, "initView isFriend:" + viewModel.isFriend + ",account:" + viewModel.account + ",shareUuid=" + viewModel.shareUuid + ",uid=" + viewModel.uid + ",nikeName=" + viewModel.nikeName);

        // A null or empty nickname falls back to the app name.
        String name = TextUtils.isEmpty(viewModel.nikeName) ? getString(R.string.app_name) : viewModel.nikeName;
        binding.tvFriendName.setText(name);
        binding.tvFriendUuid.setText(viewModel.account);

        permissionListAdapter = new PermissionListAdapter(this);

        // The order here is admin, family, visitor, custom, which matches SEL_INDEX 0 to 3.
        arrSelView = new ImageView[]{binding.shareAdminPerBtn.ivPermissionSellect, binding.shareFamilyBtn.ivPermissionSellect,
                binding.shareVisitorBtn.ivPermissionSellect, binding.shareCustomBtn.ivPermissionSellect};

        // GUEST becomes both the role to share and the role whose permissions are shown.
        // setSellecion runs only after arrSelView is built, otherwise it would return early.
        RoleType role = RoleType.GUEST;
        viewModel.roleType = role;
        setSellecion(SEL_INDEX_VISITOR);
        viewModel.checkRoleType = role;

        binding.shareAdminPerBtn.tvPermissionName.setText(getString(R.string.setting_share_user_role_admin));
        binding.shareAdminPerBtn.tvPermissionDetail.setText(getString(R.string.main_share_admin_has_all));

        binding.shareFamilyBtn.tvPermissionName.setText(getString(R.string.setting_share_user_role_family));
        binding.shareFamilyBtn.tvPermissionDetail.setText(getString(R.string.main_share_family_members));

        binding.shareVisitorBtn.tvPermissionName.setText(getString(R.string.setting_share_user_role_visitor));
        binding.shareVisitorBtn.tvPermissionDetail.setText(getString(R.string.main_share_vistors_can));

        binding.shareCustomBtn.tvPermissionName.setText(getString(R.string.setting_share_user_role_custom));
        binding.shareCustomBtn.tvPermissionDetail.setText(getString(R.string.main_share_customizable));
        // The custom row is made INVISIBLE rather than GONE, so it still takes up its place in the
        // layout.
        binding.shareCustomBtn.getRoot().setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the selected drawable on the mark at selIndex and resets and hides every other mark.
     * With selIndex 2, only the visitor mark is visible. An index outside 0 to 3 hides all four
     * marks.
     */
    private void setSellecion(int selIndex) {
        if (arrSelView == null) {
            return;
        }

        indexSel = selIndex;

        for (int i = 0; i < arrSelView.length; i++) {
            if (selIndex == i) {
                arrSelView[i].setImageResource(R.drawable.ic_comm_selected);
                arrSelView[i].setVisibility(View.VISIBLE);
            } else {
                arrSelView[i].setImageResource(R.drawable.comm_bg_cb);
                arrSelView[i].setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_share_permission;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public ShareConfigViewModel initViewModel() {
        return ViewModelProviders.of(this,
                HomeViewModelFactory.getInstance(getApplication()))
                .get(ShareConfigViewModel.class);
    }

    /**
     *
     * 权限勾选
     * @param view
     */
    public void onClickSellect(View view) {
        // Only roleType changes here; checkRoleType is left as it was. A view that matches none of
        // the rows leaves roleType unchanged, but the log still runs.
        if (view == binding.shareAdminPerBtn.rlPermissionItem) {
            viewModel.roleType = RoleType.ADMIN;
            setSellecion(SEL_INDEX_ADMIN);
        } else if (view == binding.shareFamilyBtn.rlPermissionItem) {
            viewModel.roleType = RoleType.USER;
            setSellecion(SEL_INDEX_FAMILY);
        } else if (view == binding.shareVisitorBtn.rlPermissionItem) {
            viewModel.roleType = RoleType.GUEST;
            setSellecion(SEL_INDEX_VISITOR);
        } else if (view == binding.shareCustomBtn.rlPermissionItem) {
            viewModel.roleType = RoleType.CUSTER;
            setSellecion(SEL_INDEX_CUSTOM);
        }
        LogUtils.iTag(TAG, "onClickSellect roleType:" + viewModel.roleType);
    }

    /**
     *  点击OK分享
     * @param view
     */
    public void onClickShare(View view) {
        // Returns early when UbiaUtil.isDoubleClick reports a repeated tap.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        LogUtils.iTag(TAG, "onClickShare roleType:" + viewModel.roleType + ",account:" + viewModel.account + ",uid=" + viewModel.uid);
        viewModel.shareToUser();

    }

    /**
     *  点击权限列表
     * @param view
     */
    public void onClickShowPermissions(View view) {
        // checkRoleType is set before getPermissions so that the list it produces, and
        // setPermission inside the dialog, use the tapped role. The role to be shared stays
        // unchanged.
        if (view == binding.shareAdminPerBtn.tvPermissionInto) {
            viewModel.checkRoleType = RoleType.ADMIN;
            viewModel.getPermissions();
        } else if (view == binding.shareFamilyBtn.tvPermissionInto) {
            viewModel.checkRoleType = RoleType.USER;
            viewModel.getPermissions();
        } else if (view == binding.shareVisitorBtn.tvPermissionInto) {
            viewModel.checkRoleType = RoleType.GUEST;
            viewModel.getPermissions();
        } else if (view == binding.shareCustomBtn.tvPermissionInto) {
            viewModel.checkRoleType = RoleType.CUSTER;
            viewModel.getPermissions();
        }
        LogUtils.iTag(TAG,"onClickShowPermissions checkRoleType:"+viewModel.checkRoleType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered with ActivityManager before super.onCreate, which keeps it among the
        // activities that ActivityManager can finish by class.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // initExral has to come first, because initView logs and displays the values it fills in.
        initExral();
        initView();
    }

    /**
     * 动态设置ListView的高度
     *
     * @param listView
     */
    public void setListViewHeight(ListView listView) {
        // Measures item 0 with UNSPECIFIED specs to get its natural height, so the adapter needs
        // at least one item. A measured height of zero returns without touching the layout.
        View listItem = permissionListAdapter.getView(0, null, listView);
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int singleListItemHeight = listItem.getMeasuredHeight();

        if (singleListItemHeight == 0) {
            return;
        }
        int totalCount = permissionListAdapter.getCount();
        // If the device is known and deviceInfo.ptz is 0, one row is left out of the count. An
        // unknown uid or device keeps the full count.
        if(this.viewModel.uid != null) {
            Device device=DeviceManagerment.getDevice(this.viewModel.uid);
            if(device != null) {
                if (device.deviceInfo.ptz == 0) {
                    totalCount = permissionListAdapter.getCount() - 1;//去掉云台控制权限选项
                }
            }
        }
        // Example: 6 items, ptz 0, item height 80 and divider 2 give 5 * 80 + 5 * 2 = 410, and
        // dp_10 is then added on top.
        int totalHeight = (singleListItemHeight * totalCount) + (listView.getDividerHeight() * totalCount);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight+ (int)getResources().getDimension(R.dimen.dp_10);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    //设置权限
    public void setPermission(RoleType roleType) {
        // Loads the saved permission state for the role into the adapter. Switching on a null enum
        // throws NullPointerException, and in showSharePermissionDialog that exception is caught
        // by its catch block.
        switch (roleType) {
            case ADMIN:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getAdminPermission(this));
                break;
            case USER:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getUserPermission(this));
                break;
            case GUEST:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getGuestPermission(this));
                break;
            case CUSTER:
                permissionListAdapter.setPermissionState(SharedPreferencesMaganger.getCustomPermission(this));
                break;
        }
    }

    /**
     * 创建修改权限的dialog
     */
    public void showSharePermissionDialog(Context context) {
        try {
            // Guards against the dialog being requested before initView has created the adapter.
            if (permissionListAdapter == null) {
                permissionListAdapter = new PermissionListAdapter(this);
            }
            final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
            LayoutInflater inflater = dialog.getLayoutInflater();
            View layout = inflater.inflate(R.layout.dialog_share_config_permission, null);
            // Touching outside the dialog does not close it, so only cancel or save dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            TextView cancelBtn = layout.findViewById(R.id.permission_cancel);
            cancelBtn.setOnClickListener(v -> dialog.dismiss());
            TextView saveBtn = layout.findViewById(R.id.permission_save);
            saveBtn.setOnClickListener(v -> {
                // Sends the adapter's current permission state to the view model and then closes
                // the dialog.
                viewModel.savePermission(permissionListAdapter.getPermission());
                dialog.dismiss();
            });
            ListView pLv = layout.findViewById(R.id.permission_lv);
            pLv.setAdapter(permissionListAdapter);
            // The adapter is attached first because setListViewHeight measures through it. The
            // role's saved state is then applied to that same adapter.
            setListViewHeight(pLv);
            setPermission(viewModel.checkRoleType);
            dialog.setContentView(layout);
            dialog.show();
            // The attributes are applied after show(). The decor view gets 100 px of padding on
            // the left and right, so the full-width, content-height window is centred with those
            // side margins.
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                dialogWindow.getDecorView().setPadding(100, 0, 100, 0);
                lp.gravity = Gravity.CENTER;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(lp);
            }
        } catch (Exception e) {
            // Any exception raised while building or showing the dialog is only printed, and no
            // dialog appears.
            e.printStackTrace();
        }
    }
}
