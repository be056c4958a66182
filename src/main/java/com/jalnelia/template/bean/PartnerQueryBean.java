package com.jalnelia.template.bean;

import android.os.Parcel;

/**
 * Reply of user/partnerquery and shopquery, filled by Gson; field names are the JSON keys. info is
 * only present for a refused application (code "01").
 */
public class PartnerQueryBean {
    private InfoBean info;

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The application as sent before. It is the same data as PartnerCenterBean.InfoBean, so it
     * reuses that class; it has its own CREATOR so that it comes back out of a Parcel as this
     * type.
     */
    public static class InfoBean extends PartnerCenterBean.InfoBean {
        public InfoBean() {
        }

        protected InfoBean(Parcel in) {
            super(in);
        }

        public static final Creator<InfoBean> CREATOR = new Creator<InfoBean>() {
            @Override
            public InfoBean createFromParcel(Parcel source) {
                return new InfoBean(source);
            }

            @Override
            public InfoBean[] newArray(int size) {
                return new InfoBean[size];
            }
        };
    }
}
