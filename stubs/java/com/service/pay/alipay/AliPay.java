package com.service.pay.alipay;

public class AliPay {
}
