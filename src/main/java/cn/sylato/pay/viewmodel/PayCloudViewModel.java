/*
 * Backs a cloud-service payment screen with data-bound fields. The agreement toggle is saved
 * through the inherited helper. After the base class handles a subscription or days switch, the
 * panel visibilities and isDays30 are refreshed from the inherited subscriptionType and days. The
 * other flags, such as isUpgrade, is7dayVisibility and the tab flags, keep their fixed starting
 * values in the shown methods.
 */
package cn.sylato.pay.viewmodel;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;

import com.sylato.serverapi.type.UbiaApiType_DeviceService;

public class PayCloudViewModel extends PayBaseAbViewModel {
    private final String TAG = "PayCloudViewModel@" + Integer.toHexString(hashCode());

    public UIChangeObservable uc = new UIChangeObservable();

    //UI控制变量
    public ObservableField<Integer> subscriptionVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> nonSubscriptionVisibility = new ObservableField<>(View.INVISIBLE);
    public ObservableField<Boolean> isDays30 = new ObservableField<>(true);
    public ObservableField<Boolean> isSubscriptionType = new ObservableField<>(true);
    public ObservableField<Boolean> isUpgrade = new ObservableField<>(false);
    public ObservableField<Boolean> agreement = new ObservableField<>(true);
    public ObservableField<Boolean> topTabVisibility = new ObservableField<>(true);
    public ObservableField<Boolean> is7dayVisibility = new ObservableField<>(true);
    public ObservableField<Boolean> belowTabVisibility = new ObservableField<>(true);


    /**
     * Declares no members, so uc carries no UI events of its own.
     */
    public class UIChangeObservable {
    }

    public BindingCommand agreementOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // A null value is treated as not agreed, so the first tap sets true; field and saved
            // config are always set to the same value.
            if (Boolean.TRUE.equals(agreement.get())) {
                agreement.set(false);
                getHelper().saveConfig("pay_is_agreement", false);
            } else {
                agreement.set(true);
                getHelper().saveConfig("pay_is_agreement", true);
            }
        }
    });

    public PayCloudViewModel(@NonNull Application application) {
        super(application);
    }

    @Override
    public void accept(Object o) {
    }



    @Override
    public void daysSwitch() {
        super.daysSwitch();
        // Read after super.daysSwitch() has run: only exactly 30 sets isDays30, and any other
        // count, such as 7 or 365, clears it.
        if (days == 30) {
            isDays30.set(true);
        } else {
            isDays30.set(false);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void subscriptionSwitch() {
        super.subscriptionSwitch();
        // Type 0 shows the subscription panel and every other value shows the non-subscription
        // panel; INVISIBLE keeps the hidden one's space.
        if (subscriptionType == 0) {
            subscriptionVisibility.set(View.VISIBLE);
            nonSubscriptionVisibility.set(View.INVISIBLE);
        } else {
            subscriptionVisibility.set(View.INVISIBLE);
            nonSubscriptionVisibility.set(View.VISIBLE);
        }
    }



    /**
     * Scans dataService.items in order and returns true at the first entry whose uid equals this
     * uid and whose Ucloud service_ident is exactly "Ucloud7". A matching uid with a different
     * ident does not stop the scan, and an empty list or no match gives false.
     */
    private boolean isUcloudUpgrade() {
        for (UbiaApiType_DeviceService des : dataService.items) {
            if (des.uid.equals(uid)) {
                if (des.services.Ucloud.service_ident.equals("Ucloud7")) {
                    return true;
                }
            }
        }
        return false;
    }

}
