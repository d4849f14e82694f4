/*
 * Checks the MVVM framework's core pieces under Robolectric, one piece per test, without any
 * activity. Each test builds its own bus, command, event or view model, drives it directly and
 * collects what subscribers or observers receive into lists that the assertions then compare.
 * TestOwner supplies a LifecycleRegistry set to a chosen state, so LiveData observation and
 * lifecycle-observing view models can run without a real page. RxSubscriptions and SPUtils are
 * reached through static calls; the other objects are made fresh in each test.
 */
package cn.sylato.mvvm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.mv.app.BaseAbViewModel;
import cn.sylato.mv.data.DemoRepository;
import cn.sylato.mvvm.binding.command.BindingCommand;
import cn.sylato.mvvm.bus.RxBus;
import cn.sylato.mvvm.bus.RxSubscriptions;
import cn.sylato.mvvm.bus.event.SingleLiveEvent;
import cn.sylato.mvvm.utils.SPUtils;
import cn.sylato.mvvm.utils.Utils;
import io.reactivex.disposables.Disposable;

/**
 * The rules the MVVM framework rests on: bus delivery by type, unsubscription, sticky replay,
 * command execution, one-time UI events, stored preferences and view models following their
 * page's lifecycle.
 */
@RunWith(RobolectricTestRunner.class)
public class MvvmCoreTest {

    /**
     * Carries a number so the test can tell which posted instance reached a subscriber.
     */
    static class Ping {
        final int n;

        Ping(int n) {
            this.n = n;
        }
    }

    /**
     * Exists only as a second event type, whose subscriber must receive nothing when a Ping is
     * posted.
     */
    static class Pong {
    }

    /**
     * Marker type for the sticky replay test.
     */
    static class Sticky {
    }

    @Test
    public void busDeliversAnEventOnlyToSubscribersOfItsType() {
        RxBus bus = new RxBus();
        List<Integer> pings = new ArrayList<>();
        List<Pong> pongs = new ArrayList<>();
        bus.toObservable(Ping.class).subscribe(p -> pings.add(p.n));
        bus.toObservable(Pong.class).subscribe(pongs::add);

        // Only the subscription made for Ping.class may see this post, so pings must end as [7]
        // and pongs must stay empty.
        bus.post(new Ping(7));

        assertEquals(List.of(7), pings);
        assertTrue(pongs.isEmpty());
    }

    @Test
    public void removedSubscriptionGetsNoMoreEvents() {
        RxBus bus = new RxBus();
        List<Integer> got = new ArrayList<>();
        Disposable d = bus.toObservable(Ping.class).subscribe(p -> got.add(p.n));
        // The disposable is registered so that remove can act on it; the later isDisposed check
        // shows remove disposes it rather than only forgetting it.
        RxSubscriptions.add(d);
        bus.post(new Ping(1));

        RxSubscriptions.remove(d);
        bus.post(new Ping(2));

        assertEquals(List.of(1), got);
        assertTrue(d.isDisposed());
    }

    @Test
    public void stickyEventReachesALaterSubscriberUntilRemoved() {
        RxBus bus = new RxBus();
        Sticky sticky = new Sticky();
        // Posted before any subscriber exists, so only sticky replay can bring it into late.
        bus.postSticky(sticky);
        List<Sticky> late = new ArrayList<>();
        bus.toObservableSticky(Sticky.class).subscribe(late::add);
        assertEquals(List.of(sticky), late);

        // After removal, a new sticky subscriber gets no replay of the earlier event.
        bus.removeStickyEvent(Sticky.class);
        List<Sticky> later = new ArrayList<>();
        bus.toObservableSticky(Sticky.class).subscribe(later::add);
        assertTrue(later.isEmpty());
    }

    @Test
    public void commandRunsItsActionOrHandsItsConsumerTheValue() {
        // A one-element array lets the lambda change a captured value, which a plain local int
        // would not allow.
        int[] clicks = {0};
        // A command built from a no-argument action runs it on execute(); the one below, built
        // from a consumer, passes the argument "abc" on to it.
        new BindingCommand<Void>(() -> clicks[0]++).execute();
        List<String> texts = new ArrayList<>();
        new BindingCommand<String>(texts::add).execute("abc");

        assertEquals(1, clicks[0]);
        assertEquals(List.of("abc"), texts);
    }

    @Test
    public void singleLiveEventIsDeliveredOnce() {
        SingleLiveEvent<String> event = new SingleLiveEvent<>();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        // A RESUMED owner makes the observer active at once, so setValue delivers straight away.
        TestOwner owner = new TestOwner(Lifecycle.State.RESUMED);
        event.observe(owner, first::add);
        event.setValue("shown");

        // A plain LiveData would hand its latest value to this new active observer; the event must
        // not, because the value was already consumed.
        event.observe(owner, second::add);

        assertEquals(List.of("shown"), first);
        assertTrue(second.isEmpty());
    }

    @Test
    public void spUtilsKeepsAStoredValue() {
        // Utils gets this test's Application before SPUtils is first used. The false default in
        // getBoolean below means a true result can only come from the stored value.
        Utils.init(RuntimeEnvironment.getApplication());
        SPUtils.getInstance().put("send_email_phone", true);

        assertTrue(SPUtils.getInstance().getBoolean("send_email_phone", false));
    }

    @Test
    public void viewModelFollowsItsPageLifecycle() {
        BaseAbViewModel<DemoRepository> vm = new BaseAbViewModel<>(RuntimeEnvironment.getApplication());
        LifecycleRegistry page = new TestOwner(Lifecycle.State.INITIALIZED).registry;
        // The registry starts at INITIALIZED, so every lifecycle event from create onward reaches
        // the view model.
        page.addObserver(vm);

        // Moving up to RESUMED dispatches create, start and resume in turn; both flags must be set
        // by then.
        page.setCurrentState(Lifecycle.State.RESUMED);
        assertTrue(vm.isActivityRunning && vm.isOnActive);

        // Moving down to CREATED dispatches pause and stop; both flags must be cleared.
        page.setCurrentState(Lifecycle.State.CREATED);
        assertFalse(vm.isActivityRunning || vm.isOnActive);
    }

    /**
     * A minimal LifecycleOwner whose registry the tests move by hand.
     */
    static class TestOwner implements LifecycleOwner {
        private final LifecycleRegistry registry = new LifecycleRegistry(this);

        TestOwner(Lifecycle.State state) {
            registry.setCurrentState(state);
        }

        @Override
        public Lifecycle getLifecycle() {
            return registry;
        }
    }
}
