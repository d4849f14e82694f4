package com.guide.lib;

public class GuideViewFragment {
}
