package com.zbar.lib.decode;

public class InactivityTimer {
}
