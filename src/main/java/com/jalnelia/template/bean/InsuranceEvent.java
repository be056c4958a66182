package com.jalnelia.template.bean;

/**
 * Posted by SelectInsuranceActivity with the chosen insurance and its position.
 */
public class InsuranceEvent {
    private int pos;
    private InsuranceListBean.InfoBean infoBean;

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public InsuranceListBean.InfoBean getInfoBean() {
        return infoBean;
    }

    public void setInfoBean(InsuranceListBean.InfoBean infoBean) {
        this.infoBean = infoBean;
    }
}
