/*
 * Drives a payment screen through data-bound observable fields. A bound command toggles the
 * agreement checkbox and saves it through the inherited helper. The subscription and
 * non-subscription panels are swapped after the base class's subscriptionSwitch runs, reading the
 * inherited subscriptionType only once that call returns.
 */
package cn.sylato.pay.viewmodel;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;

public class PayBirdViewModel extends PayBaseAbViewModel {
    private final String TAG = "PayBirdViewModel@" + Integer.toHexString(hashCode());

    //UI控制变量
    public ObservableField<Integer> subscriptionVisibility = new ObservableField<>(View.VISIBLE);
    public ObservableField<Integer> nonSubscriptionVisibility = new ObservableField<>(View.INVISIBLE);
    public ObservableField<Boolean> agreement = new ObservableField<>(true);
    public ObservableField<Boolean> topTabVisibility = new ObservableField<>(true);

    //UI命令绑定
    public BindingCommand agreementOnClickCommand = new BindingCommand<>(new BindingAction() {
        @Override
        public void call() {
            // A null agreement counts as not agreed, so a tap from null sets true. The field and
            // the saved pay_is_agreement config always get the same value.
            if (Boolean.TRUE.equals(agreement.get())) {
                agreement.set(false);
                getHelper().saveConfig("pay_is_agreement", false);
            } else {
                agreement.set(true);
                getHelper().saveConfig("pay_is_agreement", true);
            }
        }
    });

    public PayBirdViewModel(@NonNull Application application) {
        super(application);
    }



    @Override
    public void accept(Object o) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void subscriptionSwitch() {
        super.subscriptionSwitch();
        // Only type 0 shows the subscription panel; any other type, such as 1, shows the
        // non-subscription one. INVISIBLE rather than GONE keeps the hidden panel's layout space.
        if (subscriptionType == 0) {
            subscriptionVisibility.set(View.VISIBLE);
            nonSubscriptionVisibility.set(View.INVISIBLE);
        } else {
            subscriptionVisibility.set(View.INVISIBLE);
            nonSubscriptionVisibility.set(View.VISIBLE);
        }
    }
}
