package com.vivo.push;

public class PushClient {
}
