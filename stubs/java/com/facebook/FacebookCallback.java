package com.facebook;

public interface FacebookCallback {
}
