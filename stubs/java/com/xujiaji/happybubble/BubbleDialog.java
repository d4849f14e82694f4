package com.xujiaji.happybubble;

public class BubbleDialog {
}
