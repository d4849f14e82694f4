/*
 * Builds view models by reflection. create looks up a public constructor taking (Application,
 * MyRepository) and calls it with the application and repository held by the single factory
 * instance, so every view model made here shares one MyRepository. The factory is created lazily
 * with double-checked locking, and the Application passed to later getInstance calls is ignored
 * once INSTANCE exists.
 */
package cn.sylato.my.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the My tab's view models, each with the application and the My repository.
 */
public class MyViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private static volatile MyViewModelFactory INSTANCE;

    private final Application application;
    private final MyRepository repository;

    private MyViewModelFactory(Application application, MyRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    public static MyViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (MyViewModelFactory.class) {
                if (INSTANCE == null) {
                    // The repository is created only once, together with the factory.
                    INSTANCE = new MyViewModelFactory(application, new MyRepository());
                }
            }
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            return modelClass.getConstructor(Application.class, MyRepository.class)
                    .newInstance(application, repository);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                 | InvocationTargetException e) {
            // Any class without that exact public constructor, or whose constructor throws, ends
            // here, with the reflection error kept as the cause.
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName(), e);
        }
    }
}
