/*
 * A pay-page ViewModel that holds observable visibility and agreement state for data binding.
 * Clicking the agreement flips the flag and saves the new value through the helper under
 * "pay_is_agreement". A subscription switch runs the base-class logic, then shows one of two
 * content groups according to subscriptionType.
 */
package cn.sylato.pay.viewmodel;

import android.app.Application;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ObservableField;

import cn.sylato.mvvm.binding.command.BindingAction;
import cn.sylato.mvvm.binding.command.BindingCommand;

/**
 * 动物类支付页面的ViewModel
 */

public class PayAnimalViewModel extends PayBaseAbViewModel {
    private final String TAG = "PayBirdViewModel@" + Integer.toHexString(hashCode());
    public ObservableField<Integer> subscriptionVisibility = new ObservableField<>(View.VISIBLE);
    /**
     * This starts as the opposite of subscriptionVisibility, so only one content group is visible
     * at first.
     */
    public ObservableField<Integer> nonSubscriptionVisibility = new ObservableField<>(View.INVISIBLE);
    public ObservableField<Boolean> agreement = new ObservableField<>(true); // 用户是否已经同意协议
    public ObservableField<Boolean> topTabVisibility = new ObservableField<>(true);
    public BindingCommand agreementOnClickCommand;

    public PayAnimalViewModel(@NonNull Application application) {
        super(application);
        agreementOnClickCommand = new BindingCommand<>(new BindingAction() {
            @Override
            public void call() {
                //是否同意免责声明
                if(Boolean.TRUE.equals(agreement.get())){
                    agreement.set(false);
                    // The saved config always matches the new field value.
                    getHelper().saveConfig("pay_is_agreement", false);
                }else{
                    agreement.set(true);
                    getHelper().saveConfig("pay_is_agreement", true);
                }
            }
        });
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void accept(Object o) {
    }

    @Override
    public void subscriptionSwitch() {
        // The base logic runs before subscriptionType is read below.
        super.subscriptionSwitch();
        // The value 0 shows the subscription content, and any other value shows the other group.
        // INVISIBLE keeps the hidden group's layout space.
        if(subscriptionType == 0){
            //内容切换
            subscriptionVisibility.set(View.VISIBLE);
            nonSubscriptionVisibility.set(View.INVISIBLE);
        }else{
            //内容切换
            subscriptionVisibility.set(View.INVISIBLE);
            nonSubscriptionVisibility.set(View.VISIBLE);
        }
    }
}
