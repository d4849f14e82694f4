/*
 * Shows the accounts a device is shared with and lets the user revoke a share, edit a friend's
 * permissions in a dialog, or open the QR-code and share-config screens. onCreate reads the "uid"
 * extra into the view model and wires the list, and onStart requests the friend list from page 1.
 * The view model's LiveData then drives the UI: reInitListData refreshes the list and device name,
 * and showSharePermissionData fills the permission adapter and opens the dialog. The view model
 * fields uid, userList, currSelState and currSelId are the state shared between click handlers and
 * observers.
 */
package cn.sylato.home.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.bean.json.ShareJsonBean;
import cn.sylato.home.R;
import cn.sylato.home.adapter.ShareListAdapter;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.ShareMainViewModel;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.PermissionListAdapter;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.cysatec.Device;
import com.cysatec.deviceHandle.SettingUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivityShareMainBinding;

import java.util.List;

@Route(path = "/main/Share")
public class ShareMainActivity extends BaseCommActivity<ActivityShareMainBinding, ShareMainViewModel> {

    @Override
    public ShareMainViewModel initViewModel() {
        // The factory supplies the Application to the view model, and the instance is scoped to
        // this activity.
        return ViewModelProviders.of(this
                , HomeViewModelFactory.getInstance(getApplication())).get(ShareMainViewModel.class);
    }


    /**
     * Appending the hex identity hash lets log lines from different instances of the screen be
     * told apart.
     */
    private String TAG = "ShareListActivity@" + Integer.toHexString(hashCode());;
    /**
     * Used both by the permission dialog and by setListViewHeight, which measures its rows.
     */
    private PermissionListAdapter permissionListAdapter;
    private ShareListAdapter shareListAdapter;

    /*点击取消分享按钮*/
    private View.OnClickListener onPauseOnClickListener = v -> {
        // Rows carry their share record in the view tag, and only that type triggers an unshare.
        Object tag = v.getTag();
        if (tag instanceof ShareJsonBean.ShareDeviceUser.Result.Data) {
            if (v.isEnabled()) {
                // Disabling the view first turns repeated taps into no-ops, so one tap sends only
                // one unshare request.
                v.setEnabled(false);
                ShareJsonBean.ShareDeviceUser.Result.Data data = (ShareJsonBean.ShareDeviceUser.Result.Data) tag;
                String device_uid = data.getDevice_uid();
                String to_user_account = data.getTo_user_account();
                viewModel.unShareFriendDevice(to_user_account, device_uid);
            }
        }
    };


    /**
     * Reads the device id from the launching intent. It is null when the extra is absent, and
     * later steps then skip the device lookups.
     */
    private void initExtral() {
        Intent intent = getIntent();
        viewModel.uid = intent.getStringExtra("uid");
        LogUtils.dTag(TAG, "onCreate share:" + viewModel.uid);
    }

    /**
     * Runs on every reInitListData event. The count label shows the list size (three shares show
     * "3"), and the device name and cached deviceInfo are set only when SettingUtil knows the
     * device.
     */
    private void initListData() {
        binding.sharedNumTv.setText(String.valueOf(viewModel.userList.size()));
        shareListAdapter.setData(viewModel.userList);
        if (viewModel.uid != null) {
            binding.tvSharedUid.setText("Uid: " + viewModel.uid);
            Device device = SettingUtil.getExistDevice(viewModel.uid);
            if (device != null) {
                viewModel.deviceInfo = device.deviceInfo;
                binding.deviceNameTv.setText(viewModel.deviceInfo.nickName);
            }
        }
    }



    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_share_manager));
        shareListAdapter = new ShareListAdapter(this, onPauseOnClickListener);
        permissionListAdapter = new PermissionListAdapter(this);
        binding.sharedLv.setAdapter(shareListAdapter);
        binding.sharedLv.setOnItemClickListener((parent, view, position, _id) -> {
            // The friend's uuid, permission state and share id are stored before the double-click
            // check, so a suppressed tap still updates the current selection.
            if (viewModel.userList.get(position) != null) {
                String uuid = viewModel.getUuidFromFriendList(viewModel.userList.get(position).getTo_user_account());
                viewModel.currSelState = viewModel.userList.get(position).getPermissions();
                viewModel.currSelId = viewModel.userList.get(position).getId();

                LogUtils.dTag(TAG, "getPermissionsState：" + viewModel.currSelState + ",uuid=" + uuid
                        + ",getTo_uuid=" + viewModel.userList.get(position).getTo_uuid());

                if (UbiaUtil.isDoubleClick()) {
                    return;
                }
                //跳转界面
                startActivity(new Intent(this, ShareFriendActivity.class)
                        .putExtra("uid", viewModel.uid)
                        .putExtra("is_friend", true)
                        .putExtra("uuid",uuid)
                        .putExtra("share_accout", viewModel.userList.get(position).getTo_user_account())//分享账号
                        .putExtra("share_nickname", viewModel.userList.get(position).getTo_user_name())
                        .putExtra("currSelState", viewModel.currSelState)//权限状态
                        .putExtra("currSelId", viewModel.currSelId));
            }
        });

        binding.sharedNameTv.setText(getString(R.string.setting_shared) + ": ");

    }

    /**
     * Pushes a permission state string into the adapter so its rows reflect it.
     */
    private void setPermission(String getPermissionState) {
        permissionListAdapter.setPermissionState(getPermissionState);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_share_main;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initViewObservable() {
        // The event's value is ignored; any emission rebuilds the list from viewModel.userList.
        viewModel.reInitListData.observe(this, b -> initListData());

        //获取分享权限
        viewModel.setAdapterMsgData.observe(this, s -> {
            // Null or empty strings are dropped, so the adapter keeps its previous state.
            if (!TextUtils.isEmpty(s)) {
                setPermission(s);

            }
        });
        viewModel.showSharePermissionData.observe(this, list -> {
            // The dialog opens with the selection stored by the most recent row click.
            if (list != null) {

                permissionListAdapter.setData(list, viewModel.uid);
                showSharePermissionDialog(ShareMainActivity.this, viewModel.currSelState, viewModel.currSelId);
            }
        });

        viewModel.updateFriendListData.observe(this, s -> {
            List<FriendJsonBean.Friend> getuserList = viewModel.friendLists;
        });
    }

    /**
     * Opens the QR-code share setup for this device, guarded against double taps.
     */
    public void onClickQrcode(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        startActivity(new Intent(this, ShareQrCodeConfigActivity.class)
                .putExtra("uid", viewModel.uid));
    }

    /**
     * Opens the account-based share setup for this device, guarded against double taps.
     */
    public void onClickShare(View view) {
        if (UbiaUtil.isDoubleClick()) {
            return;
        }

        startActivity(new Intent(this, ShareConfigActivity.class)
                .putExtra("uid", viewModel.uid));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this activity in the app-wide activity stack before the base setup runs.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initExtral();
        initView();
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /*每次进入分享界面都需要请求好友列表数据*/
    @Override
    public void onStart() {
        super.onStart();
        LogUtils.dTag(TAG, "onStart");
        // Resetting to page 1 makes every return to this screen reload the friend list from the
        // start, for example after coming back from ShareFriendActivity.
        viewModel.page = 1;
        viewModel.getFriendList();
    }

    /**
     * Measures only the first row with unspecified specs and assumes every row has that height, so
     * the adapter must hold at least one item. For example, with 120 px rows, 5 items, a ptz of 0
     * and a 2 px divider, the height is 4×120 + 4×2 + dp_10 = 488 px plus dp_10.
     */
    public void setListViewHeight(ListView listView) {
        View listItem = permissionListAdapter.getView(0, null, listView);
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int itemHeight = listItem.getMeasuredHeight();
        int adapterCount = 0;
        // A zero-height row leaves the list height untouched.
        if (itemHeight == 0) {
            return;
        }
        adapterCount = permissionListAdapter.getCount();
        Device device = viewModel.uid == null ? null : DeviceManagerment.getDevice(viewModel.uid);
        // For a device whose ptz is 0, one row is left out of the height.
        if (device != null && device.deviceInfo.ptz == 0) {
            adapterCount = permissionListAdapter.getCount() - 1;
        }
        int totalHeight = itemHeight * adapterCount; //item总高度
        int dividerHeight = listView.getDividerHeight() * adapterCount;
        //获取listview的布局参数
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + dividerHeight + (int) getResources().getDimension(R.dimen.dp_10); //设置高度
        //listview的高度等于各项相加的总高度
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Builds the permission dialog. Cancel only dismisses it, while save sends the adapter's
     * current permission value with the chosen share id and then dismisses. Any exception during
     * setup is printed and no dialog is shown.
     */
    public void showSharePermissionDialog(Context context, String currSelState, int currSelId) {
        try {
            if (permissionListAdapter == null) {
                permissionListAdapter = new PermissionListAdapter(this);
            }
            final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
            View view = dialog.getLayoutInflater().inflate(R.layout.dialog_share_config_permission, null);

            // Touching outside does not close the dialog, so only cancel or save ends it.
            dialog.setCanceledOnTouchOutside(false);
            TextView public_cannel = view.findViewById(R.id.permission_cancel);
            public_cannel.setOnClickListener(v -> dialog.dismiss());

            TextView permission_save = view.findViewById(R.id.permission_save);
            permission_save.setOnClickListener(v -> {
                viewModel.updatePermission(permissionListAdapter.getPermission(), currSelId);
                dialog.dismiss();
            });
            ListView listView = (ListView) view.findViewById(R.id.permission_lv);
            listView.setAdapter(permissionListAdapter);

            // The height is sized before the saved state is applied to the rows.
            setListViewHeight(listView);
            permissionListAdapter.setPermissionState(currSelState);
            dialog.setContentView(view);
            dialog.show();
            // The window attributes are changed after show(): 100 px of side padding with
            // MATCH_PARENT width keeps the dialog centred and just short of the screen edges.
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
                dialogWindow.getDecorView().setPadding(100, 0, 100, 0);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
