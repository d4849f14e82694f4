/*
 * Builds every settings-screen view model by reflection, passing the application and the one
 * SettingsRepository, so pages created through this factory share the repository's state, such as
 * the detection schedule.
 */
package cn.sylato.device.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the device settings screens' view models, each with the application and the settings repository.
 */
public class SettingsViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private static volatile SettingsViewModelFactory INSTANCE;

    private final Application application;
    private final SettingsRepository repository;

    private SettingsViewModelFactory(Application application, SettingsRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    /**
     * The application given on the first call is kept; later calls get the same factory back
     * whatever they pass.
     */
    public static SettingsViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (SettingsViewModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SettingsViewModelFactory(application, SettingsRepository.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // The view model must have a public constructor taking exactly (Application,
            // SettingsRepository); a class without one, or whose constructor throws, ends as an
            // IllegalArgumentException naming the class.
            return modelClass.getConstructor(Application.class, SettingsRepository.class)
                    .newInstance(application, repository);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                 | InvocationTargetException e) {
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName(), e);
        }
    }
}
