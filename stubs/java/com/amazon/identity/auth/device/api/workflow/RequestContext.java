package com.amazon.identity.auth.device.api.workflow;

public class RequestContext {
}
