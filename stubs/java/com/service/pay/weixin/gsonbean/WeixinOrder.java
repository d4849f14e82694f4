package com.service.pay.weixin.gsonbean;

public class WeixinOrder {
}
