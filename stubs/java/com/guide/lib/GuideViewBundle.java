package com.guide.lib;

public class GuideViewBundle {
}
