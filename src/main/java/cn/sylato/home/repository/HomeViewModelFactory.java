/*
 * Makes view models by reflection, passing each one the application and the single HomeRepository,
 * and keeps one factory per application.
 */
package cn.sylato.home.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the home screens' view models, each with the application and the home repository.
 */
public class HomeViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    private static volatile HomeViewModelFactory INSTANCE;

    private final Application application;
    private final HomeRepository repository;

    private HomeViewModelFactory(Application application, HomeRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    /**
     * The factory of this application (a new application, as in a fresh test run, gets its own).
     */
    public static HomeViewModelFactory getInstance(Application application) {
        // The check runs once without the lock and again inside it, so two threads asking at once
        // build one factory; the volatile field makes a factory built on one thread visible to the
        // others.
        if (INSTANCE == null || INSTANCE.application != application) {
            synchronized (HomeViewModelFactory.class) {
                if (INSTANCE == null || INSTANCE.application != application) {
                    INSTANCE = new HomeViewModelFactory(application, HomeRepository.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // getConstructor finds only a public constructor taking exactly (Application,
            // HomeRepository), so a view model whose constructor takes Application alone fails
            // here.
            return modelClass.getConstructor(Application.class, HomeRepository.class)
                    .newInstance(application, repository);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                 | InvocationTargetException e) {
            // Every reflection failure comes out as IllegalArgumentException with the cause kept,
            // including an exception thrown inside the view model's constructor.
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName(), e);
        }
    }
}
