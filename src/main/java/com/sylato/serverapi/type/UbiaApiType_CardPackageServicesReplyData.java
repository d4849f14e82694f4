/*
 * Reply whose data holds two CardSuitItem lists, card_sgl_purchase_suits and
 * card_subscription_suits; either list stays null when its key is absent.
 */
package com.sylato.serverapi.type;

import java.io.Serializable;
import java.util.List;

public class UbiaApiType_CardPackageServicesReplyData extends BaseResponse<UbiaApiType_CardPackageServicesReplyData.Data> {

    public static class Data implements Serializable {
        public List<UbiaApiType_CardSuitItem> card_sgl_purchase_suits;
        public List<UbiaApiType_CardSuitItem> card_subscription_suits;
    }
}
