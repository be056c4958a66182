package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/buywayread, filled by Gson; field names are the JSON keys. info[1] is the bank
 * option, whose bank list holds the banks.
 */
public class BuyWayBean {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One purchase way.
     */
    public static class InfoBean {
        private String id;
        private String name;
        private List<BankBean> bank;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<BankBean> getBank() {
            return bank;
        }

        /**
         * One bank; select is the row state in the list, not part of the reply.
         */
        public static class BankBean {
            private String name;
            private boolean select;

            public String getName() {
                return name;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
