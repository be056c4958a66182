package com.jalnelia.template.bean;

import java.util.List;

/**
 * Reply of user/bookwayread, filled by Gson; field names are the JSON keys.
 */
public class BookReadBena {
    private List<InfoBean> info;

    public List<InfoBean> getInfo() {
        return info;
    }

    /**
     * One booking way; ratio is the deposit in percent of the price.
     */
    public static class InfoBean {
        private String name;
        private int ratio;

        public String getName() {
            return name;
        }

        public int getRatio() {
            return ratio;
        }
    }
}
