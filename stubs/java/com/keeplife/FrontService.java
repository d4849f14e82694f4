package com.keeplife;

public class FrontService {
}
