package cn.sylato.mv.data.busevent;

/**
 * Buy a data plan for a relay; the first handler marks it handled.
 */
public class RelayDataPlanPurchaseEvent {
    private String relayUid;
    private boolean handled;

    public RelayDataPlanPurchaseEvent(String relayUid) {
        this.relayUid = relayUid;
    }

    public String getRelayUid() {
        return relayUid;
    }

    public boolean isHandled() {
        return handled;
    }

    public void markHandled() {
        handled = true;
    }

    @Override
    public String toString() {
        return "RelayDataPlanPurchaseEvent{" + "relayUid=" + relayUid + ", handled=" + handled + "}";
    }
}
