package com.heytap.msp.push;

public class HeytapPushManager {
}
