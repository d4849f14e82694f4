/*
 * Creates the player view models by reflection, passing each the application and the single
 * PlayerRepository. One factory is shared; getInstance builds it on the first call, using that
 * call's application.
 */
package cn.sylato.player.repository;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.lang.reflect.InvocationTargetException;

/**
 * Makes the player activities' view models, each with the application and the player repository.
 */
public class PlayerViewModelFactory extends ViewModelProvider.NewInstanceFactory {
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully built
     * factory.
     */
    private static volatile PlayerViewModelFactory INSTANCE;

    private final Application application;
    private final PlayerRepository repository;

    private PlayerViewModelFactory(Application application, PlayerRepository repository) {
        this.application = application;
        this.repository = repository;
    }

    /**
     * Later calls return the first factory and ignore their argument.
     */
    public static PlayerViewModelFactory getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (PlayerViewModelFactory.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PlayerViewModelFactory(application, PlayerRepository.getInstance());
                }
            }
        }
        return INSTANCE;
    }

    @NonNull
    @Override
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        try {
            // Needs a public (Application, PlayerRepository) constructor. A missing one, or an
            // exception thrown inside it, surfaces as IllegalArgumentException.
            return modelClass.getConstructor(Application.class, PlayerRepository.class)
                    .newInstance(application, repository);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException
                 | InvocationTargetException e) {
            throw new IllegalArgumentException("Unknown ViewModel class: " + modelClass.getName(), e);
        }
    }
}
