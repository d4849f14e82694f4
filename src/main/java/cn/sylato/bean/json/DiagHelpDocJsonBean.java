package cn.sylato.bean.json;

import java.util.List;

/**
 * Body of the query for troubleshooting help of an offline device (its uid, model number and
 * the status codes seen), and its reply: one tip per matched status.
 */
public class DiagHelpDocJsonBean {
    private String uid;
    private String model_num;
    private List<String> statuses;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setModel_num(String model_num) {
        this.model_num = model_num;
    }

    public void setStatuses(List<String> statuses) {
        this.statuses = statuses;
    }

    public static class Resp {
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private List<DiagHelpDocsBean> diag_help_docs;

            public List<DiagHelpDocsBean> getDiag_help_docs() {
                return diag_help_docs;
            }

            /** A tip for one status (a status key such as "cell_data_out"). */
            public static class DiagHelpDocsBean {
                private String uid;
                private String status;
                private String tip;

                public String getUid() {
                    return uid;
                }

                public String getStatus() {
                    return status;
                }

                public String getTip() {
                    return tip;
                }
            }
        }
    }
}
