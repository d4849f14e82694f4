// Stand-in for the old Android support library's Fragment (com.android.support, not served here).
// ARouter's annotation processor looks this type up to tell routed support fragments apart; no
// class of the app extends it.
package android.support.v4.app;

public class Fragment {
}
