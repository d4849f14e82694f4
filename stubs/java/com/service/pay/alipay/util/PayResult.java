package com.service.pay.alipay.util;

public class PayResult {
}
