/*
 * Shows and edits the permissions granted to one share recipient, and lets the user rename the
 * recipient's remark name and pause the share. initExral copies intent extras into the
 * ShareConfigViewModel before initView uses them to log, show the remark name, set the role and
 * request permission names. Results come back through the LiveData observers. Each checkbox toggle
 * saves the adapter's whole permission set at once. A toggle caught by the double-click guard is
 * instead deferred until back or finish.
 */
package cn.sylato.home.activity.share;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.RoleType;
import cn.sylato.callback.OnItemCheckListener;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.ShareConfigViewModel;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.PermissionListAdapter;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivityShareFriendBinding;

public class ShareFriendActivity extends BaseCommActivity<ActivityShareFriendBinding,ShareConfigViewModel> {

    private final String TAG="SharePermissionAct@"+Integer.toHexString(hashCode());
    private PermissionListAdapter permissionListAdapter;
    private ListView permissionListView;
    /**
     * The dialog is kept so a still-open one can be dismissed before a new one opens, and so the
     * observer can close it after a successful rename.
     */
    private  Dialog nikeDialog;
    @Override
    public ShareConfigViewModel initViewModel() {
        HomeViewModelFactory factory = HomeViewModelFactory.getInstance(this.getApplication());
        return ViewModelProviders.of(this, factory).get(ShareConfigViewModel.class);
    }
    /**
     * Missing extras fall back to the defaults: null strings, is_friend false, and currSelId -1.
     */
    private void initExral(){
        viewModel.uid=getIntent().getStringExtra("uid");
        viewModel.shareUuid=getIntent().getStringExtra("uuid");
        viewModel.account=getIntent().getStringExtra("share_accout");
        //是否为好有
        viewModel.isFriend=getIntent().getBooleanExtra("is_friend",false);
        //作为根络名称的有昵称
        viewModel.nikeName=getIntent().getStringExtra("share_nickname");
        //用于更新当然共享的位置
        viewModel.currSelId=getIntent().getIntExtra("currSelId",-1);
        viewModel.currSelState=getIntent().getStringExtra("currSelState");

    }
    private EditText nikeEditText;
    private void initView(){
        binding.detailTitle.title.setText(getString(R.string.setting_share_permission_view));
        LogUtils.iTag(TAG,"initView isFriend:"+viewModel.isFriend+",account:"+viewModel.account+",shareUuid="+viewModel.shareUuid+",uid="+viewModel.uid);
        updataRemarkName(viewModel.nikeName);

        // The role is fixed to ADMIN whatever the extras say, and checkRoleType starts equal to
        // it.
        viewModel.roleType=RoleType.ADMIN;
        viewModel.checkRoleType=viewModel.roleType;
        permissionListAdapter=new PermissionListAdapter(ShareFriendActivity.this,onPauseCheckListener);
        permissionListView=binding.permissionLv;
        permissionListView.setAdapter(permissionListAdapter);
        // The selection state from the intent reaches the adapter before permission names are
        // requested.
        permissionListAdapter.setPermissionState(viewModel.currSelState);
        viewModel.getPermissionsName();
    }

    /**
     * 提交保存共享权限
     */
    private void saveUpdatePermissions(){
        // The deferred flag is cleared first so that a later back press or finish does not send
        // the same update again.
        isNeedRecheck=false;
        viewModel.updatePermission(permissionListAdapter.getPermission(),viewModel.currSelId);
    }
    private void showEditNickNameDialog(String uuid,String nik) {
        if (nikeDialog != null && nikeDialog.isShowing()) {
            nikeDialog.dismiss();
        }
        // The first callback stores the dialog's EditText so the confirm callback can read it.
        // Empty text only shows a toast, while non-empty text goes to updateFriendNickname with
        // the given uuid. Closing the dialog and updating the label wait for
        // dissmissNickDialogData.
        nikeDialog = DialogUtil.getInstance().showInputDialog(
                this, this.getString(R.string.my_change_the_nikename), null, nik, et -> {
                    nikeEditText = et;
                }, v -> {
                    String editStr = nikeEditText.getText().toString();
                    if (StringUtils.isEmpty(editStr)) {
                        this.showToast(R.string.comm_username_nil);
                    } else {
                        //提交修改
                        viewModel.updateFriendNickname(uuid, editStr);
                    }
                });

    }
    private void updataRemarkName(String remarkName){
        binding.tvFriendAccountValue.setText(remarkName);
    }
    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_share_friend;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initViewObservable() {
        viewModel.showSharePermissionData.observe(this,isTrue->{
            //显示权限资源数据
            if(isTrue!=null)
                permissionListAdapter.setData(isTrue,viewModel.uid);
        });
        viewModel.cancelShareFriendData.observe(this,isTrue->{
           // Closing here also goes through the finish override, so a deferred permission save is
           // still sent.
           finish();
        });
        viewModel.saveFriendPermissionData.observe(this,isTrue->{
            getHelper().showMessage(getString(R.string.main_share_change_successful),2);
        });
        viewModel.dissmissNickDialogData.observe(this,isTrue->{
            if(nikeDialog!=null&&nikeDialog.isShowing())
            nikeDialog.dismiss();

            // The label is read from viewModel.nikeName, so the view model must update it before
            // emitting.
            updataRemarkName(viewModel.nikeName);
        });

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // Extras must be in the view model before initView logs and displays them.
        initExral();
        initView();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * 权限暂停共享
     * @param view
     */
    public void onClickCancelShare(View view){
        if(UbiaUtil.isDoubleClick())
            return;
        LogUtils.iTag(TAG,"onClickCancelShare roleType:"+viewModel.roleType+",account:"+viewModel.account+",uid="+viewModel.uid);
        // The share is paused for the account and uid taken from the intent, with null as the
        // middle argument.
        viewModel.pauseShare(viewModel.account,null,viewModel.uid);
    }

    /**
     * 修改备注
     * @param view
     */
    public void onClickNickInfo(View view){
        if(UbiaUtil.isDoubleClick())
            return;
        showEditNickNameDialog(viewModel.shareUuid,viewModel.nikeName);
    }
    /**
     * 当被点击后打钩的恢复没有重新复选
     */
    private boolean isNeedRecheck=false;
    /**
     * Every toggle saves the adapter's current state unless the double-click guard trips, in which
     * case the save is deferred. For example, with two quick taps the first saves and the second
     * only sets isNeedRecheck. Leaving the screen then saves the final state.
     */
    private OnItemCheckListener onPauseCheckListener=(v,position,isChecked)->{
        if(UbiaUtil.isDoubleClick()){
            isNeedRecheck=true;
        }else{
            saveUpdatePermissions();
        }
    };
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // If super.onBackPressed ends in finish(), that override has already saved and cleared the
        // flag, so this check then finds it false.
        if(isNeedRecheck){
            saveUpdatePermissions();
        }
    }

    @Override
    public void finish(){
        super.finish();
        // A pending save is still sent after super.finish, while the activity is closing.
        if(isNeedRecheck){
            saveUpdatePermissions();
        }
    }
}
