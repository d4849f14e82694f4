/*
 * Process-wide factory that builds any view model with a public (Application, LoginRepository)
 * constructor, passing the same application and one shared repository to each. The first
 * getInstance call fixes the application; later calls return that instance and ignore their
 * argument.
 */
package cn.sylato.login.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the login screens' view models, each with the application and the login repository.
 */
public class LoginViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    /**
     * volatile, so that the double-checked lazy creation in getInstance publishes a fully built
     * factory to other threads.
     */
    private static volatile LoginViewModelFactory INSTANCE;

    private final Application application;
    private final LoginRepository repository;

    private LoginViewModelFactory(Application application, LoginRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    public static LoginViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (LoginViewModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new LoginViewModelFactory(application, new LoginRepository());
                }
            }
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // A class without that exact public constructor, or whose constructor throws, ends in
            // an IllegalArgumentException with the cause attached.
            return modelClass.getConstructor(Application.class, LoginRepository.class)
                    .newInstance(application, repository);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                 | InvocationTargetException e) {
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName(), e);
        }
    }
}
