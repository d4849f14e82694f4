/*
 * Lets the user pick how long a device share lasts, how many times it can be used, and which role
 * the sharer gets, then opens ShareQrCodeActivity with those choices. Each option group is a list
 * of ShareInfoButton views. A click on any button calls that group's setter, which highlights the
 * button and stores its position in the view model. The role setter also sets
 * viewModel.checkRoleType. The permission dialog is not opened directly: it opens when
 * viewModel.showSharePermissionData emits a non-null list, then loads the stored permission state
 * for checkRoleType and saves edits back through the view model.
 */
package cn.sylato.home.activity.share;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.RoleType;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.ShareQrCodeViewModel;
import cn.sylato.home.widget.ShareInfoButton;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.SharedPreferencesMaganger;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.PermissionListAdapter;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LogUtils;
import com.eldania.uboxpro.databinding.ActivityShareQrConfigBinding;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareQrCodeConfigActivity extends BaseCommActivity<
        ActivityShareQrConfigBinding,
        ShareQrCodeViewModel> {

    /**
     * The identity hash in hex makes log lines from different instances of this screen
     * distinguishable.
     */
    private final String TAG = "ShareQrcodeConfig@" + Integer.toHexString(hashCode());

    private PermissionListAdapter permissionListAdapter;
    /**
     * Each list holds one button group in display order. A button's position in its list is the
     * index stored in the view model and sent to the next screen.
     */
    private List<ShareInfoButton>serviceTypeViews  = new ArrayList<>();
    private List<ShareInfoButton>limitsViews      = new ArrayList<>();
    private List<ShareInfoButton>configViews = new ArrayList<>();

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_share_qr_config;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public ShareQrCodeViewModel initViewModel() {
        return ViewModelProviders.of(this,
                HomeViewModelFactory.getInstance(getApplication())).
                get(ShareQrCodeViewModel.class);
    }

    @Override
    public void initViewObservable() {
        // A null emission is ignored, so the dialog opens only when a list actually arrives.
        viewModel.showSharePermissionData.observe(this, permissionList -> {
            if (permissionList!=null){
                permissionListAdapter.setData(permissionList,viewModel.uid);
                showSharePermissionDialog(ShareQrCodeConfigActivity.this);
            }
        });
    }

    private void initExral()
    {
        // Missing string extras leave these fields null; is_friend defaults to false. The key
        // "share_accout" must match the sender's spelling exactly.
        viewModel.uid         = getIntent().getStringExtra("uid");
        viewModel.shareUuid   = getIntent().getStringExtra("uuid");
        viewModel.account     = getIntent().getStringExtra("share_accout");
        viewModel.isFriend    = getIntent().getBooleanExtra("is_friend",false);
    }

    private void initOnClickEvent(List<ShareInfoButton>buttons){
        int index = 0;
        for (ShareInfoButton button : buttons){
            // The per-iteration copy lets each lambda capture its own fixed position; for example,
            // the third button always reports 2.
            int type = index;
            button.setOnClickListener(
                    (View view)->{
                        // Groups are told apart by reference identity. This works because the
                        // three list fields are created once and only cleared and refilled, never
                        // replaced.
                        if (buttons == serviceTypeViews){
                            setSelServiceTypeIndex(type);
                        }else if (buttons == limitsViews){
                            setSelLimitsIndex(type);
                        }else if (buttons == configViews){
                            setSelConfigIndex(type);
                        }
                    });
            index++;
        }
    }
    private void initView(){

        binding.detailTitle.title.setText(getString(R.string.main_share_by_qrcode));


        binding.shareMinute1.setText(getString(R.string.main_share_5_minutes));
        binding.shareMinute2.setText(getString(R.string.main_share_10_minutes));
        binding.shareMinute3.setText(getString(R.string.main_share_30_minutes));


        binding.shareLimite1.setText("1");
        binding.shareLimite2.setText("2");
        binding.shareLimite3.setText("3");
        binding.shareLimite4.setText("4");
        binding.shareLimite5.setText("5");


        binding.shareConfig1.setText(getString(R.string.setting_share_user_role_admin));
        binding.shareConfig2.setText(getString(R.string.setting_share_user_role_family));
        binding.shareConfig3.setText(getString(R.string.setting_share_user_role_visitor));
        binding.shareConfig4.setText(getString(R.string.setting_share_user_role_custom));

        // Clearing first keeps buttons from being added twice and getting duplicate listeners if
        // initView runs again.
        serviceTypeViews.clear();
        limitsViews.clear();
        configViews.clear();

        serviceTypeViews.addAll(Arrays.asList(binding.shareMinute1,binding.shareMinute2,binding.shareMinute3));
        limitsViews.addAll(Arrays.asList(binding.shareLimite1, binding.shareLimite2, binding.shareLimite3, binding.shareLimite4, binding.shareLimite5));
        configViews.addAll(Arrays.asList(binding.shareConfig1, binding.shareConfig2, binding.shareConfig3, binding.shareConfig4));

        initOnClickEvent(serviceTypeViews);
        initOnClickEvent(limitsViews);
        initOnClickEvent(configViews);

        // Defaults are the third duration button (30 minutes), the first limit button ("1") and
        // the third role button (visitor, which maps to GUEST).
        setSelServiceTypeIndex(2);
        setSelLimitsIndex(0);
        setSelConfigIndex(2);

        permissionListAdapter = new PermissionListAdapter(this);

    }

    private void setSelServiceTypeIndex(int index){
        // An index outside the list throws IndexOutOfBoundsException. The callers here only pass
        // list positions or constants within range.
        updateTypeStates(serviceTypeViews,serviceTypeViews.get(index));
        viewModel.selServiceMinutsIndex = index;
    }

    private void setSelLimitsIndex(int index){
        updateTypeStates(limitsViews,limitsViews.get(index));
        viewModel.selLimitsIndex = index;
    }

    private void setSelConfigIndex(int index){
        updateTypeStates(configViews,configViews.get(index));
        viewModel.selRoleTypeIndex  = index;
        // Index order matches the role buttons: 0 ADMIN, 1 USER, 2 GUEST, 3 CUSTER. Any other
        // index leaves checkRoleType at its previous value.
        if (index == 0)
            viewModel.checkRoleType = RoleType.ADMIN;
        else if (index == 1)
            viewModel.checkRoleType = RoleType.USER;
        else if (index == 2)
            viewModel.checkRoleType = RoleType.GUEST;
        else if (index == 3)
            viewModel.checkRoleType = RoleType.CUSTER;

        LogUtils.iTag(TAG,"setSelConfigIndex selRoleTypeIndex:" + viewModel.selRoleTypeIndex + ",index=" + index);
    }

    private void updateTypeStates(List<ShareInfoButton>buttons,ShareInfoButton infoButton){
        for (ShareInfoButton button : buttons){
            // Only the button identical to infoButton is marked selected; if infoButton is not in
            // the list, every button ends up unselected.
            button.setSelectedState(button == infoButton);
        }
    }


    public void onClickQrcodeShare(View view){

        // When UbiaUtil.isDoubleClick reports true, the tap is ignored and no second activity is
        // started.
        if (UbiaUtil.isDoubleClick())
            return;

        Intent intent = new Intent(this,ShareQrCodeActivity.class);
        intent.putExtra("uid",viewModel.uid);


        // Positions are sent, not minute or count values, so ShareQrCodeActivity must use the same
        // button order to interpret them.
        intent.putExtra("qr_minuts",viewModel.selServiceMinutsIndex);
        intent.putExtra("qr_limits",viewModel.selLimitsIndex);
        intent.putExtra("qr_type",viewModel.selRoleTypeIndex);
        String permissionListName = viewModel.getPermissionListName();
        intent.putExtra("qr_permissions", permissionListName);

        startActivity(intent);

        LogUtils.iTag(TAG,"onClickQrcodeShare " + " MinutsIndex :" + viewModel.selServiceMinutsIndex
                + ", LimitsTimes=" + viewModel.selLimitsIndex + ",RoleType="
                + viewModel.checkRoleType+",permissions="+permissionListName);

    }

    public void setPermission(RoleType roleType){
        // Each role reads its own stored permission set. A RoleType constant not listed here
        // leaves the adapter state unchanged.
        switch (roleType){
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


    public void onClickShowRolePermission(View view)
    {
        if (UbiaUtil.isDoubleClick())
            return;
        LogUtils.iTag(TAG,"onClickShowRolePermission selRoleTypeIndex:" + viewModel.selRoleTypeIndex);
        // No dialog is opened here; it appears from the showSharePermissionData observer once the
        // view model publishes a list.
        viewModel.getPermissions();
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The activity is registered with the app-wide manager before the base class runs its own
        // onCreate.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // Both calls run after super.onCreate because they use viewModel and binding, which this
        // class never assigns itself.
        initExral();
        initView();
    }

    public void showSharePermissionDialog(Context context){
        try
        {
            if(permissionListAdapter ==null){
                permissionListAdapter = new PermissionListAdapter(this);
            }

            final Dialog dialog = new Dialog(context, R.style.Theme_Transparent);
            LayoutInflater inflater     = dialog.getLayoutInflater();
            View v                      = inflater.inflate(R.layout.dialog_share_config_permission, null);
            // Taps outside do not close the dialog; the cancel and save buttons call dismiss.
            dialog.setCanceledOnTouchOutside(false);
            ((TextView)v.findViewById(R.id.permission_cancel)).setOnClickListener(v12 -> dialog.dismiss());
            ((TextView)v.findViewById(R.id.permission_save)).setOnClickListener(v1 -> {
                // The adapter's current toggle state is handed to the view model before the dialog
                // closes.
                viewModel.savePermission(permissionListAdapter.getPermission());
                dialog.dismiss();
            });
            ListView listView = (ListView) v.findViewById(R.id.permission_lv);
            listView.setAdapter(permissionListAdapter);
            // Height is computed from the adapter's rows before setPermission loads the role's
            // state.
            setListViewHeight(listView);
            // checkRoleType follows the selected role button because setSelConfigIndex updates it
            // on every selection.
            setPermission(viewModel.checkRoleType);
            dialog.setContentView(v);
            dialog.show();
            // Size and position are applied after show(). The dialog is centered, fills the width
            // minus 100 px of decor padding on each side, and wraps its height.
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams p = window.getAttributes();
                window.getDecorView().setPadding(100,0,100,0);
                p.gravity = Gravity.CENTER;
                p.width = WindowManager.LayoutParams.MATCH_PARENT;
                p.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialog.getWindow().setAttributes(p);
            }
        }
        catch (Exception e)
        {
            // Any failure while building the dialog is only printed, and the dialog may not
            // appear.
            e.printStackTrace();
        }
    }


    public void setListViewHeight(ListView listView){

        // Only the first row is measured, and every row is assumed to have that height. getView(0)
        // therefore needs at least one item in the adapter.
        View listItem = permissionListAdapter.getView(0, null, listView);

        listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int	itemHeight = listItem.getMeasuredHeight();
        // A zero measured height returns early and leaves the list's layout height unchanged.
        if(itemHeight == 0){
            return;
        }
        int totalHeight = 0;
        int	listViewItemCount = permissionListAdapter.getCount();
        // Devices without PTZ hide the last permission row
        if (viewModel.uid != null) {
            Device device = DeviceManagerment.getDevice(viewModel.uid);
            // When ptz is 0, one row is left out of the height. For example, with 6 items of 40 px
            // and a 1 px divider, the sum is 5 × 41 = 205 instead of 246.
            if (device != null && device.deviceInfo.ptz == 0) {
                listViewItemCount = permissionListAdapter.getCount() - 1;
            }
        }
        for (int i = 0; i < listViewItemCount; i++){
            totalHeight += itemHeight + listView.getDividerHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The dp_10 dimension is added once on top of the row sum as extra room below the last
        // row.
        params.height = totalHeight + (int)getResources().getDimension(R.dimen.dp_10);
        listView.setLayoutParams(params);
        listView.requestLayout();
    }


}
