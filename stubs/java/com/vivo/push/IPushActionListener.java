package com.vivo.push;

public interface IPushActionListener {
}
