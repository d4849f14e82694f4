/*
 * Shows the saved location list from the local database in a ListView and lets the user add
 * entries or delete them by swiping. onCreate gives the view model a LocalDB before initView runs,
 * because initView ends by loading the list from viewModel.mLocalDB. The view model's
 * localInfoList is the shared state: refreshList copies it into the adapter and hides the list
 * when it is empty. Both the initial load and every reflashListData emission go through
 * refreshList. Adding opens a map screen or LocalAddActivity, depending on UbiaAppUtils checks.
 */
package cn.sylato.home.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProviders;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.bean.LocalInfo;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.LocalListViewModel;
import cn.sylato.mv.utils.UbiaAppUtils;
import cn.sylato.util.UbiaUtil;
import cn.sylato.widget.FamilyListAdapter;

import com.cysatec.database.LocalDB;
import com.cysatec.widget.DialogUtil;
import com.eldania.uboxpro.databinding.ActivityFamilyListBinding;

public class LocalListActivity extends BaseCommActivity<ActivityFamilyListBinding,LocalListViewModel> implements FamilyListAdapter.onSwipeListener {

    private String TAG="LocalListAct@"+Integer.toHexString(hashCode());
    public ListView familyLv;
    private FamilyListAdapter adapter;
    public RelativeLayout addBtn;
    @Override
    public LocalListViewModel initViewModel() {
        HomeViewModelFactory factory = HomeViewModelFactory.getInstance(this.getApplication());
        return ViewModelProviders.of(this, factory).get(LocalListViewModel.class);
    }
    /**
     * Reads the list synchronously into the view model and builds a fresh adapter with this
     * activity as its swipe listener. refreshList then both fills the adapter and sets the list's
     * visibility.
     */
    private void getFamilyList(){
        try{
            viewModel.localInfoList=viewModel.mLocalDB.getLocalList();
            adapter = new FamilyListAdapter(this);
            adapter.setOnDelListener(LocalListActivity.this);
            familyLv.setAdapter(adapter);
            adapter.setData(viewModel.localInfoList);
            refreshList();

        }catch(Exception e){}
    }

    /**
     * When isUcon holds, isSupportGoogle picks AddMapActivity (true) or AddAMapActivity (false).
     * Otherwise the flow goes to LocalAddActivity. In every branch a non-null viewModel.localInfo
     * travels under the "localinfo" key.
     */
    private void gotoAddMap(){
        if(UbiaAppUtils.isUcon()){
            if(UbiaAppUtils.isSupportGoogle(LocalListActivity.this)){
                Intent intent=new Intent(this, AddMapActivity.class);
                if(viewModel.localInfo!=null){
                    Bundle b = new Bundle();
                    b.putSerializable("localinfo", viewModel.localInfo);
                    intent.putExtras(b);
                }
                startActivity(intent);
            }else{
                Intent intent=new Intent(this, AddAMapActivity.class);
                if(viewModel.localInfo!=null){
                    Bundle b = new Bundle();
                    b.putSerializable("localinfo", viewModel.localInfo);
                    intent.putExtras(b);
                }
                startActivity(intent);
            }

        }else{
            if(viewModel.localInfo!=null){
                gotoLocalAdd(viewModel.localInfo);
            }else{
                gotoLocalAdd(null);
            }
        }
    }
    /**
     * A null localInfo starts the add screen with no extras, so that screen gets no "localinfo"
     * entry to edit.
     */
    private void gotoLocalAdd(LocalInfo localInfo){
        Intent intent=new Intent(this, LocalAddActivity.class);
        if(localInfo!=null){
            Bundle b = new Bundle();
            b.putSerializable("localinfo", localInfo);
            intent.putExtras(b);
        }
        startActivity(intent);
    }
    private void initView() {

        binding.detailTitle.title.setText(getString(R.string.main_family_add_list_title));
        familyLv=binding.familyLv;
        addBtn=binding.familyAddLl;
        binding.addTv.setText(R.string.main_family_add);
        try{
            // Only positions at or past the end of localInfoList open an empty add screen; for
            // example, with 3 entries, position 3 does and positions 0 to 2 do nothing here.
            familyLv.setOnItemClickListener((parent, view, position, id) -> {
                if(position>=viewModel.localInfoList.size()){
                    gotoLocalAdd(null);
                }
            });
        }catch (Exception e){}


        addBtn.setOnClickListener(v -> {
            gotoAddMap();
        });
        // Loading comes last so familyLv is already assigned when getFamilyList sets the adapter
        // on it.
        getFamilyList();
    }

    @Override
    public void back(View view) {
        // The double-click guard drops a rapid second press.
        if (UbiaUtil.isDoubleClick()) {
            return;
        }
        finish();
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_family_list;
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initViewObservable() {
        // The emitted value is ignored; each emission re-applies the current localInfoList.
        viewModel.reflashListData.observe(this,isTrue->{
            refreshList();
        });
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must happen before initView, whose final step reads from this database.
        viewModel.mLocalDB=new LocalDB(getApplication());
        initView();
    }

    @Override
    public void onResume() {
        // The view model's own reload runs on every resume, before super.onResume.
        viewModel.getFamilyList();
        super.onResume();
    }

    private void refreshList(){
        adapter.setData(viewModel.localInfoList);
        // An empty list hides the ListView with GONE so it takes no layout space.
        if(viewModel.localInfoList.size()==0){
            familyLv.setVisibility(View.GONE);
        }else{
            familyLv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDel(int index) {
        // An in-range entry whose id still has a device (isDeviceExist) is not deleted; a tip
        // dialog explains why. An index outside the list shows the same text as a message and
        // deletes nothing.
        if(index<viewModel.localInfoList.size()){
            LocalInfo info = viewModel.localInfoList.get(index);
            if(viewModel.isDeviceExist(info.getId())){
                DialogUtil.getInstance().showCommTipDialog(this, getString(R.string.comm_delete_local_exist), getString(R.string.comm_ok), null);
            }else{
                viewModel.deleteFamily(viewModel.localInfoList.get(index));
            }
        }else{
            getHelper().showMessage(getString(R.string.comm_delete_local_exist));
        }
    }

    /**
     * The modify swipe action has no effect on this screen.
     */
    @Override
    public void onModify(int index) {

    }
}
