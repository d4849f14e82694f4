package net.surina.soundtouch;

public class SoundTouch {
}
