package com.jalnelia.template.bean;

import android.os.Parcel;

import java.util.List;

/**
 * Reply of user/quicksrhlist, filled by Gson; field names are the JSON keys. content echoes the
 * requested tab.
 */
public class SearchCarBean {
    private String content;
    private List<DataBean> data;

    public String getContent() {
        return content;
    }

    public List<DataBean> getData() {
        return data;
    }

    /**
     * One car search order. The detail screens are opened with orderid, the cancel request uses
     * id.
     */
    public static class DataBean {
        private String id;
        private String orderid;
        private String name;
        private String status;
        private String carpicture;
        private String earnest;
        private String time;
        private PaybasicBean paybasic;

        public String getId() {
            return id;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getCarpicture() {
            return carpicture;
        }

        public String getEarnest() {
            return earnest;
        }

        public String getTime() {
            return time;
        }

        public PaybasicBean getPaybasic() {
            return paybasic;
        }

        /**
         * The payment block (id, type, earnest, subject, body). PulishCarBean already holds these
         * fields as a Parcelable, so this reuses it; it has its own CREATOR so that it comes back
         * out of a Parcel as this type.
         */
        public static class PaybasicBean extends PulishCarBean {
            public PaybasicBean() {
            }

            protected PaybasicBean(Parcel in) {
                super(in);
            }

            public static final Creator<PaybasicBean> CREATOR = new Creator<PaybasicBean>() {
                @Override
                public PaybasicBean createFromParcel(Parcel source) {
                    return new PaybasicBean(source);
                }

                @Override
                public PaybasicBean[] newArray(int size) {
                    return new PaybasicBean[size];
                }
            };
        }
    }
}
