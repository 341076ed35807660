/*
 * Stand-in for AndroidX's FragmentActivity (androidx.fragment:fragment), which no registry here
 * serves. The barcode scanner library's IntentIntegrator names it in forSupportFragment, and the
 * JVM verifier loads it when IntentIntegrator is first used, even by forFragment; the app uses no
 * AndroidX fragment, so a plain Activity is all it needs to be.
 */
package androidx.fragment.app;

public class FragmentActivity extends android.app.Activity {
}
