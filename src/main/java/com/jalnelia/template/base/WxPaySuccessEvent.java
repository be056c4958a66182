package com.jalnelia.template.base;

import com.jalnelia.template.event.BaseEvent;

/**
 * 微信支付成功事件
 */
public class WxPaySuccessEvent extends BaseEvent {

}
