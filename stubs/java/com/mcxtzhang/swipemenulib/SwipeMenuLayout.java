package com.mcxtzhang.swipemenulib;

public class SwipeMenuLayout {
}
