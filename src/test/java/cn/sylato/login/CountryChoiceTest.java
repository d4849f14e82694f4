package cn.sylato.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.sylato.start.AppLauncher;

/**
 * A country chosen from the list shows on the login screen and stays there. Alone in its class:
 * the choice would reach the later login tests of the process through the app's static state.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryChoiceTest {

    @org.junit.Before
    public void forgetEarlierApplication() throws ReflectiveOperationException {
        // The login view model factory keeps the Application (and saved account) of an earlier test class.
        java.lang.reflect.Field instance = cn.sylato.login.repository.LoginViewModelFactory.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void aCountryChosenFromTheListShowsOnTheLoginScreen() {
        AppLauncher.startCloudServer();
        AppLauncher app = new AppLauncher();
        app.start();
        app.tap("Agree");
        LoginViewModel login = ((LoginActivity) app.current()).getViewModel();
        for (int i = 0; i < 100 && login.countryName.get().isEmpty(); i++) {
            app.settle();
        }
        app.tap(login.countryName.get());
        assertTrue(app.current().getClass().getName(), app.current() instanceof CountryListActivity);

        app.tap("Germany");
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("Germany", login.countryName.get());
        app.tap("Next");
        assertEquals("Germany", login.local.get());
        assertTrue(app.screen().toString(), app.screen().contains("[Germany]"));
    }
}
