package com.sylato.serverapi;

import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_AddCustomerServiceFeedbackRequest;
import com.sylato.serverapi.type.UbiaApiType_AddLocationReplyData;
import com.sylato.serverapi.type.UbiaApiType_AddLocationRequest;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceReply;
import com.sylato.serverapi.type.UbiaApiType_AddSharedDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_AiSearchSuggestionsReplyData;
import com.sylato.serverapi.type.UbiaApiType_AiSearchSuggestionsRequest;
import com.sylato.serverapi.type.UbiaApiType_AppConfirmEsimEventNotifyRequest;
import com.sylato.serverapi.type.UbiaApiType_AppGetEsimDeleteProfileListReplyData;
import com.sylato.serverapi.type.UbiaApiType_AppGetEsimDeleteProfileListRequest;
import com.sylato.serverapi.type.UbiaApiType_AppOnSwitchForegroundAggregateReplyData;
import com.sylato.serverapi.type.UbiaApiType_AppOnSwitchForegroundAggregateRequest;
import com.sylato.serverapi.type.UbiaApiType_AppUpdateDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_AuthInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_AuthInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_CancelOrderRequest;
import com.sylato.serverapi.type.UbiaApiType_CaptchaCreateReplyData;
import com.sylato.serverapi.type.UbiaApiType_CaptchaCreateRequest;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gInfoReq;
import com.sylato.serverapi.type.UbiaApiType_Card4gOrderCreateDevNoaddReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gOrderCreateDevNoaddRequest;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_Card4gPackagesDevNoAddRequest;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardPackageServicesV3Request;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_CardServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_ChangeNoticeTypeRequest;
import com.sylato.serverapi.type.UbiaApiType_CheckVersioReplyData;
import com.sylato.serverapi.type.UbiaApiType_CheckVersionRequest;
import com.sylato.serverapi.type.UbiaApiType_ClaimLifetimePlanRequest;
import com.sylato.serverapi.type.UbiaApiType_CloudAIDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_CloudAIDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_CloudVideoFilterOptionsReplyData;
import com.sylato.serverapi.type.UbiaApiType_CloudVideoFilterOptionsRequest;
import com.sylato.serverapi.type.UbiaApiType_ConfirmPetAvatarRequest;
import com.sylato.serverapi.type.UbiaApiType_ConfirmPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_CreateCardFlowOrderV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CreateCardFlowOrderV3Request;
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_CreateOrderV2Request;
import com.sylato.serverapi.type.UbiaApiType_DelLocationRequest;
import com.sylato.serverapi.type.UbiaApiType_DelPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_DeleteCloudVideoRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAddV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceAlexaUstRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceDelV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceExtraUpdateRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceListV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceServicesRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceShareDoV2Request;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceTempTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceUnshareRequest;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateReplyData;
import com.sylato.serverapi.type.UbiaApiType_DeviceUpdateRequest;
import com.sylato.serverapi.type.UbiaApiType_EventCalendarV2ReplyData;
import com.sylato.serverapi.type.UbiaApiType_EventCalendarV2Request;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetCardFlowPackagesV3Request;
import com.sylato.serverapi.type.UbiaApiType_GetCouponDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetCouponDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityListReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceActivityListRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddUsageRegionTipReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAddUsageRegionTipRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceBindingInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceBindingInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceDiagnoseHelpDocRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceFamilyLocationsReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceFamilyLocationsRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceInfoForPetReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceInfoForPetRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceTrackDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceWeatherInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceWeatherInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesDynamicInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDevicesInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetEventNotificationRequest;
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetFirstChargeRequest;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetInfoForDeviceAddRequest;
import com.sylato.serverapi.type.UbiaApiType_GetLocationCodesReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetLocationCodesRequest;
import com.sylato.serverapi.type.UbiaApiType_GetMessageCalendarReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetMessageCalendarRequest;
import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetNotificationDetailReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetNotificationDetailRequest;
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetOrderSubscriptionRequest;
import com.sylato.serverapi.type.UbiaApiType_GetPtzSnapReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_GetPurchaseExtraConditionReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetPurchaseExtraConditionRequest;
import com.sylato.serverapi.type.UbiaApiType_GetResourceTextReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetResourceTextRequest;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetTemporaryTokenRequest;
import com.sylato.serverapi.type.UbiaApiType_GetUsableCouponsReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetUsableCouponsRequest;
import com.sylato.serverapi.type.UbiaApiType_GetWeatherInfoReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetWeatherInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_Ip2RegionParseRequest;
import com.sylato.serverapi.type.UbiaApiType_Ip2RegionReplyData;
import com.sylato.serverapi.type.UbiaApiType_Ip2RegionRequest;
import com.sylato.serverapi.type.UbiaApiType_IsRegisteredAccountReplyData;
import com.sylato.serverapi.type.UbiaApiType_IsRegisteredAccountRequest;
import com.sylato.serverapi.type.UbiaApiType_ListUserCouponsReplyData;
import com.sylato.serverapi.type.UbiaApiType_ListUserCouponsRequest;
import com.sylato.serverapi.type.UbiaApiType_LoginOpenAuthReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginOpenAuthRequest;
import com.sylato.serverapi.type.UbiaApiType_LoginV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_LoginV3Request;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerDeleteRequest;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerListReplyData;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerListRequest;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerSaveReplyData;
import com.sylato.serverapi.type.UbiaApiType_MapMarkerSaveRequest;
import com.sylato.serverapi.type.UbiaApiType_MarkAllMessagesReadRequest;
import com.sylato.serverapi.type.UbiaApiType_MarkMessagesReadRequest;
import com.sylato.serverapi.type.UbiaApiType_MigrateCloudServiceProductRequest;
import com.sylato.serverapi.type.UbiaApiType_NewShare2DBarcodeReply;
import com.sylato.serverapi.type.UbiaApiType_NewShare2DBarcodeRequest;
import com.sylato.serverapi.type.UbiaApiType_NoticeSettingReplyData;
import com.sylato.serverapi.type.UbiaApiType_NoticeSettingRequest;
import com.sylato.serverapi.type.UbiaApiType_NoticeSettingV2Request;
import com.sylato.serverapi.type.UbiaApiType_NotifyOrderPayResultReq;
import com.sylato.serverapi.type.UbiaApiType_OrdersAndSubscriptionsRequest;
import com.sylato.serverapi.type.UbiaApiType_OrdersAndSubscriptionsRequestReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableReplyData;
import com.sylato.serverapi.type.UbiaApiType_ProductPurchasableRequest;
import com.sylato.serverapi.type.UbiaApiType_PushChannelUpdateV4Req;
import com.sylato.serverapi.type.UbiaApiType_PutCloudEventTagRequest;
import com.sylato.serverapi.type.UbiaApiType_PutPetAvatarReplyData;
import com.sylato.serverapi.type.UbiaApiType_PutPetAvatarRequest;
import com.sylato.serverapi.type.UbiaApiType_PutPtzSnapRequest;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueReplyData;
import com.sylato.serverapi.type.UbiaApiType_QueryDeviceBindIssueRequest;
import com.sylato.serverapi.type.UbiaApiType_RateCustomerServiceResponseRequest;
import com.sylato.serverapi.type.UbiaApiType_RegisterV2Request;
import com.sylato.serverapi.type.UbiaApiType_RegisterV3Request;
import com.sylato.serverapi.type.UbiaApiType_RemoveSubscriptionDevicesReplyData;
import com.sylato.serverapi.type.UbiaApiType_RemoveSubscriptionDevicesRequest;
import com.sylato.serverapi.type.UbiaApiType_ResetPwdRequest;
import com.sylato.serverapi.type.UbiaApiType_RevokeV3ReplyData;
import com.sylato.serverapi.type.UbiaApiType_RevokeV3Request;
import com.sylato.serverapi.type.UbiaApiType_SendCodeRequest;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialReplyData;
import com.sylato.serverapi.type.UbiaApiType_ServiceTrialRequest;
import com.sylato.serverapi.type.UbiaApiType_TryActivateEsimKeepalivePackageRequest;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceReplyData;
import com.sylato.serverapi.type.UbiaApiType_TryFixForAdd4gDeviceRequest;
import com.sylato.serverapi.type.UbiaApiType_UpdateExtraInfoRequest;
import com.sylato.serverapi.type.UbiaApiType_UpdateFriendRemarkRequest;
import com.sylato.serverapi.type.UbiaApiType_ValidCodeRequest;

import io.reactivex.Observable;

/**
 * The cloud API: one method a call, each posting its request to {base}/api/{name} and giving the
 * reply as an Observable of BaseResponse of the call's data (Object where the caller reads none).
 */
public class ApiService extends ApiServiceBase {
    public static final Companion Companion = new Companion();

    private static final ApiService DEFAULT = new ApiService();

    public static final class Companion {
        private Companion() {
        }

        /** The one service the whole app shares. */
        public ApiService getDefaultOne() {
            return DEFAULT;
        }
    }

    public Observable<BaseResponse<Object>> callAddCustomerServiceFeedback(UbiaApiType_AddCustomerServiceFeedbackRequest request) {
        return post("AddCustomerServiceFeedback", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_AddSharedDeviceReply.Data>> callAddSharedDevice(UbiaApiType_AddSharedDeviceRequest request) {
        return post("AddSharedDevice", request, UbiaApiType_AddSharedDeviceReply.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_AddLocationReplyData.Data>> callAddUserLocation(UbiaApiType_AddLocationRequest request) {
        return post("AddUserLocation", request, UbiaApiType_AddLocationReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_AiSearchSuggestionsReplyData.Data>> callAiSearchSuggestions(UbiaApiType_AiSearchSuggestionsRequest request) {
        return post("AiSearchSuggestions", request, UbiaApiType_AiSearchSuggestionsReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callAppConfirmEsimEventNotify(UbiaApiType_AppConfirmEsimEventNotifyRequest request) {
        return post("AppConfirmEsimEventNotify", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callAppEventOrderPayResul(UbiaApiType_NotifyOrderPayResultReq request) {
        return post("AppEventOrderPayResul", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_AppGetEsimDeleteProfileListReplyData.Data>> callAppGetEsimDeleteProfileList(UbiaApiType_AppGetEsimDeleteProfileListRequest request) {
        return post("AppGetEsimDeleteProfileList", request, UbiaApiType_AppGetEsimDeleteProfileListReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_AppOnSwitchForegroundAggregateReplyData.Data>> callAppOnSwitchForegroundAggregate(UbiaApiType_AppOnSwitchForegroundAggregateRequest request) {
        return post("AppOnSwitchForegroundAggregate", request, UbiaApiType_AppOnSwitchForegroundAggregateReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callAppUpdateDevice(UbiaApiType_AppUpdateDeviceRequest request) {
        return post("AppUpdateDevice", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_AuthInfoReplyData.Data>> callAuthInfo(UbiaApiType_AuthInfoRequest request) {
        return post("AuthInfo", request, UbiaApiType_AuthInfoReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callCancelOrder(UbiaApiType_CancelOrderRequest request) {
        return post("CancelOrder", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_CaptchaCreateReplyData.Data>> callCaptchaCreate(UbiaApiType_CaptchaCreateRequest request) {
        return post("CaptchaCreate", request, UbiaApiType_CaptchaCreateReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_Card4gInfoReplyData.Data>> callCard4gInfo(UbiaApiType_Card4gInfoReq request) {
        return post("Card4gInfo", request, UbiaApiType_Card4gInfoReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_Card4gOrderCreateDevNoaddReplyData.Data>> callCard4gOrderCreateDevNoadd(UbiaApiType_Card4gOrderCreateDevNoaddRequest request) {
        return post("Card4gOrderCreateDevNoadd", request, UbiaApiType_Card4gOrderCreateDevNoaddReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_Card4gPackagesDevNoAddReplyData.Data>> callCard4gPackagesDevNoAdd(UbiaApiType_Card4gPackagesDevNoAddRequest request) {
        return post("Card4gPackagesDevNoAdd", request, UbiaApiType_Card4gPackagesDevNoAddReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_CardPackageServicesReplyData.Data>> callCardPackageServicesV2(UbiaApiType_CardPackageServicesRequest request) {
        return post("CardPackageServicesV2", request, UbiaApiType_CardPackageServicesReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_CardPackageServicesV3ReplyData.Data>> callCardPackageServicesV3(UbiaApiType_CardPackageServicesV3Request request) {
        return post("CardPackageServicesV3", request, UbiaApiType_CardPackageServicesV3ReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_CardServicesReplyData.Data>> callCardServices(UbiaApiType_CardServicesRequest request) {
        return post("CardServices", request, UbiaApiType_CardServicesReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callChangeNoticeType(UbiaApiType_ChangeNoticeTypeRequest request) {
        return post("ChangeNoticeType", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_CheckVersioReplyData.Data>> callCheckVersion(UbiaApiType_CheckVersionRequest request) {
        return post("CheckVersion", request, UbiaApiType_CheckVersioReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callClaimLifetimePlan(UbiaApiType_ClaimLifetimePlanRequest request) {
        return post("ClaimLifetimePlan", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_CloudAIDetailReplyData.Data>> callCloudAIDetail(UbiaApiType_CloudAIDetailRequest request) {
        return post("CloudAIDetail", request, UbiaApiType_CloudAIDetailReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_CloudVideoFilterOptionsReplyData.Data>> callCloudEventFilterOptions(UbiaApiType_CloudVideoFilterOptionsRequest request) {
        return post("CloudEventFilterOptions", request, UbiaApiType_CloudVideoFilterOptionsReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callConfirmPetAvatar(UbiaApiType_ConfirmPetAvatarRequest request) {
        return post("ConfirmPetAvatar", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callConfirmPtzSnap(UbiaApiType_ConfirmPtzSnapRequest request) {
        return post("ConfirmPtzSnap", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_CreateCardFlowOrderV3ReplyData.Data>> callCreateCardflowOrderV3(UbiaApiType_CreateCardFlowOrderV3Request request) {
        return post("CreateCardflowOrderV3", request, UbiaApiType_CreateCardFlowOrderV3ReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_CreateOrderV2ReplyData.Data>> callCreateOrderV2(UbiaApiType_CreateOrderV2Request request) {
        return post("CreateOrderV2", request, UbiaApiType_CreateOrderV2ReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callDeleteCloudVideo(UbiaApiType_DeleteCloudVideoRequest request) {
        return post("DeleteCloudVideo", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callDeletePtzSnap(UbiaApiType_DelPtzSnapRequest request) {
        return post("DeletePtzSnap", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callDeleteUserLocation(UbiaApiType_DelLocationRequest request) {
        return post("DeleteUserLocation", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceAddTokenReplyData.Data>> callDeviceAddToken(UbiaApiType_DeviceAddTokenRequest request) {
        return post("DeviceAddToken", request, UbiaApiType_DeviceAddTokenReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceAddV2ReplyData.Data>> callDeviceAddV2(UbiaApiType_DeviceAddV2Request request) {
        return post("DeviceAddV2", request, UbiaApiType_DeviceAddV2ReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceAlexaReplyData.Data>> callDeviceAlexa(UbiaApiType_DeviceAlexaRequest request) {
        return post("DeviceAlexa", request, UbiaApiType_DeviceAlexaReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceAlexaUstReplyData.Data>> callDeviceAlexaUst(UbiaApiType_DeviceAlexaUstRequest request) {
        return post("DeviceAlexaUst", request, UbiaApiType_DeviceAlexaUstReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callDeviceDelV2(UbiaApiType_DeviceDelV2Request request) {
        return post("DeviceDelV2", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callDeviceExtraUpdate(UbiaApiType_DeviceExtraUpdateRequest request) {
        return post("DeviceExtraUpdate", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callDeviceShareDoV2(UbiaApiType_DeviceShareDoV2Request request) {
        return post("DeviceShareDoV2", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceTempTokenReplyData.Data>> callDeviceTempToken(UbiaApiType_DeviceTempTokenRequest request) {
        return post("DeviceTempToken", request, UbiaApiType_DeviceTempTokenReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callDeviceUnshare(UbiaApiType_DeviceUnshareRequest request) {
        return post("DeviceUnshare", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceUpdateReplyData.Data>> callDeviceUpdate(UbiaApiType_DeviceUpdateRequest request) {
        return post("DeviceUpdate", request, UbiaApiType_DeviceUpdateReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_EventCalendarV2ReplyData.Data>> callEventCalendarV2(UbiaApiType_EventCalendarV2Request request) {
        return post("EventCalendarV2", request, UbiaApiType_EventCalendarV2ReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetCardFlowPackagesV3ReplyData.Data>> callGet4GPackagesPurchasableV3(UbiaApiType_GetCardFlowPackagesV3Request request) {
        return post("Get4GPackagesPurchasableV3", request, UbiaApiType_GetCardFlowPackagesV3ReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetCouponDetailReplyData.Data>> callGetCouponDetail(UbiaApiType_GetCouponDetailRequest request) {
        return post("GetCouponDetail", request, UbiaApiType_GetCouponDetailReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceActivityDetailReplyData.Data>> callGetDeviceActivityDetail(UbiaApiType_GetDeviceActivityDetailRequest request) {
        return post("GetDeviceActivityDetail", request, UbiaApiType_GetDeviceActivityDetailReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceActivityListReplyData.Data>> callGetDeviceActivityList(UbiaApiType_GetDeviceActivityListRequest request) {
        return post("GetDeviceActivityList", request, UbiaApiType_GetDeviceActivityListReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceAddHelpDocReplyData.Data>> callGetDeviceAddHelpDoc(UbiaApiType_GetDeviceAddHelpDocRequest request) {
        return post("GetDeviceAddHelpDoc", request, UbiaApiType_GetDeviceAddHelpDocReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceAddUsageRegionTipReplyData.Data>> callGetDeviceAddUsageRegionTip(UbiaApiType_GetDeviceAddUsageRegionTipRequest request) {
        return post("GetDeviceAddUsageRegionTip", request, UbiaApiType_GetDeviceAddUsageRegionTipReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceBindingInfoReplyData.Data>> callGetDeviceBindingInfo(UbiaApiType_GetDeviceBindingInfoRequest request) {
        return post("GetDeviceBindingInfo", request, UbiaApiType_GetDeviceBindingInfoReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data>> callGetDeviceDiagnoseHelpDoc(UbiaApiType_GetDeviceDiagnoseHelpDocRequest request) {
        return post("GetDeviceDiagnoseHelpDoc", request, UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceFamilyLocationsReplyData.Data>> callGetDeviceFamilyLocations(UbiaApiType_GetDeviceFamilyLocationsRequest request) {
        return post("GetDeviceFamilyLocations", request, UbiaApiType_GetDeviceFamilyLocationsReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceInfoForPetReplyData.Data>> callGetDeviceInfoForPet(UbiaApiType_GetDeviceInfoForPetRequest request) {
        return post("GetDeviceInfoForPet", request, UbiaApiType_GetDeviceInfoForPetReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceListV2ReplyData.Data>> callGetDeviceListV2(UbiaApiType_DeviceListV2Request request) {
        return post("GetDeviceListV2", request, UbiaApiType_DeviceListV2ReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_DeviceServicesReplyData.Data>> callGetDeviceServices(UbiaApiType_DeviceServicesRequest request) {
        return post("GetDeviceServices", request, UbiaApiType_DeviceServicesReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceTrackDetailReplyData.Data>> callGetDeviceTrackDetail(UbiaApiType_GetDeviceTrackDetailRequest request) {
        return post("GetDeviceTrackDetail", request, UbiaApiType_GetDeviceTrackDetailReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDeviceWeatherInfoReplyData.Data>> callGetDeviceWeatherInfo(UbiaApiType_GetDeviceWeatherInfoRequest request) {
        return post("GetDeviceWeatherInfo", request, UbiaApiType_GetDeviceWeatherInfoReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDevicesDynamicInfoReplyData.Data>> callGetDevicesDynamicInfo(UbiaApiType_GetDevicesDynamicInfoRequest request) {
        return post("GetDevicesDynamicInfo", request, UbiaApiType_GetDevicesDynamicInfoReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetDevicesInfoReplyData.Data>> callGetDevicesInfo(UbiaApiType_GetDevicesInfoRequest request) {
        return post("GetDevicesInfo", request, UbiaApiType_GetDevicesInfoReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetEventNotificationReplyData.Data>> callGetEventNotification(UbiaApiType_GetEventNotificationRequest request) {
        return post("GetEventNotification", request, UbiaApiType_GetEventNotificationReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetFirstChargeReplyData.Data>> callGetFirstCharge(UbiaApiType_GetFirstChargeRequest request) {
        return post("GetFirstCharge", request, UbiaApiType_GetFirstChargeReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetAppUserGroupReplyData.Data>> callGetIMGroup(UbiaApiType_GetAppUserGroupRequest request) {
        return post("GetIMGroup", request, UbiaApiType_GetAppUserGroupReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetInfoForDeviceAddReplyData.Data>> callGetInfoForDeviceAdd(UbiaApiType_GetInfoForDeviceAddRequest request) {
        return post("GetInfoForDeviceAdd", request, UbiaApiType_GetInfoForDeviceAddReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetLocationCodesReplyData.Data>> callGetLocationCodes(UbiaApiType_GetLocationCodesRequest request) {
        return post("GetLocationCodes", request, UbiaApiType_GetLocationCodesReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetMessageCalendarReplyData.Data>> callGetMessageCalendar(UbiaApiType_GetMessageCalendarRequest request) {
        return post("GetMessageCalendar", request, UbiaApiType_GetMessageCalendarReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetNotificationDetailReplyData.Data>> callGetNotificationDetail(UbiaApiType_GetNotificationDetailRequest request) {
        return post("GetNotificationDetail", request, UbiaApiType_GetNotificationDetailReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetOrderSubscriptionReplyData.Data>> callGetOrderSubscription(UbiaApiType_GetOrderSubscriptionRequest request) {
        return post("GetOrderSubscription", request, UbiaApiType_GetOrderSubscriptionReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_ProductPurchasableReplyData.Data>> callGetProductPurchasable(UbiaApiType_ProductPurchasableRequest request) {
        return post("GetProductPurchasable", request, UbiaApiType_ProductPurchasableReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetPtzSnapReplyData.Data>> callGetPtzSnap(UbiaApiType_GetPtzSnapRequest request) {
        return post("GetPtzSnap", request, UbiaApiType_GetPtzSnapReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetPurchaseExtraConditionReplyData.Data>> callGetPurchaseExtraCondition(UbiaApiType_GetPurchaseExtraConditionRequest request) {
        return post("GetPurchaseExtraCondition", request, UbiaApiType_GetPurchaseExtraConditionReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetResourceTextReplyData.Data>> callGetResourceText(UbiaApiType_GetResourceTextRequest request) {
        return post("GetResourceText", request, UbiaApiType_GetResourceTextReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetTemporaryTokenReplyData.Data>> callGetTemporaryToken(UbiaApiType_GetTemporaryTokenRequest request) {
        return post("GetTemporaryToken", request, UbiaApiType_GetTemporaryTokenReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetUsableCouponsReplyData.Data>> callGetUsableCoupons(UbiaApiType_GetUsableCouponsRequest request) {
        return post("GetUsableCoupons", request, UbiaApiType_GetUsableCouponsReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetWeatherInfoReplyData.Data>> callGetWeatherInfo(UbiaApiType_GetWeatherInfoRequest request) {
        return post("GetWeatherInfo", request, UbiaApiType_GetWeatherInfoReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_Ip2RegionReplyData.Data>> callIp2Region(UbiaApiType_Ip2RegionRequest request) {
        return post("Ip2Region", request, UbiaApiType_Ip2RegionReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_Ip2RegionReplyData.Data>> callIp2RegionParse(UbiaApiType_Ip2RegionParseRequest request) {
        return post("Ip2RegionParse", request, UbiaApiType_Ip2RegionReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_IsRegisteredAccountReplyData.Data>> callIsRegisteredAccount(UbiaApiType_IsRegisteredAccountRequest request) {
        return post("IsRegisteredAccount", request, UbiaApiType_IsRegisteredAccountReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_ListUserCouponsReplyData.Data>> callListUserCoupons(UbiaApiType_ListUserCouponsRequest request) {
        return post("ListUserCoupons", request, UbiaApiType_ListUserCouponsReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_LoginV3ReplyData.Data>> callLoginV3(UbiaApiType_LoginV3Request request) {
        return post("LoginV3", request, UbiaApiType_LoginV3ReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_LoginOpenAuthReplyData.Data>> callLoginWithOpenauth(UbiaApiType_LoginOpenAuthRequest request) {
        return post("LoginWithOpenauth", request, UbiaApiType_LoginOpenAuthReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callMapMarkerDelete(UbiaApiType_MapMarkerDeleteRequest request) {
        return post("MapMarkerDelete", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_MapMarkerListReplyData.Data>> callMapMarkerList(UbiaApiType_MapMarkerListRequest request) {
        return post("MapMarkerList", request, UbiaApiType_MapMarkerListReplyData.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_MapMarkerSaveReplyData.Data>> callMapMarkerSave(UbiaApiType_MapMarkerSaveRequest request) {
        return post("MapMarkerSave", request, UbiaApiType_MapMarkerSaveReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callMarkAllMessagesRead(UbiaApiType_MarkAllMessagesReadRequest request) {
        return post("MarkAllMessagesRead", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_GetMessageUnreadStatusReplyData.Data>> callMarkMessagesRead(UbiaApiType_MarkMessagesReadRequest request) {
        return post("MarkMessagesRead", request, UbiaApiType_GetMessageUnreadStatusReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callMigrateCloudServiceProduct(UbiaApiType_MigrateCloudServiceProductRequest request) {
        return post("MigrateCloudServiceProduct", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_NewShare2DBarcodeReply.Data>> callNewShare2DBarcode(UbiaApiType_NewShare2DBarcodeRequest request) {
        return post("NewShare2DBarcode", request, UbiaApiType_NewShare2DBarcodeReply.Data.class);
    }

    public Observable<BaseResponse<UbiaApiType_NoticeSettingReplyData.Data>> callNoticeSetting(UbiaApiType_NoticeSettingRequest request) {
        return post("NoticeSetting", request, UbiaApiType_NoticeSettingReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callNoticeSettingV2(UbiaApiType_NoticeSettingV2Request request) {
        return post("NoticeSettingV2", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_OrdersAndSubscriptionsRequestReplyData.Data>> callOrdersAndSubscriptions(UbiaApiType_OrdersAndSubscriptionsRequest request) {
        return post("OrdersAndSubscriptions", request, UbiaApiType_OrdersAndSubscriptionsRequestReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callPushChannelUpdateV4(UbiaApiType_PushChannelUpdateV4Req request) {
        return post("PushChannelUpdateV4", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callPutCloudEventTag(UbiaApiType_PutCloudEventTagRequest request) {
        return post("PutCloudEventTag", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_PutPetAvatarReplyData.Data>> callPutPetAvatar(UbiaApiType_PutPetAvatarRequest request) {
        return post("PutPetAvatar", request, UbiaApiType_PutPetAvatarReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callPutPtzSnap(UbiaApiType_PutPtzSnapRequest request) {
        return post("PutPtzSnap", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_QueryDeviceBindIssueReplyData.Data>> callQueryDeviceBindIssue(UbiaApiType_QueryDeviceBindIssueRequest request) {
        return post("QueryDeviceBindIssue", request, UbiaApiType_QueryDeviceBindIssueReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callRateCustomerServiceResponse(UbiaApiType_RateCustomerServiceResponseRequest request) {
        return post("RateCustomerServiceResponse", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callRegisterV2(UbiaApiType_RegisterV2Request request) {
        return post("RegisterV2", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callRegisterV3(UbiaApiType_RegisterV3Request request) {
        return post("RegisterV3", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_RemoveSubscriptionDevicesReplyData.Data>> callRemoveSubscriptionDevices(UbiaApiType_RemoveSubscriptionDevicesRequest request) {
        return post("RemoveSubscriptionDevices", request, UbiaApiType_RemoveSubscriptionDevicesReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callResetPwd(UbiaApiType_ResetPwdRequest request) {
        return post("ResetPwd", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_RevokeV3ReplyData.Data>> callRevokeV3(UbiaApiType_RevokeV3Request request) {
        return post("RevokeV3", request, UbiaApiType_RevokeV3ReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callSendCode(UbiaApiType_SendCodeRequest request) {
        return post("SendCode", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_ServiceTrialReplyData.Data>> callServiceTrial(UbiaApiType_ServiceTrialRequest request) {
        return post("ServiceTrial", request, UbiaApiType_ServiceTrialReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callTryActivateEsimKeepalivePackage(UbiaApiType_TryActivateEsimKeepalivePackageRequest request) {
        return post("TryActivateEsimKeepalivePackage", request, Object.class);
    }

    public Observable<BaseResponse<UbiaApiType_TryFixForAdd4gDeviceReplyData.Data>> callTryFixForAdd4gDevice(UbiaApiType_TryFixForAdd4gDeviceRequest request) {
        return post("TryFixForAdd4gDevice", request, UbiaApiType_TryFixForAdd4gDeviceReplyData.Data.class);
    }

    public Observable<BaseResponse<Object>> callUpdateExtraInfo(UbiaApiType_UpdateExtraInfoRequest request) {
        return post("UpdateExtraInfo", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callUpdateFriendRemark(UbiaApiType_UpdateFriendRemarkRequest request) {
        return post("UpdateFriendRemark", request, Object.class);
    }

    public Observable<BaseResponse<Object>> callValidCode(UbiaApiType_ValidCodeRequest request) {
        return post("ValidCode", request, Object.class);
    }
}
