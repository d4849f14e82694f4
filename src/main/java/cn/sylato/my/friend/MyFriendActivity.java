/*
 * Shows the friend list as an expandable list fed by MyFriendViewModel and turns the adapter's
 * listener callbacks into view-model calls, dialogs or navigation. Each onResume asks the view
 * model to reload the list. When updateFriendListData fires, the adapter is refilled, every group
 * is expanded and a badge event is posted if any share is pending. A friend's remark is saved to
 * the server directly from here, and on success the row is updated in place. A permission tap
 * stores the chosen friend and device in the view model, and its showSharePmsData reply opens the
 * permission screen.
 */
package cn.sylato.my.friend;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.mv.data.busevent.ConstantsEvent;
import cn.sylato.mv.data.busevent.ShareNotificationReceiveEvent;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.my.BR;
import cn.sylato.my.R;
import cn.sylato.my.repository.MyViewModelFactory;
import cn.sylato.util.StringUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.FriendExpandListAdapter;
import cn.sylato.widget.PermissionListAdapter;

import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_UpdateFriendRemarkRequest;
import com.eldania.uboxpro.databinding.ActivityMyFriendBinding;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyFriendActivity extends BaseCommActivity<ActivityMyFriendBinding, MyFriendViewModel> implements FriendExpandListAdapter.onSwipeListener{
    private final String TAG="MyFriendAct";
    public ExpandableListView friendLv;
    private FriendExpandListAdapter itemAdapter;
    private Dialog nikeDialog;
    private EditText nikeEditText;
    private PermissionListAdapter permissionListAdapter;

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_my_friend;
    }

    @Override
    public int initVariableId() {
        return BR.viewModel;
    }

    /**
     * Builds the view model through the shared factory, scoped to this activity by
     * ViewModelProviders.
     */
    @Override
    public MyFriendViewModel initViewModel() {
        MyViewModelFactory factory = MyViewModelFactory.getInstance(getApplication());
        return ViewModelProviders.of(this,factory).get(MyFriendViewModel.class);
    }

    @Override
    public void initViewObservable(){
        viewModel.updateFriendListData.observe(this,b->{
            updateFriendList();
        });

        // The permission adapter gets the view model's list and selected uid before the page
        // opens; s is passed on as currSelState.
        viewModel.showSharePmsData.observe(this,s->{
            permissionListAdapter.setData(viewModel.sharePermissionList, viewModel.selUid);
            showSharePermissionPage(s,viewModel.pmsId);
        });
    }

    @Override
    public void initData() {

    }

    /**
     * Posts the show-badge event at the first shared device whose status is 0 and returns. If none
     * has status 0, it posts the hide event. With null adapter data no event is posted, so the
     * badge keeps its previous state.
     */
    private void checkDot(){
        if(itemAdapter.getData() != null){
            for(FriendJsonBean.Friend item : itemAdapter.getData()){
                if(item.getShare_devices() != null){
                    for(FriendJsonBean.ShareDevices item2 : item.getShare_devices()){
                        if(item2.getStatus()==0){
                            RxBus.getDefault().post(new ShareNotificationReceiveEvent(ConstantsEvent.MAIN_BADGE_SHOW_EVENT_4));
                            return;
                        }
                    }
                }
            }
            RxBus.getDefault().post(new ShareNotificationReceiveEvent(ConstantsEvent.MAIN_BADGE_HIDE_EVENT_5));
        }
    }

    private void initView() {
        ((ActivityMyFriendBinding)binding).titleBar.title.setText(getString(R.string.my_friend));
        friendLv=((ActivityMyFriendBinding)binding).friendLv;
        itemAdapter = new FriendExpandListAdapter(this);
        permissionListAdapter=new PermissionListAdapter(this);
        friendLv.setAdapter(itemAdapter);
        // The activity is the adapter's listener and receives its delete, remark, verify, expand
        // and permission callbacks.
        itemAdapter.setOnDelListener(this);
    }

    private void updataListRemarkName(int groupPosition,String friendsUuid,String friendRemark){
        if(itemAdapter!=null){
            itemAdapter.updataRemarkName(groupPosition,friendsUuid,friendRemark);
        }
    }

    /**
     * Every group is expanded after each refresh, so groups the user collapsed reopen whenever the
     * list reloads.
     */
    private void updateFriendList(){
        itemAdapter.setData(viewModel.friendLists);
        for(int i = 0, count = itemAdapter.getGroupCount(); i < count; i++){
            friendLv.expandGroup(i);
        }
        checkDot();
    }

    /**
     * Sends the new remark on an IO thread and handles the reply on the main thread. Code 0
     * updates only the local adapter row, with no reload; any other code shows the server's
     * message. The edit dialog closes after any reply, including null, and after an error, which
     * shows no message.
     */
    @SuppressLint("CheckResult")
    private void updateFriendNickname(int groupPosition,String friendUuid,String friendRemark){
        UbiaApiType_UpdateFriendRemarkRequest param=new UbiaApiType_UpdateFriendRemarkRequest();
        param.friend_remark_name=friendRemark;
        param.friends_uuid=friendUuid;
        showWaitDialog();
        ServerApiClient.getApiService().callUpdateFriendRemark(param).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(response -> {
            dismissWaitDialog();
            if(response!=null){
                if(response.getCode()==0){
                    LogUtils.iTag(TAG,"updateRemark onSuccess");
                    getHelper().showMessage(R.string.comm_success, 2);
                    updataListRemarkName(groupPosition,friendUuid,friendRemark);
                }else{
                    String msg=response.getMessage();
                    getHelper().showMessage(msg);
                }
            }
            if(nikeDialog != null && nikeDialog.isShowing()){
                nikeDialog.dismiss();
            }
        }, throwable -> {
            LogUtils.eTag(TAG,"updateRemark onFailure throwable:"+throwable.getMessage()+throwable.getCause());
            dismissWaitDialog();
            if(nikeDialog != null && nikeDialog.isShowing()){
                nikeDialog.dismiss();
            }
        });
    }

    private void showEditNickNameDialog(final int groupPosition,final String friendUuid,String remarkName) {
        // An older dialog still on screen is closed first, so nikeDialog tracks only one remark
        // dialog.
        if(nikeDialog != null && nikeDialog.isShowing()){
            nikeDialog.dismiss();
        }
        // nikeEditText is set by the dialog's view callback, so the confirm listener reads the
        // field of the latest dialog. An empty name shows a toast and sends nothing.
        nikeDialog=DialogUtil.getInstance().showInputDialog(this,getString(R.string.my_change_the_nikename),null,remarkName, editText -> nikeEditText =editText, v -> {
            String name_input= nikeEditText.getText().toString();
            if(StringUtils.isEmpty(name_input)){
                showToast(R.string.comm_username_nil);
            }else{
                updateFriendNickname(groupPosition,friendUuid,name_input);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public void onPause(){
        super.onPause();
    }
    @Override
    public void onCancel(String sUid, String uuid) {
        viewModel.unShareFriendDevice(sUid,uuid);
    }

    @Override
    public void onRemark(int groupPosition,String sUid,String nikename) {
        // Double taps are dropped, so one press opens one remark dialog.
        if(UbiaUtil.isDoubleClick()){
            return;
        }
        showEditNickNameDialog(groupPosition,sUid,nikename);
    }
    @Override
    public void onVerifyFriend(String friAcount,int agreeBl) {
        viewModel.verify(friAcount,agreeBl);
    }

    @Override
    public void onVerifyShare(String sId,int agreeBl) {
        viewModel.verifyShareDevice(sId,agreeBl);
    }

    @Override
    public void onExpand(int groupPosition) {
        LogUtils.dTag(TAG,"onExpand:" + friendLv.isGroupExpanded(groupPosition));
        // Toggles the tapped group: collapses it if it is expanded, otherwise expands it.
        if (friendLv.isGroupExpanded(groupPosition))
            friendLv.collapseGroup(groupPosition);
        else
            friendLv.expandGroup(groupPosition);
    }

    @Override
    public void onClickPermission(int permissionState,String uuid,int groupPosition,int childPosition){
        try{
            // The selection is stored on the view model because showSharePermissionPage later
            // reads it to fill the intent. A failed cast is printed and no request is sent.
            viewModel.selShareDevice=(FriendJsonBean.ShareDevices) itemAdapter.getChild(groupPosition,childPosition);
            viewModel.selFriend=(FriendJsonBean.Friend) itemAdapter.getGroup(groupPosition);
            viewModel.getShareDeviceInfo(permissionState,uuid);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    public void showSharePermissionPage(String getPermissionsState,int pmsId){
        LogUtils.dTag(TAG,"getPermissionsState："+getPermissionsState+",id="+pmsId);
        // A repeat call within the double-click window opens nothing.
        if(UbiaUtil.isDoubleClick()){
            return;
        }
        Intent intent = new Intent(this, MyFriendPermissionActivity.class).putExtra("uid", viewModel.selUid).putExtra("is_friend", true);//直接跳转到设备权限进行设置
        intent.putExtra("currSelState",getPermissionsState).putExtra("currSelId",pmsId);
        // uuid and share_accout are added only when onClickPermission has stored a selection.
        if(viewModel.selShareDevice!=null){
            intent.putExtra("uuid",viewModel.selShareDevice.getUuid());
        }
        if(viewModel.selFriend!=null){
            intent.putExtra("share_accout",viewModel.selFriend.getFriend_account());
        }
        startActivity(intent);
    }

    @Override
    public void onDel(int groupPosition) {
        // The group position indexes viewModel.friendLists directly. This relies on the adapter's
        // groups being in that list's order, which holds because updateFriendList fills the
        // adapter from it.
        FriendJsonBean.Friend friend = viewModel.friendLists.get(groupPosition);
        if(friend != null){
            viewModel.deleteFriend(friend);
        }
    }

    @Override
    public void onResume() {
        // The list reloads on every resume, so returning from the permission screen or any other
        // activity refreshes it.
        viewModel.startGetFriendList();
        super.onResume();
    }
}
