/*
 * A BaseEvent that carries a payment-way string and a PaybasicBean nested in SearchCarBean. Both
 * values are plain get/set pairs, and paybasicBean is also a public field.
 */
package com.jalnelia.template.event;

import com.jalnelia.template.bean.SearchCarBean;

public class PayInfoEvent extends BaseEvent {
    private String payWay;
    public SearchCarBean.DataBean.PaybasicBean paybasicBean;

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public SearchCarBean.DataBean.PaybasicBean getPaybasicBean() {
        return paybasicBean;
    }

    public void setPaybasicBean(SearchCarBean.DataBean.PaybasicBean paybasicBean) {
        this.paybasicBean = paybasicBean;
    }
}
