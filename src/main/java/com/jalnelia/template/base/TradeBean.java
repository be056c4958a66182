package com.jalnelia.template.base;

import java.util.List;

/**
 * Reply of user/tradelist, filled by Gson; field names are the JSON keys.
 */
public class TradeBean {
    private List<TradeIngo> info;

    public List<TradeIngo> getInfo() {
        return info;
    }

    /**
     * One wallet entry; value is a numeric string, above 0 for income.
     */
    public static class TradeIngo {
        private String value;
        private String trade_type;
        private String time;

        public String getValue() {
            return value;
        }

        public String getTrade_type() {
            return trade_type;
        }

        public String getTime() {
            return time;
        }
    }
}
