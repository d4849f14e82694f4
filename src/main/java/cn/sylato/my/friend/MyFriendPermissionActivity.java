/*
 * Shows the permissions a device owner has granted to one share and lets the owner change or
 * revoke that share. onCreate copies the intent extras into the view model, then initView builds
 * the checkbox adapter and asks the view model to fetch the permission list. The observers in
 * initViewObservable feed the fetched list into the adapter and size the ListView. Each toggle
 * saves the adapter's whole permission set at once, unless UbiaUtil.isDoubleClick reports a rapid
 * repeat; in that case the save is deferred until finish or back. Cancelling the share calls
 * pauseShare, and its success LiveData closes the screen.
 */
package cn.sylato.my.friend;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.RoleType;
import cn.sylato.callback.OnItemCheckListener;
import cn.sylato.my.BR;
import cn.sylato.my.R;
import cn.sylato.my.repository.MyViewModelFactory;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.PermissionListAdapter;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivityMyFriendPermissionBinding;

public class MyFriendPermissionActivity extends BaseCommActivity<ActivityMyFriendPermissionBinding, MyFriendPermissionViewModel> {

    /**
     * The hash suffix lets log lines from separate instances of this screen be told apart.
     */
    private final String TAG = "MyFriendPermAct@" + Integer.toHexString(hashCode());

    private PermissionListAdapter permissionListAdapter;

    private ListView permissionListView;

    /**
     * Set when a toggle was skipped as a double click, and cleared by every save. finish and
     * onBackPressed check it so the last state is still sent.
     */
    private boolean isNeedRecheck = false;

    @Override
    public MyFriendPermissionViewModel initViewModel() {
        return ViewModelProviders.of(this, MyViewModelFactory.getInstance(getApplication())).get(MyFriendPermissionViewModel.class);
    }

    private OnItemCheckListener onPauseCheckListener = (view, position, isChecked) -> {
        // A rapid second toggle sends no request, but the adapter keeps the new check state, so
        // only the upload is postponed.
        if (UbiaUtil.isDoubleClick()) {
            isNeedRecheck = true;
            return;
        }
        saveUpdatePermissions();
    };
    private void initExral() {
        // getStringExtra returns null for a missing extra, which replaces the view model's ""
        // defaults. A missing currSelId becomes -1.
        viewModel.uid = getIntent().getStringExtra("uid");
        viewModel.shareUuid = getIntent().getStringExtra("uuid");
        viewModel.account = getIntent().getStringExtra("share_accout");
        viewModel.isFriend = getIntent().getBooleanExtra("is_friend", false);
        viewModel.currSelId = getIntent().getIntExtra("currSelId", -1);
        viewModel.currSelState = getIntent().getStringExtra("currSelState");
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_share_permission_view));
        LogUtils.iTag(TAG, "initView isFriend:" + viewModel.isFriend + ",account:" + viewModel.account + ",shareUuid=" + viewModel.shareUuid + ",uid=" + viewModel.uid + "\uff0cpmsState=" + viewModel.currSelState + ",share_id=" + viewModel.currSelId);
        // Both role fields are set to ADMIN here, whatever the extras say.
        viewModel.checkRoleType = viewModel.roleType = RoleType.ADMIN;
        permissionListAdapter = new PermissionListAdapter(MyFriendPermissionActivity.this, onPauseCheckListener);
        permissionListView = binding.permissionLv;
        permissionListView.setAdapter(permissionListAdapter);
        // The adapter gets the current state string first; the fetched entries arrive later
        // through showSharePermissionData.
        permissionListAdapter.setPermissionState(viewModel.currSelState);
        viewModel.getPermissionsName(viewModel.currSelState, viewModel.currSelId);
    }

    private void saveUpdatePermissions() {
        isNeedRecheck = false;
        // Sends the full list the adapter reports, not only the toggled item, so a deferred save
        // still carries every change made since the last upload.
        viewModel.updatePermission(permissionListAdapter.getPermission(), viewModel.currSelId);
    }


    @Override
    public void finish() {
        // A deferred change is flushed after finishing starts, because the request runs in the
        // view model and does not need this screen.
        super.finish();
        if (isNeedRecheck) {
            saveUpdatePermissions();
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_my_friend_permission;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }


    @Override
    public void initViewObservable() {
        viewModel.showSharePermissionData.observe(this, data -> {
            if (data != null) {
                permissionListAdapter.setData(data, viewModel.uid);
                setListViewHeight();
            }
        });

        // Posted only after a successful unshare. Finishing here also flushes any deferred
        // permission change.
        viewModel.cancelShareFriendData.observe(this, result -> finish());

        viewModel.saveFriendPermissionData.observe(this, aBoolean -> showToast(getString(R.string.main_share_change_successful), 2));
    }

    @Override
    public void onBackPressed() {
        // If the back press ends in finish(), that override has already saved and cleared the
        // flag, so this check only matters when it does not.
        super.onBackPressed();
        if (isNeedRecheck) {
            saveUpdatePermissions();
        }
    }

    public void onClickCancelShare(View v) {
        if (UbiaUtil.isDoubleClick())return;
        LogUtils.iTag(TAG,"onClickCancelShare roleType:"+viewModel.roleType+",account:"+viewModel.account+",uid="+viewModel.uid);
        // friend_uid is passed as null, so the unshare request identifies the share by account and
        // device uid only.
        viewModel.pauseShare(viewModel.account, null, viewModel.uid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        initExral();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Gives the ListView a fixed height that fits every counted row, measuring only row 0 and
     * assuming all rows are that tall. Example: row height 120 px, 8 rows, divider 2 px gives 8*2
     * + 8*120 + dp_20 px.
     */
    public void setListViewHeight() {
        View listItem = permissionListAdapter.getView(0, null, permissionListView);
        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int listItemHeight = listItem.getMeasuredHeight();
        // An unmeasurable row leaves the current layout untouched rather than collapsing the list
        // to zero height.
        if (listItemHeight == 0) return;
        int listCount = permissionListAdapter.getCount();
        if (viewModel.uid != null) {
            Device device = DeviceManagerment.getDevice(viewModel.uid);
            if (device != null) {
                // When the device's ptz field is 0, one row is left out of the height, so the last
                // row falls outside the sized area.
                if(device.deviceInfo.ptz == 0){
                    listCount = permissionListAdapter.getCount() - 1;
                }
            }
        }
        int dividerHeight = permissionListView.getDividerHeight() * listCount;
        ViewGroup.LayoutParams params = permissionListView.getLayoutParams();
        params.height = dividerHeight + listItemHeight * listCount + (int) (getResources().getDimension(R.dimen.dp_20));
        permissionListView.setLayoutParams(params);
        permissionListView.requestLayout();
    }

}
