/*
 * Builds the device list inside a single-purchase or subscription order detail by filling a
 * LinearLayout with inflated groups and generated rows. Both public entry points call bindGroups.
 * It uses findSelection to match each order device to a local box device, a suit's ICCID entry, a
 * card package and a price detail. Devices that have a local entry or router package info each get
 * their own group, and all other devices share one group. Router groups then list their child
 * devices. Purchase mode shows prices and days, while subscription mode shows a collapsible
 * authorized list plus plain names. Display names come from the DeviceManagerment cache and fall
 * back to the raw ID.
 */
package cn.sylato.pay.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sylato.bean.DeviceListJsonV2Bean;
import cn.sylato.pay.R;
import cn.sylato.util.ResourceUtil;

import com.cysatec.Device;
import com.cysatec.manager.DeviceManagerment;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_CardFlowOrderDevice;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItemV3;
import com.sylato.serverapi.type.UbiaApiType_IccidInfoItemV3;
import com.sylato.serverapi.type.UbiaApiType_MatchedPackagePriceDetailItemV3;
import com.sylato.serverapi.type.UbiaApiType_RouterSubDevicePriceDetail;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 单次购买/订阅详情中的设备列表渲染工具。
 */
public final class PaySinglePurchaseDetailViews {
    /**
     * 设备到接口返回的商品、价格信息的匹配结果。
     */
    public static class DeviceSelection {
        /**
         * The order item's device_id, copied in findSelection even when nothing else matches.
         */
        public String deviceId;
        /**
         * The first BoxDeviceList entry whose UID equals deviceId, or null. A non-null value alone
         * sends the selection into its own router group.
         */
        public Device device;
        /**
         * Set together with cardPackage, and only when the ICCID entry and a package with the same
         * standard_package_id are both found. So a non-null cardPackage guarantees a non-null
         * card_package_detail.
         */
        public UbiaApiType_IccidInfoItemV3 iccidInfo;
        public UbiaApiType_CardAggregatedPackageItemV3 cardPackage;
        /**
         * The ICCID's price entry for the same standard package. It can still be null when
         * cardPackage is set.
         */
        public UbiaApiType_MatchedPackagePriceDetailItemV3 priceDetail;
    }

    /**
     * Holds static helpers only and cannot be instantiated.
     */
    private PaySinglePurchaseDetailViews() {
    }

    /**
     * 渲染单次购买详情视图。
     */
    public static void bind(LinearLayout container,
                            List<UbiaApiType_CardFlowOrderDevice> devices,
                            List<UbiaApiType_CardSuitItemV3> suits,
                            CharSequence actionText) {
        // Purchase mode: router children are shown with summed or per-child prices and
        // authorization days.
        bindGroups(container, devices, suits, actionText, false);
    }

    /**
     * 渲染订阅详情视图；未授权的子设备仅以名称展示。
     */
    public static void bindSubscription(LinearLayout container,
                                           List<UbiaApiType_CardFlowOrderDevice> devices,
                                           List<UbiaApiType_CardSuitItemV3> suits,
                                           CharSequence actionText) {
        // Subscription mode: authorized children collapse under a count row with no price.
        bindGroups(container, devices, suits, actionText, true);
    }

    /**
     * Works in two passes. It first partitions the selections, then draws the shared aggregated
     * group followed by one group per router selection in the order of devices. devices is
     * iterated directly, while suits may be null.
     */
    private static void bindGroups(LinearLayout container,
                                   List<UbiaApiType_CardFlowOrderDevice> devices,
                                   List<UbiaApiType_CardSuitItemV3> suits,
                                   CharSequence actionText,
                                   boolean childDeviceUidListUnderDevice) {
        // Clears old views first so that binding again replaces the content instead of stacking
        // groups.
        container.removeAllViews();
        List<DeviceSelection> aggregatedSelections = new ArrayList<>();
        List<DeviceSelection> routerSelections = new ArrayList<>();
        for (UbiaApiType_CardFlowOrderDevice item : devices) {
            // findSelection returns a fresh non-null object on every path, so its fields can be
            // tested directly.
            DeviceSelection selection = findSelection(item, suits);
            // A device with a local entry goes to its own group even without any package match. A
            // device with no local entry whose ICCID lacks router_package_info joins the
            // aggregated group.
            if (selection.device != null
                    || (selection.iccidInfo != null && selection.iccidInfo.router_package_info != null)) {
                routerSelections.add(selection);
            } else {
                aggregatedSelections.add(selection);
            }
        }

        // 没有本地设备和路由套餐信息的设备合并为一组展示。
        if (!aggregatedSelections.isEmpty()) {
            // Uses the first selection that has a card package as the header source, so the name
            // and price are not blank when any device matched. If none matched, the header shows
            // an empty name and price.
            DeviceSelection representative = aggregatedSelections.get(0);
            for (DeviceSelection selection : aggregatedSelections) {
                if (selection.cardPackage != null) {
                    representative = selection;
                    break;
                }
            }
            // The quantity is the aggregated device count, so three such devices show "x3". The
            // price comes from the card package detail, not the per-device price detail.
            LinearLayout packageDevices = addGroup(container, representative, actionText,
                    aggregatedSelections.size(), false);
            for (DeviceSelection selection : aggregatedSelections) {
                // Every aggregated device is listed by name beneath the shared header, in primary
                // text size.
                packageDevices.addView(text(container.getContext(), name(selection.deviceId), false));
            }
        }

        for (DeviceSelection selection : routerSelections) {
            // Router groups each show "x1" and take their header price from the device's own
            // priceDetail.
            LinearLayout devicesContainer = addGroup(container, selection, actionText, 1, true);
            devicesContainer.addView(text(container.getContext(), name(selection.deviceId), false));
            // The mode flag from the public entry point decides how router children are listed.
            if (childDeviceUidListUnderDevice) {
                appendSubscriptionChildren(devicesContainer, selection);
            } else {
                appendRelayChildren(devicesContainer, selection);
            }
        }
    }

    /**
     * Fills the group header and returns the inner detail_group_devices layout that callers append
     * rows to. When the chosen amount source is null, money yields "" and the price view is blank.
     */
    private static LinearLayout addGroup(LinearLayout container,
                                         DeviceSelection selection,
                                         CharSequence actionText,
                                         int quantity,
                                         boolean usePriceDetail) {
        LayoutInflater inflater = LayoutInflater.from(container.getContext());
        // Passing the container as parent with attachToRoot false gives the proper layout params
        // while deferring attachment to the explicit addView below.
        View group = inflater.inflate(R.layout.pay_layout_single_purchase_detail_group, container, false);
        ((TextView) group.findViewById(R.id.detail_group_name)).setText(
                selection.cardPackage == null ? "" : selection.cardPackage.card_package_name);
        ((TextView) group.findViewById(R.id.detail_group_price)).setText(
                money(usePriceDetail
                        ? (selection.priceDetail == null ? null : selection.priceDetail.amount)
                        : (selection.cardPackage == null ? null : selection.cardPackage.card_package_detail.amount),
                        currency(selection)));
        ((TextView) group.findViewById(R.id.detail_group_purchase_type)).setText(actionText);
        ((TextView) group.findViewById(R.id.detail_group_quantity)).setText("x" + quantity);
        container.addView(group);
        return group.findViewById(R.id.detail_group_devices);
    }

    /**
     * Purchase mode. Children that are authorized or whose price detail has purchase_type
     * "2_replacement" are merged under one collapsible row with a summed price. Every other child
     * gets its own row with its own price and days. Nothing is added when there is no local
     * device, no zjInfo or no child list.
     */
    private static void appendRelayChildren(LinearLayout deviceName, DeviceSelection selection) {
        if (selection.device == null || selection.device.zjInfo == null
                || selection.device.zjInfo.getChild_devices() == null) {
            return;
        }
        List<String> authorizedDeviceIds = selection.device.zjInfo.getAllowed_upload_device_ids();
        if (authorizedDeviceIds == null) {
            // A missing allow list counts as empty, so only "2_replacement" children are merged.
            authorizedDeviceIds = Collections.emptyList();
        }
        // Indexes price details by device_id and drops entries with null or empty IDs. With
        // duplicate IDs the later entry wins, because put overwrites.
        Map<String, UbiaApiType_RouterSubDevicePriceDetail> priceDetails = new LinkedHashMap<>();
        if (selection.priceDetail != null && selection.priceDetail.sub_device_price_details != null) {
            for (UbiaApiType_RouterSubDevicePriceDetail item : selection.priceDetail.sub_device_price_details) {
                if (item != null && !TextUtils.isEmpty(item.device_id)) {
                    priceDetails.put(item.device_id, item);
                }
            }
        }

        List<String> basicChildIds = new ArrayList<>();
        List<String> extraChildIds = new ArrayList<>();
        for (DeviceListJsonV2Bean.DataBean.ZjChildDevices item : selection.device.zjInfo.getChild_devices()) {
            // Skips null entries, empty UIDs and already placed UIDs, so each child appears once,
            // in first-seen order.
            if (item == null || TextUtils.isEmpty(item.device_uid)
                    || basicChildIds.contains(item.device_uid) || extraChildIds.contains(item.device_uid)) {
                continue;
            }
            UbiaApiType_RouterSubDevicePriceDetail detail = priceDetails.get(item.device_uid);
            // 已授权或 2_replacement 的子设备合并展示，其余子设备逐条展示。
            if (authorizedDeviceIds.contains(item.device_uid)
                    || (detail != null && "2_replacement".equals(detail.purchase_type))) {
                basicChildIds.add(item.device_uid);
            } else {
                extraChildIds.add(item.device_uid);
            }
        }

        if (!basicChildIds.isEmpty()) {
            // Days are shown for the merged row only when every merged child reports the same
            // value.
            Long authorizationDays = commonAuthorizationDays(basicChildIds, priceDetails);
            // Example: amounts "10.50" and "4.50" sum to 15.00 and display as "15". If no child
            // has a parseable amount, the value stays null and the row shows no price text.
            BigDecimal deviceAmount = BigDecimal.ZERO;
            boolean hasDeviceAmount = false;
            for (String childId : basicChildIds) {
                UbiaApiType_RouterSubDevicePriceDetail detail = priceDetails.get(childId);
                if (detail != null && !TextUtils.isEmpty(detail.amount)) {
                    try {
                        // BigDecimal sums the decimal strings exactly, without binary
                        // floating-point rounding.
                        deviceAmount = deviceAmount.add(new BigDecimal(detail.amount));
                        hasDeviceAmount = true;
                    } catch (NumberFormatException ignored) {
                        // 单个子设备价格非法时按缺失处理。
                    }
                }
            }
            // toPlainString avoids exponent form after stripping, e.g. 100.00 strips to 1E+2 but
            // renders as "100".
            String deviceAmountValue = hasDeviceAmount ? deviceAmount.stripTrailingZeros().toPlainString() : null;
            appendAuthorized(deviceName, basicChildIds,
                    charge(deviceName.getContext(), deviceAmountValue, currency(selection), authorizationDays));
        }

        for (String childId : extraChildIds) {
            UbiaApiType_RouterSubDevicePriceDetail detail = priceDetails.get(childId);
            String amount = detail == null ? null : detail.amount;
            // Each extra child's days come from its own detail. With no detail there is neither a
            // price nor a day count.
            Long authorizationDays = detail == null || detail.authorization_days == null
                    ? null : detail.authorization_days.longValue();
            // The child's name sits on the left with weight 1, and its charge sits at the end.
            deviceName.addView(row(deviceName.getContext(), text(deviceName.getContext(), name(childId), true),
                    charge(deviceName.getContext(), amount, currency(selection), authorizationDays)));
        }
    }

    /**
     * Subscription mode. Authorized children collapse under a count row whose empty price adds no
     * action text, and unauthorized children are listed as plain names. It returns early under the
     * same conditions as the purchase variant.
     */
    private static void appendSubscriptionChildren(LinearLayout deviceName, DeviceSelection selection) {
        if (selection.device == null || selection.device.zjInfo == null
                || selection.device.zjInfo.getChild_devices() == null) {
            return;
        }
        List<String> authorizedDeviceIds = selection.device.zjInfo.getAllowed_upload_device_ids();
        if (authorizedDeviceIds == null) {
            authorizedDeviceIds = Collections.emptyList();
        }

        // Tracks every UID seen, so duplicates are dropped across both the authorized and
        // unauthorized lists.
        List<String> processedChildIds = new ArrayList<>();
        List<String> authorizedChildIds = new ArrayList<>();
        List<String> unauthorizedChildIds = new ArrayList<>();
        // 保持子设备列表原顺序，并忽略重复的 UID。
        for (DeviceListJsonV2Bean.DataBean.ZjChildDevices item : selection.device.zjInfo.getChild_devices()) {
            if (item == null || TextUtils.isEmpty(item.device_uid) || processedChildIds.contains(item.device_uid)) {
                continue;
            }
            processedChildIds.add(item.device_uid);
            (authorizedDeviceIds.contains(item.device_uid)
                    ? authorizedChildIds : unauthorizedChildIds).add(item.device_uid);
        }

        if (!authorizedChildIds.isEmpty()) {
            appendAuthorized(deviceName, authorizedChildIds, "");
        }
        // 未授权子设备仅显示名称，不显示价格。
        for (String childId : unauthorizedChildIds) {
            // MATCH_PARENT width lets the name span the row, because no price view follows it.
            deviceName.addView(text(deviceName.getContext(), name(childId), true),
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Returns the shared day count, or null if any child lacks a detail or days, or if the values
     * differ. Example: 30 and 30 give 30, while 30 and 60 give null. An empty list gives null.
     */
    private static Long commonAuthorizationDays(List<String> basicChildIds,
                                                Map<String, UbiaApiType_RouterSubDevicePriceDetail> priceDetails) {
        Long value = null;
        for (String childId : basicChildIds) {
            UbiaApiType_RouterSubDevicePriceDetail detail = priceDetails.get(childId);
            if (detail == null || detail.authorization_days == null) {
                return null;
            }
            long current = detail.authorization_days.longValue();
            if (value != null && value.longValue() != current) {
                return null;
            }
            value = current;
        }
        return value;
    }

    /**
     * Adds a tappable row with the localized count label, a down arrow and the price. Below it
     * goes a hidden, indented list of child names, and each tap toggles that list and flips the
     * arrow.
     */
    private static void appendAuthorized(LinearLayout deviceName, List<String> childIds, String price) {
        Context context = deviceName.getContext();
        // The count is passed as a string format argument to the localized label.
        String rawLabel = context.getString(R.string.main_activated_cameras, String.valueOf(childIds.size()));
        SpannableString label = new SpannableString(rawLabel);
        String count = String.valueOf(childIds.size());
        // Colors the last occurrence of the count digits in the formatted label. If the digits are
        // not found, the label is left uncolored.
        int index = rawLabel.lastIndexOf(count);
        if (index >= 0) {
            label.setSpan(new ForegroundColorSpan(context.getColor(R.color.blue_00c2f3)), index,
                    index + count.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        LinearLayout toggle = new LinearLayout(context);
        toggle.setGravity(Gravity.CENTER_VERTICAL);
        toggle.setMinimumHeight(ResourceUtil.getDimensionPixelSize(R.dimen.dp_42));
        // text() applies the size, color and ellipsis, and the spannable label then replaces the
        // plain text so the color span shows.
        TextView childLine = text(context, rawLabel, true);
        childLine.setText(label);
        toggle.addView(childLine);

        ImageView arrow = new ImageView(context);
        arrow.setImageResource(R.drawable.relay_child_ic_down_arrow);
        // The arrow is decorative, so it is hidden from accessibility services.
        arrow.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        int arrowSize = ResourceUtil.getDimensionPixelSize(R.dimen.dp_24);
        LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
        arrowParams.setMarginStart(ResourceUtil.getDimensionPixelSize(R.dimen.dp_15));
        toggle.addView(arrow, arrowParams);
        deviceName.addView(row(context, toggle, price));

        LinearLayout children = new LinearLayout(context);
        children.setOrientation(LinearLayout.VERTICAL);
        // The list starts collapsed and is added right after the toggle row, so it expands
        // directly below it.
        children.setVisibility(View.GONE);
        children.setPaddingRelative(ResourceUtil.getDimensionPixelSize(R.dimen.dp_10), 0, 0, 0);
        for (String childId : childIds) {
            children.addView(text(context, name(childId), true));
        }
        deviceName.addView(children);

        toggle.setOnClickListener(v -> {
            // Reads the current visibility instead of keeping a separate flag, so the toggle state
            // always matches the view.
            boolean expanded = children.getVisibility() == View.VISIBLE;
            children.setVisibility(expanded ? View.GONE : View.VISIBLE);
            arrow.setRotation(expanded ? 0f : 180f);
        });
    }

    /**
     * Builds text like "15 USD/+30 " followed by the localized days word. With no amount it
     * returns "" even when days are known, and with no days it returns the money text alone.
     */
    private static String charge(Context context, String orderAmount, String currency, Long authorizationDays) {
        String amount = money(orderAmount, currency);
        if (amount.isEmpty() || authorizationDays == null) {
            return amount;
        }
        return amount + "/+" + authorizationDays + " " + context.getString(R.string.main_days);
    }

    /**
     * Prefers the price detail's currency and otherwise uses the card package's.
     * card_package_detail is non-null whenever cardPackage was set by findSelection.
     */
    private static String currency(DeviceSelection selection) {
        return selection.priceDetail == null ? (selection.cardPackage == null
                ? null : selection.cardPackage.card_package_detail.currency) : selection.priceDetail.currency;
    }

    /**
     * First looks up the local box device by UID. Then it scans suits for an ICCID entry with the
     * same device_id and a package with the same standard_package_id as the order item. An ICCID
     * without a matching package lets the scan continue, but the first full match ends the search.
     */
    private static DeviceSelection findSelection(UbiaApiType_CardFlowOrderDevice item,
                                                 List<UbiaApiType_CardSuitItemV3> suits) {
        DeviceSelection selection = new DeviceSelection();
        selection.deviceId = item.device_id;
        // A null box list leaves device null, which can still place the selection in the
        // aggregated group.
        if (DeviceManagerment.BoxDeviceList != null) {
            for (Device device : DeviceManagerment.BoxDeviceList) {
                if (device != null && TextUtils.equals(device.getUid(), item.device_id)) {
                    selection.device = device;
                    break;
                }
            }
        }

        if (suits == null) {
            return selection;
        }
        for (UbiaApiType_CardSuitItemV3 suit : suits) {
            // Suits missing either list cannot produce a match and are skipped.
            if (suit == null || suit.iccid_infos == null || suit.card_aggregated_packages == null) {
                continue;
            }
            for (UbiaApiType_IccidInfoItemV3 info : suit.iccid_infos) {
                if (info == null || !TextUtils.equals(info.device_id, item.device_id)) {
                    continue;
                }
                for (UbiaApiType_CardAggregatedPackageItemV3 pack : suit.card_aggregated_packages) {
                    if (pack == null || pack.card_package_detail == null
                            || !TextUtils.equals(pack.card_package_detail.standard_package_id, item.standard_package_id)) {
                        continue;
                    }
                    selection.iccidInfo = info;
                    selection.cardPackage = pack;
                    // A package matched but there are no price entries, so it returns with
                    // priceDetail left null.
                    if (info.matched_package_price_details == null) {
                        return selection;
                    }
                    for (UbiaApiType_MatchedPackagePriceDetailItemV3 price : info.matched_package_price_details) {
                        if (price != null && TextUtils.equals(price.standard_package_id, item.standard_package_id)) {
                            selection.priceDetail = price;
                            return selection;
                        }
                    }
                    // Returns even when no price entry matched, so later suits are never examined
                    // for a price.
                    return selection;
                }
            }
        }
        return selection;
    }

    /**
     * An empty amount yields "" whatever the currency. For example, "9.9" with "CNY" gives "9.9
     * CNY", and "9.9" with a null currency gives "9.9".
     */
    private static String money(String amount, String currency) {
        return TextUtils.isEmpty(amount) ? "" : amount + (TextUtils.isEmpty(currency) ? "" : " " + currency);
    }

    /**
     * Uses the cached device's non-empty nickname, otherwise the raw ID.
     */
    private static String name(String deviceId) {
        Device cached = DeviceManagerment.getDevice(deviceId);
        return cached != null && cached.deviceInfo != null && !TextUtils.isEmpty(cached.deviceInfo.nickName)
                ? cached.deviceInfo.nickName : deviceId;
    }

    /**
     * A zero width with weight 1 lets the name take the remaining space. The action text is added,
     * with a start margin, only when it is non-empty.
     */
    private static LinearLayout row(Context context, View name, String actionText) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (!TextUtils.isEmpty(actionText)) {
            TextView action = text(context, actionText, true);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMarginStart(ResourceUtil.getDimensionPixelSize(R.dimen.dp_10));
            row.addView(action, params);
        }
        return row;
    }

    /**
     * secondary picks the smaller sp_20 size instead of sp_24. The size is read in pixels and
     * applied as COMPLEX_UNIT_PX, so it is not scaled a second time. Text stays on one line and is
     * ellipsized at the end.
     */
    private static TextView text(Context context, String value, boolean secondary) {
        TextView textView = new TextView(context);
        textView.setText(value);
        textView.setTextColor(context.getColor(R.color.black_66));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtil.getDimensionPixelSize(
                secondary ? R.dimen.sp_20 : R.dimen.sp_24));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }
}
