// Stand-in for the card-services policy helper (policy.*, outside code missing from the first
// commit): whether the card-services reply shows a plan that is active.
package policy;

import com.sylato.serverapi.type.UbiaApiType_CardService;
import com.sylato.serverapi.type.UbiaApiType_CardServicesReplyData;

public final class CardServicesPolicy {
    private CardServicesPolicy() {
    }

    /** True when some card service in the reply is marked active (is_active "1" or "true"). */
    public static boolean hasActivePlan(UbiaApiType_CardServicesReplyData.Data data) {
        if (data == null || data.items == null) {
            return false;
        }
        for (UbiaApiType_CardService item : data.items) {
            if (item != null && item.is_active != null
                    && ("1".equals(item.is_active.trim()) || "true".equalsIgnoreCase(item.is_active.trim()))) {
                return true;
            }
        }
        return false;
    }
}
