package cn.sylato.bean.json;

import java.util.List;

/**
 * Problems the server found while binding a device, with the tip to show about its SIM card.
 */
public class BindIssueJsonBean {
    private List<String> issues;
    private CardTipBean card_tip;

    public List<String> getIssues() {
        return issues;
    }

    public CardTipBean getCard_tip() {
        return card_tip;
    }

    public static class CardTipBean {
        private String tip;

        public String getTip() {
            return tip;
        }
    }
}
