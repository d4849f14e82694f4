package cn.sylato.device;

import cn.sylato.UbiaApplication;

import com.torleren.lpa.open.RTEUICCManager;

/**
 * The red-card (eSIM) pages' access to the eSIM profile manager: one manager for the app,
 * initialised the first time it is asked for.
 */
public class RedTeaManager {
    private static final RedTeaManager INSTANCE = new RedTeaManager();

    private RTEUICCManager manager;

    public static RedTeaManager get() {
        return INSTANCE;
    }

    public synchronized RTEUICCManager getManager() {
        if (manager == null) {
            manager = RTEUICCManager.Companion.getInstance(UbiaApplication.getInstance());
            manager.init();
        }
        return manager;
    }
}
