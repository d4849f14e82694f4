package com.facebook.login;

public class LoginResult {
}
