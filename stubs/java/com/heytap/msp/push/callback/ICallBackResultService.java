package com.heytap.msp.push.callback;

public interface ICallBackResultService {
}
