/*
 * Fetches the user's coupon list from the server and publishes it to the screen through
 * couponListEvent. loadData shows a loading dialog, sends the list request and handles the reply
 * on the main thread. On success it wraps each coupon info in a collapsed CouponBean. Reply code
 * 10004 shows the login timeout dialog instead. The loading dialog is dismissed on every reply and
 * on error.
 */
package cn.sylato.my.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;

import cn.sylato.bean.CouponBean;
import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.DemoRepository;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;

import com.cysatec.widget.DialogUtil;
import com.http.ServerApiClient;
import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_ListUserCouponsReplyData;
import com.sylato.serverapi.type.UbiaApiType_ListUserCouponsRequest;
import com.sylato.serverapi.type.UbiaApiType_UserCouponInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.List;

public class MyCouponViewModel extends BaseAbViewModel<DemoRepository>  {
    public MyCouponViewModel(@NonNull Application application) {
        super(application);
    }

    public MyCouponViewModel(@NonNull Application application, DemoRepository repository) {
        super(application, repository);
    }

    /**
     * Holds the events the activity observes; couponListEvent is a SingleLiveEvent, so each posted
     * list is delivered once.
     */
    public UIChangeObservable uc=new UIChangeObservable();

    @SuppressLint("CheckResult")
    public void loadData(Activity activity) {
        showTimeDialog();
        // The request is sent with no fields set.
        UbiaApiType_ListUserCouponsRequest listUserCouponsRequest= new UbiaApiType_ListUserCouponsRequest();
        addSubscribe(ServerApiClient.getApiService().callListUserCoupons(listUserCouponsRequest)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((BaseResponse res) -> {
                            if (res.getCode() == 0){
                                List<CouponBean> couponBeanList=new ArrayList<>();
                                UbiaApiType_ListUserCouponsReplyData.Data data= (UbiaApiType_ListUserCouponsReplyData.Data) res.getData();
                                // With code 0 but no data, nothing is posted, so the screen keeps
                                // what it showed before.
                                if(data!=null){
                                    for(UbiaApiType_UserCouponInfo couponInfo: data.list){
                                        CouponBean couponBean=new CouponBean();
                                        couponBean.setCouponInfo(couponInfo);
                                        couponBean.setExpanded(false);
                                        couponBeanList.add(couponBean);
                                    }
                                    uc.couponListEvent.postValue(couponBeanList);
                                }
                            } else if(res.getCode()==10004 && !activity.isFinishing() && !activity.isDestroyed()){
                                // login expired
                                DialogUtil.getInstance().showLoginTimeoutDialog(activity);
                            }
                            // Runs for every reply code, including failures other than 10004,
                            // which otherwise produce no message.
                            dismissDialog();
                        },
                        e -> {
                            // Network or parsing errors only close the dialog; no event is posted.
                            dismissDialog();
                        }
                ));
    }

    public class UIChangeObservable {
        public SingleLiveEvent<List<CouponBean>> couponListEvent = new SingleLiveEvent<>();
    }
}
