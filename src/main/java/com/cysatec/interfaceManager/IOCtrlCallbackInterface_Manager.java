package com.cysatec.interfaceManager;

import cn.sylato.mv.data.busevent.IoCtrlEvent;
import cn.sylato.mvvm.bus.RxBus;

/**
 * Hands each IO-control reply from a camera to the screen that set itself as callback, and posts
 * it on the bus for the view models that subscribe to IoCtrlEvent.
 */
public class IOCtrlCallbackInterface_Manager {
    private static final IOCtrlCallbackInterface_Manager instance = new IOCtrlCallbackInterface_Manager();
    private IOCtrlCallBackInterface callback;

    public static IOCtrlCallbackInterface_Manager getInstance() {
        return instance;
    }

    public IOCtrlCallBackInterface getCallback() {
        return callback;
    }

    public void setCallback(IOCtrlCallBackInterface callback) {
        this.callback = callback;
    }

    public void IOCtrlResultCallback(int sid, int avChannel, int ioType, byte[] data, int dataLength) {
        IOCtrlCallBackInterface current = callback;
        if (current != null) {
            current.IOCtrlResultCallback(sid, avChannel, ioType, data, dataLength);
        }
        RxBus.getDefault().post(new IoCtrlEvent(sid, avChannel, ioType, data, dataLength));
    }
}
