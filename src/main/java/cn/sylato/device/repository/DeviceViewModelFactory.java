/*
 * A single shared factory builds view models by reflection. It first tries a constructor taking
 * the application and the device repository, then one taking only the application. If neither
 * exists, or construction fails, the reflection error is rethrown as IllegalArgumentException.
 */
package cn.sylato.device.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the add-device pages' view models, each with the application and the device repository
 * (or only the application, for the models that take no repository).
 */
public class DeviceViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private static volatile DeviceViewModelFactory INSTANCE;

    private final Application application;
    private final DeviceRepository repository;

    private DeviceViewModelFactory(Application application, DeviceRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    /**
     * Built on the first call; the application passed in later calls is ignored.
     */
    public static DeviceViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (DeviceViewModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new DeviceViewModelFactory(application, DeviceRepository.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            try {
                return modelClass.getConstructor(Application.class, DeviceRepository.class)
                        .newInstance(application, repository);
            } catch (NoSuchMethodException e) {
                // Models without a repository constructor fall back to the application-only one.
                return modelClass.getConstructor(Application.class).newInstance(application);
            }
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                 | InvocationTargetException e) {
            // InvocationTargetException is also caught here, so a constructor that throws is
            // reported the same way as a missing one.
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName(), e);
        }
    }
}
