package com.service.pay.json.sign;

public class PaySign {
}
