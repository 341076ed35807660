/*
 * Stand-in for androidx.fragment's FragmentActivity, which is not among the project's libraries
 * (the zxing aar does not depend on it). zxing-android-embedded's IntentIntegrator names it in
 * forSupportFragment, a path the app never takes; Android's runtime lets such a class stay
 * missing, but the JVM's verifier must load it to load IntentIntegrator at all.
 * Plain stand-in: nothing beyond its superclass.
 */
package androidx.fragment.app;

/**
 * The library's class extends androidx ComponentActivity, not Activity directly.
 */
public class FragmentActivity extends android.app.Activity {
}
