/*
 * Lets the user reorder the view model's device list and save that order. onCreate first has the
 * view model load its list, then initView builds an adapter over it and attaches a drag helper.
 * Long-press drags swap neighbouring rows, and the top and bottom icons move a row to either end
 * of the list. Every reorder edits the adapter's item list in place and then notifies it. Saving
 * hands the ordering to the view model, and its empty-list LiveData shows or hides the empty view
 * and the save button.
 */
package cn.sylato.home.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.base.BaseCommActivity;
import cn.sylato.home.R;
import cn.sylato.home.repository.HomeViewModelFactory;
import cn.sylato.home.viewmodel.DeviceSortingViewModel;

import com.cysatec.Device;
import com.cysatec.widget.DialogUtil;
import com.blankj.utilcode.util.LogUtils;
import com.chad.library.adapter4.BaseQuickAdapter;
import com.chad.library.adapter4.dragswipe.QuickDragAndSwipe;
import com.chad.library.adapter4.dragswipe.listener.DragAndSwipeDataCallback;
import com.chad.library.adapter4.dragswipe.listener.OnItemDragListener;
import com.chad.library.adapter4.viewholder.QuickViewHolder;
import com.eldania.uboxpro.databinding.ActivityMyDevicesortingBinding;

import java.util.Collections;

public class DeviceSortingActivity extends BaseCommActivity<ActivityMyDevicesortingBinding, DeviceSortingViewModel> {
    private static final String TAG = "DeviceSortingAct";
    /**
     * Each reorder handler edits this adapter's item list directly and then notifies it to rebind.
     */
    DeviceEditAdapter mDeviceEditAdapter;
    /**
     * The long-click listener also uses this helper to start a drag at the pressed row.
     */
    QuickDragAndSwipe quickDragAndSwipe;

    @Override
    public DeviceSortingViewModel initViewModel() {
        HomeViewModelFactory factory = HomeViewModelFactory.getInstance(getApplication());
        // The factory lets ViewModelProviders build the view model, and get returns the same
        // instance for this activity across configuration changes.
        return ViewModelProviders.of(this, factory).get(DeviceSortingViewModel.class);
    }

    private void initView() {
        binding.detailTitle.title.setText(R.string.comm_device_sort);
        binding.detailTitle.rightTv.setVisibility(View.GONE);
        mDeviceEditAdapter = new DeviceEditAdapter();

        binding.rv.setLayoutManager(new LinearLayoutManager(DeviceSortingActivity.this));

        // Drag vertically, swipe horizontally; swipe disabled, long-press drag enabled
        quickDragAndSwipe = new QuickDragAndSwipe();
        // The adapter's dataMove does nothing, so list reordering during a drag happens in
        // onItemDragMoving below.
        quickDragAndSwipe.setDataCallback(mDeviceEditAdapter)
                .attachToRecyclerView(binding.rv)
                .setDragMoveFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN)
                .setSwipeMoveFlags(ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT)
                .setItemViewSwipeEnabled(false)
                .setLongPressDragEnabled(true)
                .setItemDragListener(new OnItemDragListener(){
                    @Override
                    public void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos) {
                        LogUtils.dTag(TAG,"quickDragAndSwipe onItemDragStart pos = "+pos);
                    }

                    @Override
                    public void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to) {
                        LogUtils.dTag(TAG,"quickDragAndSwipe onItemDragMoving from = "+from+", to = "+to);
                        // Each move event swaps the two rows. With successive events 0→1 then 1→2,
                        // [A,B,C] becomes [B,A,C] and then [B,C,A].
                        Collections.swap(mDeviceEditAdapter.getItems(), from, to);
                        mDeviceEditAdapter.notifyItemMoved(from, to);
                    }

                    @Override
                    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos) {
                        LogUtils.dTag(TAG,"quickDragAndSwipe onItemDragEnd to = "+pos);
                        QuickViewHolder hold = (QuickViewHolder) viewHolder;
                        // A full rebind after the drop refreshes the arrow icons, because their
                        // enabled or disabled look depends on each row's final position.
                        mDeviceEditAdapter.notifyDataSetChanged();
                    }
                });


        mDeviceEditAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            // Starts the helper's drag at the pressed row's adapter position.
            quickDragAndSwipe.startDrag(position);
            return false;
        });

        binding.rv.setAdapter(mDeviceEditAdapter);

        viewModel.isEdit = true;
        showEdit();

    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_my_devicesorting;
    }


    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public int initVariableId() {
        return 18;
    }

    @Override
    public void initViewObservable() {
        // true means the list is empty, so the empty view is shown. The save button becomes
        // INVISIBLE rather than GONE, so it keeps its layout space.
        viewModel.checkListIsEmptyData.observe(this, isShow -> {
            LogUtils.iTag(TAG, "checkListIsEmptyData isShow=" + isShow);
            if (isShow) {
                binding.mainSortEmptyView.setVisibility(View.VISIBLE);
                binding.btnNext.setVisibility(View.INVISIBLE);
            } else {
                binding.mainSortEmptyView.setVisibility(View.GONE);
                binding.btnNext.setVisibility(View.VISIBLE);
            }
        });
    }

    public void onClickSave(View view){
        // Asks the view model to apply the order currently held in its list.
        viewModel.doDeviceListOrdering();
    }

    private void showComfirmDialog()
    {
        // A null title is passed. The cancel action does nothing, and only the confirm action
        // triggers the ordering.
        DialogUtil.getInstance().showCommTipDialog(this, null, getString(R.string.comm_save_device_sort), getString(R.string.comm_cancel), getString(R.string.comm_ok),
                view -> {
                }, view -> {
                    viewModel.doDeviceListOrdering();
        }
        );
    }

    private void showEdit() {
        LogUtils.dTag(TAG,"showEdit size = "+viewModel.deviceEditList.size());
        // Depends on initDeviceListData having run first (see onCreate), since the size log above
        // and this adapter both read deviceEditList.
        mDeviceEditAdapter.setItems(viewModel.deviceEditList);
        mDeviceEditAdapter.addOnItemChildClickListener(R.id.iv_top, (baseQuickAdapter, view, i) -> {
            // Move to top: remove at i, then insert at 0. Tapping the top icon on C in [A,B,C]
            // (i=2) gives [C,A,B]. The full rebind then updates every row's icons.
            Device removeDevice = mDeviceEditAdapter.getItems().remove(i);
            mDeviceEditAdapter.getItems().add(0,removeDevice);
            mDeviceEditAdapter.notifyDataSetChanged();
        });
        mDeviceEditAdapter.addOnItemChildClickListener(R.id.iv_bottom, (baseQuickAdapter, view, i) -> {
            Device removeDevice = mDeviceEditAdapter.getItems().remove(i);
            // Move to bottom: remove at i, then append. Tapping the bottom icon on A in [A,B,C]
            // (i=0) gives [B,C,A].
            mDeviceEditAdapter.getItems().add(removeDevice);
            mDeviceEditAdapter.notifyDataSetChanged();
        });


        viewModel.isEdit = true;
        if (viewModel.deviceEditList != null) {
            LogUtils.iTag(TAG, "checkOrderActive  orderInfos.size()=" + viewModel.deviceEditList.size());
        }
        // Sets the initial empty or non-empty state the same way the checkListIsEmptyData observer
        // does later.
        if (viewModel.deviceEditList != null && !viewModel.deviceEditList.isEmpty()) {
            binding.mainSortEmptyView.setVisibility(View.GONE);
            binding.btnNext.setVisibility(View.VISIBLE);
        } else {
            binding.mainSortEmptyView.setVisibility(View.VISIBLE);
            binding.btnNext.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The data must load before initView, because showEdit reads deviceEditList to fill the
        // adapter and choose the empty state.
        viewModel.initDeviceListData();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds one row per Device and serves as the drag helper's data callback, so the helper can
     * remove rows through dataRemoveAt.
     */
    public class DeviceEditAdapter extends BaseQuickAdapter<Device, QuickViewHolder> implements DragAndSwipeDataCallback {

        @Override
        public void onBindViewHolder(@NonNull QuickViewHolder holder, int position, @Nullable Device item) {
            holder.setText(R.id.tv_name,item.deviceInfo.nickName);
            ImageView ivTop =  holder.getView(R.id.iv_top);
            ImageView ivBottom =  holder.getView(R.id.iv_bottom);

            // The first row gets a disabled up icon and the last row a disabled down icon. A
            // one-item list matches position 0 first, so its down icon stays enabled.
            if (position == 0)
            {
                ivTop.setBackgroundResource(R.drawable.home_device_move_up_disable);
                ivBottom.setBackgroundResource(R.drawable.home_device_move_down);
            }
            else if (position == (getItemCount()-1))
            {
                ivTop.setBackgroundResource(R.drawable.home_device_move_up);
                ivBottom.setBackgroundResource(R.drawable.home_device_move_dwon_disable);
            }
            else
            {
                ivTop.setBackgroundResource(R.drawable.home_device_move_up);
                ivBottom.setBackgroundResource(R.drawable.home_device_move_down);
            }
        }

        @NonNull
        @Override
        public QuickViewHolder onCreateViewHolder(@NonNull Context context, @NonNull ViewGroup viewGroup, int i) {
            // Every row uses the same layout, whatever the view type argument is.
            return new QuickViewHolder(R.layout.item_my_device_sorting_list2,viewGroup);
        }

        @Override
        public void dataRemoveAt(int i) {
            LogUtils.dTag(TAG,"dataRemoveAt i = "+i);
            // Removes the row from the adapter's own list and updates the view.
            removeAt(i);
        }

        @Override
        public void dataMove(int i, int i1) {

        }
    }
}
