package com.amazon.identity.auth.device.api.authorization;

public class AuthorizeListener {
}
