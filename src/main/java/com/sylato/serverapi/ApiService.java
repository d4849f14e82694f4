/*
 * Wraps each cloud endpoint in one typed method, so callers choose a call by method and never
 * spell endpoint names or reply classes themselves. Every method passes its endpoint name and
 * request to a helper inherited from ApiServiceBase: post also gets a reply class and yields an
 * Observable of that class, and postPlain gets none and yields BaseResponse<Object>. The class
 * keeps no state of its own, and one shared instance is reached through Companion.getDefaultOne().
 * In every method the endpoint string is the method name with its call prefix dropped, which is
 * the pattern for adding a call.
 */
package com.sylato.serverapi;

import com.sylato.serverapi.type.BaseResponse;
import com.sylato.serverapi.type.UbiaApiType_AddCustomerServiceFeedbackRequest;
import com.sylato.serverapi.type.UbiaApiType_AddLocationReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAnalyticsReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetDeviceAnalyticsRequest;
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
import com.sylato.serverapi.type.UbiaApiType_DeviceListSortingRequest;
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
import com.sylato.serverapi.type.UbiaApiType_GetMessageUnreadStatusRequest;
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
import com.sylato.serverapi.type.UbiaApiType_GetSystemNotificationListReplyData;
import com.sylato.serverapi.type.UbiaApiType_GetSystemNotificationListRequest;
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
import com.sylato.serverapi.type.UbiaApiType_MarkMessagesReadReplyData;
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
 * reply as an Observable of the call's ...ReplyData (a BaseResponse of its Data), or of a plain
 * BaseResponse where the caller reads no data.
 */
public class ApiService extends ApiServiceBase {
    /**
     * Static holder that gives callers the ApiService.Companion.getDefaultOne() path. It is
     * created before DEFAULT, but getDefaultOne reads DEFAULT only when it is called, not when the
     * holder is built.
     */
    public static final Companion Companion = new Companion();

    /**
     * Built once during class initialization through the implicit constructor, which runs
     * ApiServiceBase's no-argument constructor. The class still lets other code create more
     * instances, but getDefaultOne returns only this one.
     */
    private static final ApiService DEFAULT = new ApiService();

    /**
     * With a private constructor, the Companion field above is the only instance this file
     * creates.
     */
    public static final class Companion {
        private Companion() {
        }

        /** The one service the whole app shares. */
        public ApiService getDefaultOne() {
            // Returns the same reference on every call, with no lazy creation or locking, because
            // DEFAULT is already built during class initialization.
            return DEFAULT;
        }
    }

    /**
     * Goes through postPlain, so the Observable carries a BaseResponse<Object> with no typed Data.
     * A caller can check the outcome but has no reply class to read fields from.
     */
    public Observable<BaseResponse<Object>> callAddCustomerServiceFeedback(UbiaApiType_AddCustomerServiceFeedbackRequest request) {
        return postPlain("AddCustomerServiceFeedback", request);
    }

    /**
     * Its reply class ends in Reply rather than ReplyData, like NewShare2DBarcode's. The class
     * literal given to post must match the Observable's type parameter.
     */
    public Observable<UbiaApiType_AddSharedDeviceReply> callAddSharedDevice(UbiaApiType_AddSharedDeviceRequest request) {
        return post("AddSharedDevice", request, UbiaApiType_AddSharedDeviceReply.class);
    }

    /**
     * Endpoint AddUserLocation takes an AddLocation request. DeleteUserLocation below is its plain
     * counterpart and takes a DelLocation request.
     */
    public Observable<UbiaApiType_AddLocationReplyData> callAddUserLocation(UbiaApiType_AddLocationRequest request) {
        return post("AddUserLocation", request, UbiaApiType_AddLocationReplyData.class);
    }

    /**
     * Typed call: post gets the endpoint name, the request and AiSearchSuggestionsReplyData.class,
     * and the Observable is typed to that class.
     */
    public Observable<UbiaApiType_AiSearchSuggestionsReplyData> callAiSearchSuggestions(UbiaApiType_AiSearchSuggestionsRequest request) {
        return post("AiSearchSuggestions", request, UbiaApiType_AiSearchSuggestionsReplyData.class);
    }

    /**
     * Plain call: the only result is the generic BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callAppConfirmEsimEventNotify(UbiaApiType_AppConfirmEsimEventNotifyRequest request) {
        return postPlain("AppConfirmEsimEventNotify", request);
    }

    /**
     * The endpoint string is AppEventOrderPayResul exactly as written, and it matches the method
     * name. Its request type is NotifyOrderPayResultReq, which is named apart from the endpoint.
     */
    public Observable<BaseResponse<Object>> callAppEventOrderPayResul(UbiaApiType_NotifyOrderPayResultReq request) {
        return postPlain("AppEventOrderPayResul", request);
    }

    /**
     * Typed call whose request and reply classes share the endpoint's name,
     * AppGetEsimDeleteProfileList.
     */
    public Observable<UbiaApiType_AppGetEsimDeleteProfileListReplyData> callAppGetEsimDeleteProfileList(UbiaApiType_AppGetEsimDeleteProfileListRequest request) {
        return post("AppGetEsimDeleteProfileList", request, UbiaApiType_AppGetEsimDeleteProfileListReplyData.class);
    }

    /**
     * Typed call. The endpoint name, request class and reply class all share the
     * AppOnSwitchForegroundAggregate stem.
     */
    public Observable<UbiaApiType_AppOnSwitchForegroundAggregateReplyData> callAppOnSwitchForegroundAggregate(UbiaApiType_AppOnSwitchForegroundAggregateRequest request) {
        return post("AppOnSwitchForegroundAggregate", request, UbiaApiType_AppOnSwitchForegroundAggregateReplyData.class);
    }

    /**
     * Plain call, unlike DeviceUpdate further down, which returns a typed DeviceUpdateReplyData.
     */
    public Observable<BaseResponse<Object>> callAppUpdateDevice(UbiaApiType_AppUpdateDeviceRequest request) {
        return postPlain("AppUpdateDevice", request);
    }

    /**
     * Typed call that yields AuthInfoReplyData.
     */
    public Observable<UbiaApiType_AuthInfoReplyData> callAuthInfo(UbiaApiType_AuthInfoRequest request) {
        return post("AuthInfo", request, UbiaApiType_AuthInfoReplyData.class);
    }

    /**
     * Plain call: the Observable carries BaseResponse<Object> and no order data.
     */
    public Observable<BaseResponse<Object>> callCancelOrder(UbiaApiType_CancelOrderRequest request) {
        return postPlain("CancelOrder", request);
    }

    /**
     * Typed call that yields CaptchaCreateReplyData.
     */
    public Observable<UbiaApiType_CaptchaCreateReplyData> callCaptchaCreate(UbiaApiType_CaptchaCreateRequest request) {
        return post("CaptchaCreate", request, UbiaApiType_CaptchaCreateReplyData.class);
    }

    /**
     * The request class ends in Req rather than Request, as with PushChannelUpdateV4Req and
     * NotifyOrderPayResultReq. The name change does not affect the endpoint string.
     */
    public Observable<UbiaApiType_Card4gInfoReplyData> callCard4gInfo(UbiaApiType_Card4gInfoReq request) {
        return post("Card4gInfo", request, UbiaApiType_Card4gInfoReplyData.class);
    }

    /**
     * Typed call. The endpoint string keeps the lowercase "add" of Card4gOrderCreateDevNoadd,
     * while the packages call below uses "Add".
     */
    public Observable<UbiaApiType_Card4gOrderCreateDevNoaddReplyData> callCard4gOrderCreateDevNoadd(UbiaApiType_Card4gOrderCreateDevNoaddRequest request) {
        return post("Card4gOrderCreateDevNoadd", request, UbiaApiType_Card4gOrderCreateDevNoaddReplyData.class);
    }

    /**
     * The endpoint Card4gPackagesDevNoAdd spells "Add" with a capital, unlike
     * Card4gOrderCreateDevNoadd above. Each string must be kept exactly as written.
     */
    public Observable<UbiaApiType_Card4gPackagesDevNoAddReplyData> callCard4gPackagesDevNoAdd(UbiaApiType_Card4gPackagesDevNoAddRequest request) {
        return post("Card4gPackagesDevNoAdd", request, UbiaApiType_Card4gPackagesDevNoAddReplyData.class);
    }

    /**
     * Endpoint CardPackageServicesV2 uses the unversioned CardPackageServices request and reply
     * classes. CardPackageServicesV3 below has its own V3 classes.
     */
    public Observable<UbiaApiType_CardPackageServicesReplyData> callCardPackageServicesV2(UbiaApiType_CardPackageServicesRequest request) {
        return post("CardPackageServicesV2", request, UbiaApiType_CardPackageServicesReplyData.class);
    }

    /**
     * The V3 endpoint, with V3 request and reply classes. It is a separate endpoint from
     * CardPackageServicesV2, not a replacement.
     */
    public Observable<UbiaApiType_CardPackageServicesV3ReplyData> callCardPackageServicesV3(UbiaApiType_CardPackageServicesV3Request request) {
        return post("CardPackageServicesV3", request, UbiaApiType_CardPackageServicesV3ReplyData.class);
    }

    /**
     * Typed call that yields CardServicesReplyData.
     */
    public Observable<UbiaApiType_CardServicesReplyData> callCardServices(UbiaApiType_CardServicesRequest request) {
        return post("CardServices", request, UbiaApiType_CardServicesReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callChangeNoticeType(UbiaApiType_ChangeNoticeTypeRequest request) {
        return postPlain("ChangeNoticeType", request);
    }

    /**
     * The reply class is named CheckVersioReplyData, without the final n, while the endpoint and
     * request keep CheckVersion.
     */
    public Observable<UbiaApiType_CheckVersioReplyData> callCheckVersion(UbiaApiType_CheckVersionRequest request) {
        return post("CheckVersion", request, UbiaApiType_CheckVersioReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callClaimLifetimePlan(UbiaApiType_ClaimLifetimePlanRequest request) {
        return postPlain("ClaimLifetimePlan", request);
    }

    /**
     * Typed call that yields CloudAIDetailReplyData.
     */
    public Observable<UbiaApiType_CloudAIDetailReplyData> callCloudAIDetail(UbiaApiType_CloudAIDetailRequest request) {
        return post("CloudAIDetail", request, UbiaApiType_CloudAIDetailReplyData.class);
    }

    /**
     * Endpoint CloudEventFilterOptions is served by the CloudVideoFilterOptions request and reply
     * classes. The endpoint string, not the type names, selects the call.
     */
    public Observable<UbiaApiType_CloudVideoFilterOptionsReplyData> callCloudEventFilterOptions(UbiaApiType_CloudVideoFilterOptionsRequest request) {
        return post("CloudEventFilterOptions", request, UbiaApiType_CloudVideoFilterOptionsReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callConfirmPetAvatar(UbiaApiType_ConfirmPetAvatarRequest request) {
        return postPlain("ConfirmPetAvatar", request);
    }

    /**
     * Plain call. GetPtzSnap and PutPtzSnap are the typed calls that share GetPtzSnapReplyData.
     */
    public Observable<BaseResponse<Object>> callConfirmPtzSnap(UbiaApiType_ConfirmPtzSnapRequest request) {
        return postPlain("ConfirmPtzSnap", request);
    }

    /**
     * The endpoint string writes Cardflow in lowercase, while the classes write CardFlow. The
     * string must stay exactly as written.
     */
    public Observable<UbiaApiType_CreateCardFlowOrderV3ReplyData> callCreateCardflowOrderV3(UbiaApiType_CreateCardFlowOrderV3Request request) {
        return post("CreateCardflowOrderV3", request, UbiaApiType_CreateCardFlowOrderV3ReplyData.class);
    }

    /**
     * Typed call that yields CreateOrderV2ReplyData.
     */
    public Observable<UbiaApiType_CreateOrderV2ReplyData> callCreateOrderV2(UbiaApiType_CreateOrderV2Request request) {
        return post("CreateOrderV2", request, UbiaApiType_CreateOrderV2ReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callDeleteCloudVideo(UbiaApiType_DeleteCloudVideoRequest request) {
        return postPlain("DeleteCloudVideo", request);
    }

    /**
     * Endpoint DeletePtzSnap takes a DelPtzSnapRequest, which is named with Del, not Delete.
     */
    public Observable<BaseResponse<Object>> callDeletePtzSnap(UbiaApiType_DelPtzSnapRequest request) {
        return postPlain("DeletePtzSnap", request);
    }

    /**
     * Endpoint DeleteUserLocation takes a DelLocationRequest. It is the plain counterpart of
     * AddUserLocation.
     */
    public Observable<BaseResponse<Object>> callDeleteUserLocation(UbiaApiType_DelLocationRequest request) {
        return postPlain("DeleteUserLocation", request);
    }

    /**
     * Typed call that yields DeviceAddTokenReplyData.
     */
    public Observable<UbiaApiType_DeviceAddTokenReplyData> callDeviceAddToken(UbiaApiType_DeviceAddTokenRequest request) {
        return post("DeviceAddToken", request, UbiaApiType_DeviceAddTokenReplyData.class);
    }

    /**
     * Typed call that yields DeviceAddV2ReplyData.
     */
    public Observable<UbiaApiType_DeviceAddV2ReplyData> callDeviceAddV2(UbiaApiType_DeviceAddV2Request request) {
        return post("DeviceAddV2", request, UbiaApiType_DeviceAddV2ReplyData.class);
    }

    /**
     * Typed call that yields DeviceAlexaReplyData.
     */
    public Observable<UbiaApiType_DeviceAlexaReplyData> callDeviceAlexa(UbiaApiType_DeviceAlexaRequest request) {
        return post("DeviceAlexa", request, UbiaApiType_DeviceAlexaReplyData.class);
    }

    /**
     * A separate endpoint from DeviceAlexa, with its own Ust request and reply classes.
     */
    public Observable<UbiaApiType_DeviceAlexaUstReplyData> callDeviceAlexaUst(UbiaApiType_DeviceAlexaUstRequest request) {
        return post("DeviceAlexaUst", request, UbiaApiType_DeviceAlexaUstReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callDeviceDelV2(UbiaApiType_DeviceDelV2Request request) {
        return postPlain("DeviceDelV2", request);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callDeviceExtraUpdate(UbiaApiType_DeviceExtraUpdateRequest request) {
        return postPlain("DeviceExtraUpdate", request);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callDeviceListSorting(UbiaApiType_DeviceListSortingRequest request) {
        return postPlain("DeviceListSorting", request);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callDeviceShareDoV2(UbiaApiType_DeviceShareDoV2Request request) {
        return postPlain("DeviceShareDoV2", request);
    }

    /**
     * Typed call that yields DeviceTempTokenReplyData. GetTemporaryToken below is a separate
     * endpoint with different classes.
     */
    public Observable<UbiaApiType_DeviceTempTokenReplyData> callDeviceTempToken(UbiaApiType_DeviceTempTokenRequest request) {
        return post("DeviceTempToken", request, UbiaApiType_DeviceTempTokenReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callDeviceUnshare(UbiaApiType_DeviceUnshareRequest request) {
        return postPlain("DeviceUnshare", request);
    }

    /**
     * Typed, unlike AppUpdateDevice and DeviceExtraUpdate, which go through postPlain.
     */
    public Observable<UbiaApiType_DeviceUpdateReplyData> callDeviceUpdate(UbiaApiType_DeviceUpdateRequest request) {
        return post("DeviceUpdate", request, UbiaApiType_DeviceUpdateReplyData.class);
    }

    /**
     * Typed call that yields EventCalendarV2ReplyData.
     */
    public Observable<UbiaApiType_EventCalendarV2ReplyData> callEventCalendarV2(UbiaApiType_EventCalendarV2Request request) {
        return post("EventCalendarV2", request, UbiaApiType_EventCalendarV2ReplyData.class);
    }

    /**
     * Endpoint Get4GPackagesPurchasableV3 is served by the GetCardFlowPackagesV3 request and reply
     * classes.
     */
    public Observable<UbiaApiType_GetCardFlowPackagesV3ReplyData> callGet4GPackagesPurchasableV3(UbiaApiType_GetCardFlowPackagesV3Request request) {
        return post("Get4GPackagesPurchasableV3", request, UbiaApiType_GetCardFlowPackagesV3ReplyData.class);
    }

    /**
     * Typed call that yields GetCouponDetailReplyData.
     */
    public Observable<UbiaApiType_GetCouponDetailReplyData> callGetCouponDetail(UbiaApiType_GetCouponDetailRequest request) {
        return post("GetCouponDetail", request, UbiaApiType_GetCouponDetailReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceActivityDetailReplyData.
     */
    public Observable<UbiaApiType_GetDeviceActivityDetailReplyData> callGetDeviceActivityDetail(UbiaApiType_GetDeviceActivityDetailRequest request) {
        return post("GetDeviceActivityDetail", request, UbiaApiType_GetDeviceActivityDetailReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceActivityListReplyData.
     */
    public Observable<UbiaApiType_GetDeviceActivityListReplyData> callGetDeviceActivityList(UbiaApiType_GetDeviceActivityListRequest request) {
        return post("GetDeviceActivityList", request, UbiaApiType_GetDeviceActivityListReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceAddHelpDocReplyData.
     */
    public Observable<UbiaApiType_GetDeviceAddHelpDocReplyData> callGetDeviceAddHelpDoc(UbiaApiType_GetDeviceAddHelpDocRequest request) {
        return post("GetDeviceAddHelpDoc", request, UbiaApiType_GetDeviceAddHelpDocReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceAddUsageRegionTipReplyData.
     */
    public Observable<UbiaApiType_GetDeviceAddUsageRegionTipReplyData> callGetDeviceAddUsageRegionTip(UbiaApiType_GetDeviceAddUsageRegionTipRequest request) {
        return post("GetDeviceAddUsageRegionTip", request, UbiaApiType_GetDeviceAddUsageRegionTipReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceBindingInfoReplyData.
     */
    public Observable<UbiaApiType_GetDeviceBindingInfoReplyData> callGetDeviceBindingInfo(UbiaApiType_GetDeviceBindingInfoRequest request) {
        return post("GetDeviceBindingInfo", request, UbiaApiType_GetDeviceBindingInfoReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceDiagnoseHelpDocReplyData.
     */
    public Observable<UbiaApiType_GetDeviceDiagnoseHelpDocReplyData> callGetDeviceDiagnoseHelpDoc(UbiaApiType_GetDeviceDiagnoseHelpDocRequest request) {
        return post("GetDeviceDiagnoseHelpDoc", request, UbiaApiType_GetDeviceDiagnoseHelpDocReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceFamilyLocationsReplyData.
     */
    public Observable<UbiaApiType_GetDeviceFamilyLocationsReplyData> callGetDeviceFamilyLocations(UbiaApiType_GetDeviceFamilyLocationsRequest request) {
        return post("GetDeviceFamilyLocations", request, UbiaApiType_GetDeviceFamilyLocationsReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceInfoForPetReplyData.
     */
    public Observable<UbiaApiType_GetDeviceInfoForPetReplyData> callGetDeviceInfoForPet(UbiaApiType_GetDeviceInfoForPetRequest request) {
        return post("GetDeviceInfoForPet", request, UbiaApiType_GetDeviceInfoForPetReplyData.class);
    }

    /**
     * Endpoint GetDeviceListV2 uses the DeviceListV2 classes, whose names have no Get prefix.
     */
    public Observable<UbiaApiType_DeviceListV2ReplyData> callGetDeviceListV2(UbiaApiType_DeviceListV2Request request) {
        return post("GetDeviceListV2", request, UbiaApiType_DeviceListV2ReplyData.class);
    }

    /**
     * Endpoint GetDeviceServices uses the DeviceServices classes, whose names have no Get prefix.
     */
    public Observable<UbiaApiType_DeviceServicesReplyData> callGetDeviceServices(UbiaApiType_DeviceServicesRequest request) {
        return post("GetDeviceServices", request, UbiaApiType_DeviceServicesReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceTrackDetailReplyData.
     */
    public Observable<UbiaApiType_GetDeviceTrackDetailReplyData> callGetDeviceTrackDetail(UbiaApiType_GetDeviceTrackDetailRequest request) {
        return post("GetDeviceTrackDetail", request, UbiaApiType_GetDeviceTrackDetailReplyData.class);
    }

    /**
     * Typed call. The endpoint and classes are separate from GetWeatherInfo below.
     */
    public Observable<UbiaApiType_GetDeviceWeatherInfoReplyData> callGetDeviceWeatherInfo(UbiaApiType_GetDeviceWeatherInfoRequest request) {
        return post("GetDeviceWeatherInfo", request, UbiaApiType_GetDeviceWeatherInfoReplyData.class);
    }

    /**
     * Typed call that yields GetDeviceAnalyticsReplyData.
     */
    public Observable<UbiaApiType_GetDeviceAnalyticsReplyData> callGetDeviceAnalytics(UbiaApiType_GetDeviceAnalyticsRequest request) {
        return post("GetDeviceAnalytics", request, UbiaApiType_GetDeviceAnalyticsReplyData.class);
    }

    /**
     * Typed call that yields GetDevicesDynamicInfoReplyData.
     */
    public Observable<UbiaApiType_GetDevicesDynamicInfoReplyData> callGetDevicesDynamicInfo(UbiaApiType_GetDevicesDynamicInfoRequest request) {
        return post("GetDevicesDynamicInfo", request, UbiaApiType_GetDevicesDynamicInfoReplyData.class);
    }

    /**
     * Typed call that yields GetDevicesInfoReplyData.
     */
    public Observable<UbiaApiType_GetDevicesInfoReplyData> callGetDevicesInfo(UbiaApiType_GetDevicesInfoRequest request) {
        return post("GetDevicesInfo", request, UbiaApiType_GetDevicesInfoReplyData.class);
    }

    /**
     * Typed call that yields GetEventNotificationReplyData.
     */
    public Observable<UbiaApiType_GetEventNotificationReplyData> callGetEventNotification(UbiaApiType_GetEventNotificationRequest request) {
        return post("GetEventNotification", request, UbiaApiType_GetEventNotificationReplyData.class);
    }

    /**
     * Typed call that yields GetFirstChargeReplyData.
     */
    public Observable<UbiaApiType_GetFirstChargeReplyData> callGetFirstCharge(UbiaApiType_GetFirstChargeRequest request) {
        return post("GetFirstCharge", request, UbiaApiType_GetFirstChargeReplyData.class);
    }

    /**
     * Endpoint GetIMGroup is served by the GetAppUserGroup request and reply classes.
     */
    public Observable<UbiaApiType_GetAppUserGroupReplyData> callGetIMGroup(UbiaApiType_GetAppUserGroupRequest request) {
        return post("GetIMGroup", request, UbiaApiType_GetAppUserGroupReplyData.class);
    }

    /**
     * Typed call that yields GetInfoForDeviceAddReplyData.
     */
    public Observable<UbiaApiType_GetInfoForDeviceAddReplyData> callGetInfoForDeviceAdd(UbiaApiType_GetInfoForDeviceAddRequest request) {
        return post("GetInfoForDeviceAdd", request, UbiaApiType_GetInfoForDeviceAddReplyData.class);
    }

    /**
     * Typed call that yields GetLocationCodesReplyData.
     */
    public Observable<UbiaApiType_GetLocationCodesReplyData> callGetLocationCodes(UbiaApiType_GetLocationCodesRequest request) {
        return post("GetLocationCodes", request, UbiaApiType_GetLocationCodesReplyData.class);
    }

    /**
     * Typed call that yields GetMessageCalendarReplyData.
     */
    public Observable<UbiaApiType_GetMessageCalendarReplyData> callGetMessageCalendar(UbiaApiType_GetMessageCalendarRequest request) {
        return post("GetMessageCalendar", request, UbiaApiType_GetMessageCalendarReplyData.class);
    }

    /**
     * Typed call that yields GetMessageUnreadStatusReplyData.
     */
    public Observable<UbiaApiType_GetMessageUnreadStatusReplyData> callGetMessageUnreadStatus(UbiaApiType_GetMessageUnreadStatusRequest request) {
        return post("GetMessageUnreadStatus", request, UbiaApiType_GetMessageUnreadStatusReplyData.class);
    }

    /**
     * Typed call that yields GetNotificationDetailReplyData.
     */
    public Observable<UbiaApiType_GetNotificationDetailReplyData> callGetNotificationDetail(UbiaApiType_GetNotificationDetailRequest request) {
        return post("GetNotificationDetail", request, UbiaApiType_GetNotificationDetailReplyData.class);
    }

    /**
     * Typed call that yields GetOrderSubscriptionReplyData.
     */
    public Observable<UbiaApiType_GetOrderSubscriptionReplyData> callGetOrderSubscription(UbiaApiType_GetOrderSubscriptionRequest request) {
        return post("GetOrderSubscription", request, UbiaApiType_GetOrderSubscriptionReplyData.class);
    }

    /**
     * Endpoint GetProductPurchasable uses the ProductPurchasable classes, whose names have no Get
     * prefix.
     */
    public Observable<UbiaApiType_ProductPurchasableReplyData> callGetProductPurchasable(UbiaApiType_ProductPurchasableRequest request) {
        return post("GetProductPurchasable", request, UbiaApiType_ProductPurchasableReplyData.class);
    }

    /**
     * Typed call. Its reply class, GetPtzSnapReplyData, is also the reply type of PutPtzSnap.
     */
    public Observable<UbiaApiType_GetPtzSnapReplyData> callGetPtzSnap(UbiaApiType_GetPtzSnapRequest request) {
        return post("GetPtzSnap", request, UbiaApiType_GetPtzSnapReplyData.class);
    }

    /**
     * Typed call that yields GetPurchaseExtraConditionReplyData.
     */
    public Observable<UbiaApiType_GetPurchaseExtraConditionReplyData> callGetPurchaseExtraCondition(UbiaApiType_GetPurchaseExtraConditionRequest request) {
        return post("GetPurchaseExtraCondition", request, UbiaApiType_GetPurchaseExtraConditionReplyData.class);
    }

    /**
     * Typed call that yields GetResourceTextReplyData.
     */
    public Observable<UbiaApiType_GetResourceTextReplyData> callGetResourceText(UbiaApiType_GetResourceTextRequest request) {
        return post("GetResourceText", request, UbiaApiType_GetResourceTextReplyData.class);
    }

    /**
     * Typed call that yields GetSystemNotificationListReplyData.
     */
    public Observable<UbiaApiType_GetSystemNotificationListReplyData> callGetSystemNotificationList(UbiaApiType_GetSystemNotificationListRequest request) {
        return post("GetSystemNotificationList", request, UbiaApiType_GetSystemNotificationListReplyData.class);
    }

    /**
     * Typed call that yields GetTemporaryTokenReplyData.
     */
    public Observable<UbiaApiType_GetTemporaryTokenReplyData> callGetTemporaryToken(UbiaApiType_GetTemporaryTokenRequest request) {
        return post("GetTemporaryToken", request, UbiaApiType_GetTemporaryTokenReplyData.class);
    }

    /**
     * Typed call that yields GetUsableCouponsReplyData.
     */
    public Observable<UbiaApiType_GetUsableCouponsReplyData> callGetUsableCoupons(UbiaApiType_GetUsableCouponsRequest request) {
        return post("GetUsableCoupons", request, UbiaApiType_GetUsableCouponsReplyData.class);
    }

    /**
     * Typed call that yields GetWeatherInfoReplyData.
     */
    public Observable<UbiaApiType_GetWeatherInfoReplyData> callGetWeatherInfo(UbiaApiType_GetWeatherInfoRequest request) {
        return post("GetWeatherInfo", request, UbiaApiType_GetWeatherInfoReplyData.class);
    }

    /**
     * Ip2Region and Ip2RegionParse take different requests but share Ip2RegionReplyData. A change
     * to that class affects both calls.
     */
    public Observable<UbiaApiType_Ip2RegionReplyData> callIp2Region(UbiaApiType_Ip2RegionRequest request) {
        return post("Ip2Region", request, UbiaApiType_Ip2RegionReplyData.class);
    }

    /**
     * Shares Ip2RegionReplyData with Ip2Region above. Only the endpoint string and the request
     * class differ.
     */
    public Observable<UbiaApiType_Ip2RegionReplyData> callIp2RegionParse(UbiaApiType_Ip2RegionParseRequest request) {
        return post("Ip2RegionParse", request, UbiaApiType_Ip2RegionReplyData.class);
    }

    /**
     * Typed call that yields IsRegisteredAccountReplyData.
     */
    public Observable<UbiaApiType_IsRegisteredAccountReplyData> callIsRegisteredAccount(UbiaApiType_IsRegisteredAccountRequest request) {
        return post("IsRegisteredAccount", request, UbiaApiType_IsRegisteredAccountReplyData.class);
    }

    /**
     * Typed call that yields ListUserCouponsReplyData.
     */
    public Observable<UbiaApiType_ListUserCouponsReplyData> callListUserCoupons(UbiaApiType_ListUserCouponsRequest request) {
        return post("ListUserCoupons", request, UbiaApiType_ListUserCouponsReplyData.class);
    }

    /**
     * Typed call that yields LoginV3ReplyData.
     */
    public Observable<UbiaApiType_LoginV3ReplyData> callLoginV3(UbiaApiType_LoginV3Request request) {
        return post("LoginV3", request, UbiaApiType_LoginV3ReplyData.class);
    }

    /**
     * The endpoint string writes Openauth in lowercase, while the classes write OpenAuth.
     */
    public Observable<UbiaApiType_LoginOpenAuthReplyData> callLoginWithOpenauth(UbiaApiType_LoginOpenAuthRequest request) {
        return post("LoginWithOpenauth", request, UbiaApiType_LoginOpenAuthReplyData.class);
    }

    /**
     * Plain call, while MapMarkerList and MapMarkerSave are typed.
     */
    public Observable<BaseResponse<Object>> callMapMarkerDelete(UbiaApiType_MapMarkerDeleteRequest request) {
        return postPlain("MapMarkerDelete", request);
    }

    /**
     * Typed call that yields MapMarkerListReplyData.
     */
    public Observable<UbiaApiType_MapMarkerListReplyData> callMapMarkerList(UbiaApiType_MapMarkerListRequest request) {
        return post("MapMarkerList", request, UbiaApiType_MapMarkerListReplyData.class);
    }

    /**
     * Typed call that yields MapMarkerSaveReplyData.
     */
    public Observable<UbiaApiType_MapMarkerSaveReplyData> callMapMarkerSave(UbiaApiType_MapMarkerSaveRequest request) {
        return post("MapMarkerSave", request, UbiaApiType_MapMarkerSaveReplyData.class);
    }

    /**
     * Plain call, while MarkMessagesRead below is typed.
     */
    public Observable<BaseResponse<Object>> callMarkAllMessagesRead(UbiaApiType_MarkAllMessagesReadRequest request) {
        return postPlain("MarkAllMessagesRead", request);
    }

    /**
     * Typed, unlike MarkAllMessagesRead, which gives only a BaseResponse<Object>.
     */
    public Observable<UbiaApiType_MarkMessagesReadReplyData> callMarkMessagesRead(UbiaApiType_MarkMessagesReadRequest request) {
        return post("MarkMessagesRead", request, UbiaApiType_MarkMessagesReadReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callMigrateCloudServiceProduct(UbiaApiType_MigrateCloudServiceProductRequest request) {
        return postPlain("MigrateCloudServiceProduct", request);
    }

    /**
     * Like AddSharedDevice, its reply class ends in Reply, not ReplyData.
     */
    public Observable<UbiaApiType_NewShare2DBarcodeReply> callNewShare2DBarcode(UbiaApiType_NewShare2DBarcodeRequest request) {
        return post("NewShare2DBarcode", request, UbiaApiType_NewShare2DBarcodeReply.class);
    }

    /**
     * Typed, while NoticeSettingV2 below is plain with its own request class.
     */
    public Observable<UbiaApiType_NoticeSettingReplyData> callNoticeSetting(UbiaApiType_NoticeSettingRequest request) {
        return post("NoticeSetting", request, UbiaApiType_NoticeSettingReplyData.class);
    }

    /**
     * Plain call with its own V2 request class. It is a separate endpoint from NoticeSetting.
     */
    public Observable<BaseResponse<Object>> callNoticeSettingV2(UbiaApiType_NoticeSettingV2Request request) {
        return postPlain("NoticeSettingV2", request);
    }

    /**
     * The reply class is named OrdersAndSubscriptionsRequestReplyData, with Request inside the
     * name.
     */
    public Observable<UbiaApiType_OrdersAndSubscriptionsRequestReplyData> callOrdersAndSubscriptions(UbiaApiType_OrdersAndSubscriptionsRequest request) {
        return post("OrdersAndSubscriptions", request, UbiaApiType_OrdersAndSubscriptionsRequestReplyData.class);
    }

    /**
     * Plain call whose request class ends in Req.
     */
    public Observable<BaseResponse<Object>> callPushChannelUpdateV4(UbiaApiType_PushChannelUpdateV4Req request) {
        return postPlain("PushChannelUpdateV4", request);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callPutCloudEventTag(UbiaApiType_PutCloudEventTagRequest request) {
        return postPlain("PutCloudEventTag", request);
    }

    /**
     * Typed, while ConfirmPetAvatar is plain.
     */
    public Observable<UbiaApiType_PutPetAvatarReplyData> callPutPetAvatar(UbiaApiType_PutPetAvatarRequest request) {
        return post("PutPetAvatar", request, UbiaApiType_PutPetAvatarReplyData.class);
    }

    /**
     * Endpoint PutPtzSnap yields GetPtzSnapReplyData, the same reply type as GetPtzSnap. No
     * Put-named reply class is used.
     */
    public Observable<UbiaApiType_GetPtzSnapReplyData> callPutPtzSnap(UbiaApiType_PutPtzSnapRequest request) {
        return post("PutPtzSnap", request, UbiaApiType_GetPtzSnapReplyData.class);
    }

    /**
     * Typed call that yields QueryDeviceBindIssueReplyData.
     */
    public Observable<UbiaApiType_QueryDeviceBindIssueReplyData> callQueryDeviceBindIssue(UbiaApiType_QueryDeviceBindIssueRequest request) {
        return post("QueryDeviceBindIssue", request, UbiaApiType_QueryDeviceBindIssueReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callRateCustomerServiceResponse(UbiaApiType_RateCustomerServiceResponseRequest request) {
        return postPlain("RateCustomerServiceResponse", request);
    }

    /**
     * Plain call. RegisterV2 and RegisterV3 are separate endpoints with separate request classes.
     */
    public Observable<BaseResponse<Object>> callRegisterV2(UbiaApiType_RegisterV2Request request) {
        return postPlain("RegisterV2", request);
    }

    /**
     * Plain call with its own V3 request class.
     */
    public Observable<BaseResponse<Object>> callRegisterV3(UbiaApiType_RegisterV3Request request) {
        return postPlain("RegisterV3", request);
    }

    /**
     * Typed call that yields RemoveSubscriptionDevicesReplyData.
     */
    public Observable<UbiaApiType_RemoveSubscriptionDevicesReplyData> callRemoveSubscriptionDevices(UbiaApiType_RemoveSubscriptionDevicesRequest request) {
        return post("RemoveSubscriptionDevices", request, UbiaApiType_RemoveSubscriptionDevicesReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callResetPwd(UbiaApiType_ResetPwdRequest request) {
        return postPlain("ResetPwd", request);
    }

    /**
     * Typed call that yields RevokeV3ReplyData.
     */
    public Observable<UbiaApiType_RevokeV3ReplyData> callRevokeV3(UbiaApiType_RevokeV3Request request) {
        return post("RevokeV3", request, UbiaApiType_RevokeV3ReplyData.class);
    }

    /**
     * Plain call. ValidCode further down is also plain.
     */
    public Observable<BaseResponse<Object>> callSendCode(UbiaApiType_SendCodeRequest request) {
        return postPlain("SendCode", request);
    }

    /**
     * Typed call that yields ServiceTrialReplyData.
     */
    public Observable<UbiaApiType_ServiceTrialReplyData> callServiceTrial(UbiaApiType_ServiceTrialRequest request) {
        return post("ServiceTrial", request, UbiaApiType_ServiceTrialReplyData.class);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callTryActivateEsimKeepalivePackage(UbiaApiType_TryActivateEsimKeepalivePackageRequest request) {
        return postPlain("TryActivateEsimKeepalivePackage", request);
    }

    /**
     * Typed call that yields TryFixForAdd4gDeviceReplyData.
     */
    public Observable<UbiaApiType_TryFixForAdd4gDeviceReplyData> callTryFixForAdd4gDevice(UbiaApiType_TryFixForAdd4gDeviceRequest request) {
        return post("TryFixForAdd4gDevice", request, UbiaApiType_TryFixForAdd4gDeviceReplyData.class);
    }

    /**
     * Plain call, separate from DeviceExtraUpdate, with a different request class.
     */
    public Observable<BaseResponse<Object>> callUpdateExtraInfo(UbiaApiType_UpdateExtraInfoRequest request) {
        return postPlain("UpdateExtraInfo", request);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callUpdateFriendRemark(UbiaApiType_UpdateFriendRemarkRequest request) {
        return postPlain("UpdateFriendRemark", request);
    }

    /**
     * Plain call: the result is only the BaseResponse<Object>.
     */
    public Observable<BaseResponse<Object>> callValidCode(UbiaApiType_ValidCodeRequest request) {
        return postPlain("ValidCode", request);
    }
}
