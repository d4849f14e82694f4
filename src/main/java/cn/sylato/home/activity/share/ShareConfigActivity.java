/*
 * Chooses whom to share with for the "uid" passed in the intent, either by tapping a friend from
 * the view model's list or by typing an account. Both paths set the shared view model fields
 * isFriend, shareUuid, nikeName and account, then end in gotoPermissionPages, which forwards them
 * to SharePermissionActivity. Some paths first go through view model requests such as
 * checkIsRegister, whose answers come back through the LiveData observers in initViewObservable.
 * onCreate must read uid before any navigation. initView must also create friendListAdapter before
 * initListData attaches it.
 */
package cn.sylato.home.activity.share;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.json.FriendJsonBean;
import cn.sylato.home.R;
import cn.sylato.home.adapter.FriendListAdapter;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.ShareConfigViewModel;
import cn.sylato.mvvm.utils.RegexUtils;
import cn.sylato.util.ActivityManager;
import cn.sylato.util.UbiaUtil;

import com.eldania.uboxpro.databinding.ActivityShareConfigBinding;

public class ShareConfigActivity extends BaseCommActivity<ActivityShareConfigBinding, ShareConfigViewModel> {
    private final String TAG = "ShareConfigAct@" + Integer.toHexString(hashCode());
    public EditText shareAccountEt;
    public ListView friendLv;

    @Override
    public ShareConfigViewModel initViewModel() {
        HomeViewModelFactory factory = HomeViewModelFactory.getInstance(this.getApplication());
        return ViewModelProviders.of(this, factory).get(ShareConfigViewModel.class);
    }

    private FriendListAdapter friendListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity registers with ActivityManager before super.onCreate runs.
        ActivityManager.getAppManager().addActivity(this);
        super.onCreate(savedInstanceState);
        // uid is stored first because every permission-page intent forwards it.
        viewModel.uid = getIntent().getStringExtra("uid");
        initView();
        // This runs after initView because friendListAdapter is only created at the end of
        // initView.
        initListData();
    }

    /**
     * 获取用户默认好友、共享的好友
     */
    private void initListData() {
        friendLv.setAdapter(friendListAdapter);
        viewModel.getFriendList();
    }

    /**
     * uuid and nickname are added only when isFriend is true, while is_friend is always sent. For
     * example, the typed-account path clears isFriend, so the next screen gets only the account,
     * uid and is_friend=false, even if shareUuid still holds a value from an earlier tap.
     */
    private void gotoPermissionPages(String accoutName) {
        Intent intent = new Intent(this, SharePermissionActivity.class);
        intent.putExtra("share_accout", accoutName);
        intent.putExtra("uid", viewModel.uid);
        if (viewModel.isFriend) {
            intent.putExtra("uuid", viewModel.shareUuid);
            intent.putExtra("share_nickname", viewModel.nikeName);
        }
        intent.putExtra("is_friend", viewModel.isFriend);
        startActivity(intent);
    }

    private void initView() {
        binding.detailTitle.title.setText(getString(R.string.setting_share_manager));
        shareAccountEt = binding.shareAccountEt;

        friendLv = binding.friendLv;
        friendLv.setOnItemClickListener((parent, view, position, id) -> {
            // The row position is used as an index into friendLists.
            FriendJsonBean.Friend friend = viewModel.friendLists.get(position);
            if (friend != null) {
                viewModel.nikeName = friend.getFriend_user_name();
                if (!friend.getFriend_account().contains("aws$")
                        && !friend.getFriend_account().contains("apple$")
                        && friend.getFriend_account().contains("@")
                        && !friend.getFriend_uid().equals("0")) {
                    viewModel.isFriend = true;
                    viewModel.userCandidates(friend.getFriend_account());
                } else {
                    viewModel.isFriend = true;
                    // shareUuid comes from the friend's uuid when the uid is "0" and the uuid is
                    // present, or when the account has "apple$". Otherwise it is the numeric id as
                    // text. For example, id 57 becomes "57".
                    if (friend.getFriend_uid().equals("0") && friend.getUuid() != null) {
                        viewModel.shareUuid = friend.getUuid();
                    } else if (friend.getFriend_account().contains("apple$")) {
                        viewModel.shareUuid = friend.getUuid();
                    } else {
                        viewModel.shareUuid = friend.getId() + "";
                    }
                    gotoPermissionPages(friend.getFriend_account());
                }
            }

        });

        shareAccountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear-input icon is visible only while the field holds text.
                if ("".equals(s.toString())) {
                    binding.imCleanInput.setVisibility(View.GONE);
                } else {
                    binding.imCleanInput.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        friendListAdapter = new FriendListAdapter(this);

    }


    public void onClickCleanInput(View view) {
        // Focus returns to the field even when it was already empty.
        if (!TextUtils.isEmpty(shareAccountEt.getText().toString())) {
            shareAccountEt.setText("");
        }
        shareAccountEt.requestFocus();
    }


    public void onClickShareNext(View view) {

        // The account is lowercased before validation, so mixed-case input is checked and
        // forwarded in lower case.
        String accoutName = UbiaUtil.lowCaseAccount(shareAccountEt.getText().toString());
        if (TextUtils.isEmpty(accoutName)) {
            getHelper().showMessage(R.string.setting_share_user_hint);
        } else {
            // Resetting isFriend keeps friend-only extras left over from an earlier row tap out of
            // the intent.
            viewModel.isFriend = false;
            viewModel.account = accoutName;
            // Only an email or an exact mobile number is checked for registration, with the answer
            // coming through isAccoutRegisterData. Any other non-empty text goes straight to the
            // permission page.
            if (RegexUtils.isEmail(accoutName) || RegexUtils.isMobileExact(accoutName)) {
                viewModel.checkIsRegister(accoutName);
            } else {
                gotoPermissionPages(viewModel.account);
            }
        }
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_share_config;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initViewObservable() {
        viewModel.resetListData.observe(this, isTrue -> {
            // The adapter is reloaded from friendLists on each emission, whatever value it
            // carries.
            friendListAdapter.setData(viewModel.friendLists);
        });
        viewModel.showPermissionMsgData.observe(this, isTrue -> {
            gotoPermissionPages(viewModel.account);
        });
        viewModel.isAccoutRegisterData.observe(this, isTrue -> {
            // A false answer does nothing here. A true answer sends an account containing "@" to
            // userCandidates, and any other account goes straight to the permission page.
            if (isTrue) {
                viewModel.isFriend = false;
                if (viewModel.account.contains("@")) {
                    viewModel.userCandidates(viewModel.account);
                } else {
                    gotoPermissionPages(viewModel.account);
                }
            }

        });

    }

}
