package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/baoxianread, filled by Gson; field names are the JSON keys.
 */
public class InsuranceListBean {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One insurance; select is the row state in the list, not part of the reply.
     */
    public static class InfoBean {
        private String _id;
        private String name;
        private String fid;
        private boolean select;

        public String get_id() {
            return _id;
        }

        public String getName() {
            return name;
        }

        public String getFid() {
            return fid;
        }

        public boolean isSelect() {
            return select;
        }

        public void setSelect(boolean select) {
            this.select = select;
        }
    }
}
