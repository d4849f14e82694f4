/*
 * Holds payment and cloud-service state in one process-wide instance reached through get(): public
 * fields are set from server replies, through setters or directly, and read back through matching
 * getters, and clear() drops most of them. Two private sets track device ids flagged as
 * subscription-only or as having lite cloud disabled. The set methods replace a set's contents
 * through addDeviceIds, which filters out null and blank ids, and the is methods answer membership
 * with a null id treated as absent. Only creation of the instance is locked; no lock guards the
 * fields or sets.
 */
package cn.sylato.pay.data;

import com.cysatec.Device;
import com.sylato.serverapi.type.UbiaApiType_CardAggregatedPackageItemV3;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItem;
import com.sylato.serverapi.type.UbiaApiType_CardSuitItemV3;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetMigrateProductReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PayConfig
{
    /**
     * Shared instance, null until the first call to get() creates it.
     */
    private static PayConfig _instance;
    /**
     * Ids are stored exactly as given, untrimmed; this set is filled only by
     * setSubscriptionOnlyDeviceIds and shrunk only by removeSubscriptionOnlyDeviceIds.
     */
    private final Set<String> subscriptionOnlyDeviceIds = new HashSet<>();
    /**
     * Same storage rules as subscriptionOnlyDeviceIds, but no remove method exists; only
     * setLiteCloudDisabledDeviceIds changes it.
     */
    private final Set<String> liteCloudDisabledDeviceIds = new HashSet<>();

    public static PayConfig get()
    {
        // The outer null check skips locking once the instance exists; the second check inside the
        // lock stops two threads that both saw null from each creating an instance.
        if (_instance == null)
            synchronized (PayConfig.class)
            {
                if (_instance == null)
                    _instance = new PayConfig();
            }
        return _instance;
    }

    public PayConfig()
    {
        loadConfig();
    }

    public void loadConfig()
    {

    }
    /**
     * Resets nine reply fields to null; card_subscription_suits, currDevice and both device-id
     * sets keep their contents, so a full reset must clear those separately.
     */
    public void clear()
    {
        productPurchasableData = null;
        currentSelectProduct = null;
        migrateProducts = null;
        orderSubscription = null;
        packageItemV3 = null;
        sdata = null;
        cardSuitItemV3s = null;
        cardServices = null;
        data4GPlanV3 = null;
    }
    public UbiaApiType_ProductPurchasableReplyData.Data productPurchasableData;

    public PayAiCloudProductItem currentSelectProduct;

    public UbiaApiType_GetMigrateProductReplyData.Data  migrateProducts;

    public UbiaApiType_GetOrderSubscriptionReplyData.Data orderSubscription;

    public UbiaApiType_CardAggregatedPackageItemV3 packageItemV3;

    public UbiaApiType_DeviceServicesReplyData.Data sdata;

    public List<UbiaApiType_CardSuitItemV3> cardSuitItemV3s;

    public UbiaApiType_CardServicesReplyData.Data cardServices;

    public List<UbiaApiType_CardSuitItem>  card_subscription_suits;

    public UbiaApiType_CardPackageServicesV3ReplyData.Data data4GPlanV3;

    public Device currDevice;

    public UbiaApiType_ProductPurchasableReplyData.Data getProductPurchasableData() {
        return productPurchasableData;
    }

    public PayAiCloudProductItem getCurrentSelectProduct() {
        return currentSelectProduct;
    }

    public UbiaApiType_GetMigrateProductReplyData.Data getMigrateProducts() {
        return migrateProducts;
    }

    public UbiaApiType_GetOrderSubscriptionReplyData.Data getOrderSubscription() {
        return orderSubscription;
    }



    public UbiaApiType_CardAggregatedPackageItemV3 getPackageItemV3() {
        return packageItemV3;
    }

    public UbiaApiType_DeviceServicesReplyData.Data getSdata() {
        return sdata;
    }

    public List<UbiaApiType_CardSuitItemV3> getCardSuitItemV3s() {
        return cardSuitItemV3s;
    }

    public UbiaApiType_CardServicesReplyData.Data getCardServices() {
        return cardServices;
    }

    public List<UbiaApiType_CardSuitItem> getCard_subscription_suits() {
        return card_subscription_suits;
    }

    public UbiaApiType_CardPackageServicesV3ReplyData.Data getData4GPlanV3() {
        return data4GPlanV3;
    }

    public void setCurrentSelectProduct(PayAiCloudProductItem currentSelectProduct) {
        this.currentSelectProduct = currentSelectProduct;
    }

    public void setProductPurchasableData(UbiaApiType_ProductPurchasableReplyData.Data productPurchasableData) {
        this.productPurchasableData = productPurchasableData;
    }

    public void setMigrateProducts(UbiaApiType_GetMigrateProductReplyData.Data migrateProducts) {
        this.migrateProducts = migrateProducts;
    }

    public void setOrderSubscription(UbiaApiType_GetOrderSubscriptionReplyData.Data orderSubscription) {
        this.orderSubscription = orderSubscription;
    }

    public void setPackageItemV3(UbiaApiType_CardAggregatedPackageItemV3 packageItemV3) {
        this.packageItemV3 = packageItemV3;
    }

    public void setSdata(UbiaApiType_DeviceServicesReplyData.Data sdata) {
        this.sdata = sdata;
    }

    public void setCardSuitItemV3s(List<UbiaApiType_CardSuitItemV3> cardSuitItemV3s) {
        this.cardSuitItemV3s = cardSuitItemV3s;
    }

    public void setCardServices(UbiaApiType_CardServicesReplyData.Data cardServices) {
        this.cardServices = cardServices;
    }

    /**
     * Copies suits into a list this object owns, created on the first call and reused after, so a
     * list obtained earlier from getCard_subscription_suits sees the new contents; suits must not
     * be null, since addAll would throw NullPointerException.
     */
    public void setCard_subscription_suits(List<UbiaApiType_CardSuitItem> suits)
    {
        if(card_subscription_suits == null)
            card_subscription_suits = new ArrayList<>();
        card_subscription_suits.clear();
        card_subscription_suits.addAll(suits);
    }

    public void setData4GPlanV3(UbiaApiType_CardPackageServicesV3ReplyData.Data data4GPlanV3) {
        this.data4GPlanV3 = data4GPlanV3;
    }

    /**
     * A null id answers false without touching the set; otherwise the match is exact and
     * case-sensitive, with no trimming.
     */
    public boolean isSubscriptionOnlyDevice(String deviceId) {
        return deviceId != null && subscriptionOnlyDeviceIds.contains(deviceId);
    }

    /**
     * Replaces rather than merges: the old ids are dropped first, so passing null or an empty list
     * leaves the set empty.
     */
    public void setSubscriptionOnlyDeviceIds(List<String> deviceIds) {
        subscriptionOnlyDeviceIds.clear();
        addDeviceIds(subscriptionOnlyDeviceIds, deviceIds);
    }

    /**
     * Null is ignored, and ids not in the set are skipped by removeAll without error.
     */
    public void removeSubscriptionOnlyDeviceIds(List<String> deviceIds) {
        if (deviceIds != null)
            subscriptionOnlyDeviceIds.removeAll(deviceIds);
    }

    public boolean isLiteCloudDisabledDevice(String deviceId) {
        return deviceId != null && liteCloudDisabledDeviceIds.contains(deviceId);
    }

    public void setLiteCloudDisabledDeviceIds(List<String> deviceIds) {
        liteCloudDisabledDeviceIds.clear();
        addDeviceIds(liteCloudDisabledDeviceIds, deviceIds);
    }

    /**
     * Adds each id that is non-null and not whitespace-only, keeping it untrimmed: for ["A1",
     * null, "  ", " B2 "] the set gains "A1" and " B2 ", and a later lookup of "B2" returns false.
     * Repeated ids collapse into one entry because the target is a set.
     */
    private void addDeviceIds(Set<String> ids, List<String> deviceIds) {
        if (deviceIds == null)
            return;
        for (String deviceId : deviceIds) {
            if (deviceId != null && !deviceId.trim().isEmpty())
                ids.add(deviceId);
        }
    }
}
