/*
 * Shows the user's coupons in a RecyclerView, filled from the view model's couponListEvent after
 * onCreate calls loadData. Each emission shows or hides the empty view. The first list creates the
 * adapter, and later lists replace its data.
 */
package cn.sylato.my.ui;

import android.os.Bundle;
import android.view.View;

import cn.sylato.mvvm.base.BaseActivity;
import cn.sylato.my.R;
import cn.sylato.widget.MyCouponAdapter;
import cn.eldania.uboxpro.databinding.ActivityMyCouponBinding;

import com.alibaba.android.arouter.facade.annotation.Route;

import java.util.List;

@Route(path = "/my/Coupon")
public class MyCouponActivity extends BaseActivity<ActivityMyCouponBinding, MyCouponViewModel> {
    private MyCouponAdapter adapter;


    private void initView(){
        binding.titleBar.title.setText(R.string.my_coupon);
    }

    @Override
    public int initContentView(Bundle savedInstanceState) {
        return R.layout.activity_my_coupon;
    }

    @Override
    public int initVariableId() {
        return 0;
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        viewModel.uc.couponListEvent.observe(this, couponList->{
            // An empty list still reaches the adapter, so the recycler and the empty view stay in
            // step.
            if(couponList.isEmpty()){
                binding.emptyView.setVisibility(View.VISIBLE);
            }else{
                binding.emptyView.setVisibility(View.GONE);
            }
            if(adapter==null){
                adapter=new MyCouponAdapter(couponList);
                binding.recyclerView.setAdapter(adapter);
            }else {
                adapter.setNewData(couponList);
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Passing the activity lets the view model check that it is still alive before showing a
        // dialog.
        viewModel.loadData(this);
    }
}
