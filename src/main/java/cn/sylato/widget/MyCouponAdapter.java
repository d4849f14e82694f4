/*
 * Binds a list of coupon records to RecyclerView rows. Each row shows the discount, name, expiry
 * and an expandable block of usage rules, styled grey when the coupon is used or expired and red
 * when it can be redeemed. Tapping the action button of a redeemable coupon picks candidate
 * devices from DeviceManagerment.DeviceList. Card-flow coupons need 4G card devices and a server
 * query of purchasable suits before the data plan page opens. Other coupons need cloud-capable
 * devices and open the AI cloud page directly. The context saved in onCreateViewHolder is shared
 * by every helper that loads strings, colours or dialogs.
 */
package cn.sylato.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.sylato.UBell.R;
import cn.sylato.bean.CouponBean;
import cn.sylato.bean.DeviceInfo;
import cn.sylato.mvvm.base.BaseActivity;
import cn.sylato.util.DateUtil;
import cn.sylato.util.UbiaUtil;
import cn.eldania.uboxpro.databinding.ItemCouponBinding;

import com.alibaba.android.arouter.launcher.ARouter;
import com.cysatec.Device;
import com.cysatec.deviceHandle.DeviceUtil;
import com.cysatec.manager.DeviceManagerment;
import com.blankj.utilcode.util.LanguageUtils;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItem;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItem;
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MyCouponAdapter extends RecyclerView.Adapter<MyCouponAdapter.CouponViewHolder> {

    /**
     * Taken from the parent in onCreateViewHolder and null until then; every helper that reads
     * resources or shows a dialog depends on it.
     */
    private Context mContext;
    /**
     * Backing list of rows; a null list is reported as zero rows by getItemCount, and the whole
     * reference is replaced by setNewData.
     */
    private List<CouponBean> mData;
    /**
     * Last no-device tip dialog, kept so showNoAvailableDevice can tell whether one is already on
     * screen before opening another.
     */
    private Dialog noAvailableDeviceDialog;

    /**
     * Keeps the caller's list reference as given.
     */
    public MyCouponAdapter(List<CouponBean> mData) {
        this.mData = mData;
    }

    /**
     * Runs the card package query on the io scheduler and handles the reply on the main thread,
     * with a wait dialog dismissed on both success and error. Devices are checked in list order,
     * subscription suits before single-purchase suits, and the first device found in either opens
     * the data plan page with PAY_TYPE 1. A failed call, a non-zero code, missing data or no match
     * all end in the no-device tip.
     */
    @SuppressLint("CheckResult")
    private void getSuits(List<Device> deviceList) {
        showQueryPackageDialog();
        // The request is sent with no fields set.
        UbiaApiType_CardPackageServicesRequest request = new UbiaApiType_CardPackageServicesRequest();
        ServerApiClient.getApiService()
                .callCardPackageServicesV2(request)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> {
                    dismissQueryPackageDialog();
                    if (response.getCode() == 0 && response.getData() != null) {
                        UbiaApiType_CardPackageServicesReplyData.Data data = response.getData();
                        for (Device device : deviceList) {
                            // 判断当前设备是否可以购买aggregated package
                            if (hasPurchasableSuit(data.card_subscription_suits, device.getUid())) {
                                //有适合购买的设备，跳转到卡页面
                                ARouter.getInstance().build("/pay/main/data_plan").withInt("PAY_TYPE", 1).navigation();
                                // Returning here ends the scan, so only one navigation happens
                                // even when several devices would match.
                                return;
                            }
                            if (hasPurchasableSuit(data.card_sgl_purchase_suits, device.getUid())) {
                                //有适合购买的设备，跳转到卡页面
                                ARouter.getInstance().build("/pay/main/data_plan").withInt("PAY_TYPE", 1).navigation();
                                return;
                            }
                        }
                        // Reached only after every device has been checked against both suit lists
                        // without a match.
                        showNoAvailableDevice();
                    } else {
                        showNoAvailableDevice();
                    }
                }, throwable -> {
                    dismissQueryPackageDialog();
                    showNoAvailableDevice();
                });
    }

    /**
     * Returns true when some suit's iccid_infos holds an entry whose device_id equals the given
     * id. A null or empty list, an empty card_aggregated_packages on the first suit, or an empty
     * id all return false up front. Null suits, null iccid lists and null entries are skipped, and
     * any exception thrown while checking is swallowed and also yields false.
     */
    private boolean hasPurchasableSuit(List<UbiaApiType_CardSuitItem> suits, String id) {
        try {
            if (suits == null || suits.isEmpty()) {
                return false;
            }
            // Only the first suit's package list is examined here; the loop below scans every
            // suit's iccid list regardless of its own packages.
            if (suits.get(0).card_aggregated_packages.isEmpty()) {
                return false;
            }
            if (TextUtils.isEmpty(id)) {
                return false;
            }
            for (UbiaApiType_CardSuitItem suit : suits) {
                if (suit == null || suit.iccid_infos == null) {
                    continue;
                }
                for (UbiaApiType_IccidInfoItem iccidInfo : suit.iccid_infos) {
                    if (iccidInfo == null) {
                        continue;
                    }
                    if (TextUtils.equals(id, iccidInfo.device_id)) {
                        return true;
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }


    @NonNull
    @Override
    public CouponViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Captured before any bind happens, because onBindViewHolder and all helpers read
        // resources through it.
        mContext = parent.getContext();
        ItemCouponBinding binding = ItemCouponBinding.inflate(LayoutInflater.from(mContext), parent, false);
        return new CouponViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponViewHolder holder, int position) {
        final CouponBean couponBean = mData.get(position);
        ItemCouponBinding binding = holder.binding;

        UbiaApiType_UserCouponInfo bean = couponBean.getCouponInfo();

        // Chinese-language systems show the price as a fraction of ten (折) instead of percent off.
        // For example, discount_percent 15 gives (100 - 15) / 10.0 = 8.5, shown as 8.5, and
        // discount_percent 20 gives 8.0, which stripTrailingZeros turns into 8. Building the
        // BigDecimal from String.valueOf keeps the short decimal text instead of the double's full
        // binary expansion.
        if (LanguageUtils.getSystemLanguage().getLanguage().equals("zh")) {
            double fWithDecimal = (100L - bean.discount_percent) / 10.0;
            BigDecimal fBigDecimal = new BigDecimal(String.valueOf(fWithDecimal));
            String fStr = fBigDecimal.stripTrailingZeros().toPlainString();
            binding.tvDiscount.setText(fStr);
            binding.tvDiscountUnit.setText("折");
        } else {
            // Other languages show the stored percent unchanged, so 15 becomes 15% with the unit
            // off.
            binding.tvDiscount.setText(bean.discount_percent + "%");
            binding.tvDiscountUnit.setText("off");
        }

        binding.tvName.setText(bean.name);
        // use_expire_at_utc holds seconds; the 1000L factor converts to milliseconds in long
        // arithmetic before formatting.
        binding.tvExpirationDate.setText(mContext.getText(R.string.coupon_expiration_date) + "："
                + DateUtil.formatToNormalStyle(bean.use_expire_at_utc * 1000L));
        setUsageRules(binding, bean);

        // Both flags are computed once here for styling; the click handler below reads them again
        // at tap time.
        boolean isUsed = isCouponUsed(bean);
        boolean isExpired = isCouponExpired(bean);
        ViewGroup.LayoutParams layoutParams = binding.layoutCoupon.getLayoutParams();

        // When both flags hold, the used label wins because it is tested first.
        if (isUsed || isExpired) {
            if (isUsed) {
                binding.tvAction.setText(R.string.coupon_used);
            } else if (isExpired) {
                binding.tvAction.setText(R.string.coupon_expired);
            }
            binding.tvAction.setBackground(null);
            binding.tvAction.setTextColor(mContext.getResources().getColor(R.color.color_setting_title, null));
            binding.tvDiscount.setTextColor(mContext.getResources().getColor(R.color.color_setting_title, null));
            binding.tvDiscountUnit.setTextColor(mContext.getResources().getColor(R.color.color_setting_title, null));
            binding.tvName.setTextColor(mContext.getResources().getColor(R.color.color_setting_title, null));
            binding.tvExpirationDate.setTextColor(mContext.getResources().getColor(R.color.color_setting_title, null));
            // Expanded rows get the taller height, a flipped arrow and visible rules text, while
            // collapsed rows get the shorter height and hide the rules. Only the height on the
            // existing params object is changed here; it is applied after the branch.
            if (couponBean.isExpanded()) {
                binding.layoutCoupon.setBackgroundResource(R.drawable.bg_coupon_unable_use_expand);
                binding.ivArrow.setRotation(180);
                binding.tvUsageRules.setVisibility(View.VISIBLE);
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp_767);
            } else {
                binding.layoutCoupon.setBackgroundResource(R.drawable.bg_coupon_unable_use);
                binding.ivArrow.setRotation(0);
                binding.tvUsageRules.setVisibility(View.GONE);
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp_283);
            }
        } else {
            binding.tvAction.setText(R.string.coupon_redeem);
            binding.tvAction.setBackgroundResource(R.drawable.bg_shape_red_btn);
            binding.tvAction.setTextColor(mContext.getResources().getColor(R.color.fff9ea, null));
            binding.tvDiscount.setTextColor(mContext.getResources().getColor(R.color.red_e02020, null));
            binding.tvDiscountUnit.setTextColor(mContext.getResources().getColor(R.color.red_e02020, null));
            binding.tvName.setTextColor(mContext.getResources().getColor(R.color.black, null));
            binding.tvExpirationDate.setTextColor(mContext.getResources().getColor(R.color.red_e02020, null));
            if (couponBean.isExpanded()) {
                binding.layoutCoupon.setBackgroundResource(R.drawable.bg_coupon_normal_expand);
                binding.ivArrow.setRotation(180);
                binding.tvUsageRules.setVisibility(View.VISIBLE);
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp_767);
            } else {

                binding.layoutCoupon.setBackgroundResource(R.drawable.bg_coupon_normal);
                binding.ivArrow.setRotation(0);
                binding.tvUsageRules.setVisibility(View.GONE);
                layoutParams.height = mContext.getResources().getDimensionPixelSize(R.dimen.dp_283);
            }
        }
        // Setting the params again makes the view pick up the height changed above.
        binding.layoutCoupon.setLayoutParams(layoutParams);

        // The flag lives on the bean rather than the view, so the expanded state survives view
        // recycling; the row is then rebound to redraw it. The position used is the one captured
        // at this bind.
        binding.layoutExpand.setOnClickListener(v -> {
            couponBean.setExpanded(!couponBean.isExpanded());
            notifyItemChanged(position);
        });

        // Used and expired coupons ignore taps, since their state is checked again when the tap
        // happens.
        binding.tvAction.setOnClickListener(v -> {
            if (isCouponUsed(bean) || isCouponExpired(bean)) {
                return;
            }
            //判断优惠券类型做跳转
            if (TextUtils.equals(bean.product_category, "cardflow")) {
                //卡流量优惠券
                final List<Device> targetCloudDevices = findTarget4GDevices(bean);
                if (targetCloudDevices.isEmpty()) {
                    //没有符合条件的设备
                    showNoAvailableDevice();
                    return;
                }
                //跳转到符合条件的卡页面
                getSuits(targetCloudDevices);
            } else {
                //云存储及通用优惠券
                final List<Device> targetCloudDevices = findTargetCloudDevices(bean);
                if (targetCloudDevices.isEmpty()) {
                    //没有符合条件的设备
                    showNoAvailableDevice();
                    return;
                }
                //跳转到符合条件的设备的ai云页面
                ARouter.getInstance().build("/pay/main/ai_cloud")
                        .withInt("PAY_TYPE", 4).navigation();
            }
        });

    }

    /**
     * Shows the wait dialog only when the context is a BaseActivity; with any other context the
     * query runs without one.
     */
    private void showQueryPackageDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity)mContext).showDialog(mContext.getString(R.string.comm_com_wait));
        }
    }

    /**
     * Paired with showQueryPackageDialog and under the same BaseActivity condition.
     */
    private void dismissQueryPackageDialog() {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity)mContext).dismissDialog();
        }
    }

    /**
     * Keeps a single tip on screen when taps or server replies arrive while an earlier tip is
     * still visible.
     */
    private void showNoAvailableDevice() {
        if (noAvailableDeviceDialog != null && noAvailableDeviceDialog.isShowing()) {
            return;
        }
        // The OK handler dismisses through the field, which holds this dialog at the time of the
        // click.
        noAvailableDeviceDialog = com.cysatec.widget.DialogUtil.getInstance().showCommTipDialog(mContext,
                mContext.getString(R.string.coupon_no_available_devices),
                mContext.getString(R.string.comm_ok), v -> noAvailableDeviceDialog.dismiss());
    }

    /**
     * Builds the multi-line rules text. It lists applicable devices (partial when pids is
     * non-empty, otherwise all), applicable package, valid period, validity in days, usage
     * description and source, each as a localized label, a full-width colon and a value.
     */
    private void setUsageRules(ItemCouponBinding binding, UbiaApiType_UserCouponInfo bean) {
        //适用设备
        StringBuilder ruleBuilder = new StringBuilder();
        ruleBuilder.append(mContext.getString(R.string.coupon_applicable_devices)).append("：");
        if (bean.pids != null && !bean.pids.isEmpty()) {
            ruleBuilder.append(mContext.getString(R.string.coupon_partial_devices));
        } else {
            ruleBuilder.append(mContext.getString(R.string.coupon_all_devices));
        }

        ruleBuilder.append("\n");

        //适用套餐
        ruleBuilder.append(mContext.getString(R.string.coupon_applicable_package)).append("：");
        // Each known category prints a whole-plan label when months contains "all". Otherwise it
        // prints a category label followed by one formatted entry per month, joined by slashes;
        // for example, months ["1", "12"] gives entry1/entry12 once the trailing slash is removed.
        // A category outside these three leaves the package value blank.
        if (TextUtils.equals(bean.product_category, "all")) {
            if (bean.months.contains("all")) {
                ruleBuilder.append(mContext.getString(R.string.coupon_general_package));
            } else {
                ruleBuilder.append(mContext.getString(R.string.coupon_general));
                for (String month : bean.months) {
                    ruleBuilder.append(mContext.getString(R.string.coupon_month_package_format, month));
                    ruleBuilder.append("/");
                }
                // With no months no slash was written, so lastIndexOf would return -1 and
                // deleteCharAt would throw; this guard skips the removal.
                if (!bean.months.isEmpty()) {
                    ruleBuilder.deleteCharAt(ruleBuilder.lastIndexOf("/"));
                }
            }
        } else if (TextUtils.equals(bean.product_category, "cloudstorage")) {
            if (bean.months.contains("all")) {
                ruleBuilder.append(mContext.getString(R.string.coupon_ai_cloud_plan));
            } else {
                ruleBuilder.append(mContext.getString(R.string.pay_ai_cloud_plan));
                for (String month : bean.months) {
                    ruleBuilder.append(mContext.getString(R.string.coupon_month_package_format, month));
                    ruleBuilder.append("/");
                }
                if (!bean.months.isEmpty()) {
                    ruleBuilder.deleteCharAt(ruleBuilder.lastIndexOf("/"));
                }
            }
        } else if (TextUtils.equals(bean.product_category, "cardflow")) {
            if (bean.months.contains("all")) {
                ruleBuilder.append(mContext.getString(R.string.coupon_data_plan));
            } else {
                ruleBuilder.append(mContext.getString(R.string.my_four_data_plan));
                for (String month : bean.months) {
                    ruleBuilder.append(mContext.getString(R.string.coupon_month_package_format, month));
                    ruleBuilder.append("/");
                }
                if (!bean.months.isEmpty()) {
                    ruleBuilder.deleteCharAt(ruleBuilder.lastIndexOf("/"));
                }
            }
        }

        //有效期
        ruleBuilder.append("\n").append(mContext.getString(R.string.coupon_valid_period)).append("：")
                .append(DateUtil.formatToEventDateStyle(bean.valid_start_at_utc_sec * 1000L))
                .append("~").append(DateUtil.formatToEventDateStyle(bean.valid_end_at_utc_sec * 1000L));

        // valid_minutes becomes whole days by rounding minutes / 1440.0: 4320 gives 3, and 2000
        // gives about 1.39, which rounds to 1.
        ruleBuilder.append("\n").append(mContext.getString(R.string.coupon_validity_period))
                .append("：").append(mContext.getString(R.string.coupon_valid_days_tip, String.valueOf(Math.round(bean.valid_minutes / 1440.0))));

        //使用说明
        ruleBuilder.append("\n").append(mContext.getString(R.string.coupon_usage_description)).append("：").append(bean.usage_rules);
        //来源
        ruleBuilder.append("\n").append(mContext.getString(R.string.coupon_source)).append("：").append(bean.coupon_source);
        binding.tvUsageRules.setText(ruleBuilder.toString());
    }
    /**
     * Collects devices from the shared list that have device info, are 4G, pass
     * UbiaUtil.isUbiaCard and, when the coupon lists pids, have a matching productId. A null
     * coupon or empty pids accepts every qualifying device; in that case isCouponProductMatched is
     * never called, because checkAllDevices short-circuits it.
     */
    private List<Device> findTarget4GDevices(UbiaApiType_UserCouponInfo coupon) {
        List<Device> targetDeviceList = new ArrayList<>();
        boolean checkAllDevices = (coupon == null)
                || (coupon.pids == null) || coupon.pids.isEmpty();

        for (Device device : DeviceManagerment.DeviceList) {
            if (device == null) continue;
            if (device.deviceInfo == null || !DeviceUtil.is4GDevice(device.deviceInfo)) {
                continue;
            }
            if (!UbiaUtil.isUbiaCard(device)) {
                continue;
            }
            if (!checkAllDevices && !isCouponProductMatched(coupon, device.deviceInfo.productId)) {
                continue;
            }
            targetDeviceList.add(device);
        }
        return targetDeviceList;
    }
    /**
     * Returns an empty list for any category other than cloudstorage or all. Otherwise it keeps
     * each device that has info and a no_cloud value other than 1, filtered by pids the same way
     * as the 4G search.
     */
    private List<Device> findTargetCloudDevices(UbiaApiType_UserCouponInfo coupon) {
        List<Device> targetDeviceList = new ArrayList<>();
        if (coupon == null || (!TextUtils.equals(coupon.product_category, "cloudstorage")
                && !TextUtils.equals(coupon.product_category, "all"))) {
            return targetDeviceList;
        }

        boolean checkAllDevices = (coupon.pids == null) || coupon.pids.isEmpty();

        for (Device device : DeviceManagerment.DeviceList) {
            if (device == null) continue;
            DeviceInfo deviceInfo = device.deviceInfo;
            if (deviceInfo == null || deviceInfo.no_cloud == 1) {
                continue;
            }
            if (!checkAllDevices && !isCouponProductMatched(coupon, deviceInfo.productId)) {
                continue;
            }
            targetDeviceList.add(device);
        }
        return targetDeviceList;
    }

    /**
     * productId is parsed as a decimal long and compared with each non-null pid after unboxing. A
     * non-numeric or out-of-range id makes parseLong throw, which is caught and gives false. For
     * example, productId "1024" matches pids [7, 1024].
     */
    private boolean isCouponProductMatched(UbiaApiType_UserCouponInfo coupon, String productId) {
        if (coupon == null || coupon.pids == null || productId == null || productId.length() == 0) {
            return false;
        }
        try {
            long productPid = Long.parseLong(productId);
            for (Long pid : coupon.pids) {
                if (pid == null) continue;
                if (pid == productPid) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    /**
     * Expired when the state is end with reason expired, when the state is expired, or when the
     * state is still use_ready and use_expire_at_utc, scaled from seconds to milliseconds, is
     * before now. The coupon must be non-null.
     */
    private boolean isCouponExpired(UbiaApiType_UserCouponInfo coupon) {
        if (TextUtils.equals(coupon.state, "end") && TextUtils.equals(coupon.end_reason, "expired")) {
            return true;
        }
        if (TextUtils.equals(coupon.state, "expired")) {
            return true;
        }
        return coupon.use_expire_at_utc * 1000L < System.currentTimeMillis()
                && TextUtils.equals(coupon.state, "use_ready");
    }

    /**
     * Used when the state is end with reason used, or when the state is using or used.
     */
    private boolean isCouponUsed(UbiaApiType_UserCouponInfo coupon) {
        if (TextUtils.equals(coupon.state, "end") && TextUtils.equals(coupon.end_reason, "used")) {
            return true;
        }
        return TextUtils.equals(coupon.state, "using") || TextUtils.equals(coupon.state, "used");
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing.
        return null == mData ? 0 : mData.size();
    }

    /**
     * Holds the generated binding so bind code reaches the row's views directly.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {

        public ItemCouponBinding binding;

        public CouponViewHolder(ItemCouponBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }

    /**
     * Swaps the list reference and redraws every row without any item-level diff.
     */
    public void setNewData(List<CouponBean> couponBeanList) {
        this.mData = couponBeanList;
        notifyDataSetChanged();
    }

}
