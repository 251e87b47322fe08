// Stand-in for the support library's ContextCompat, called by ratingdialog 1.0.8: androidx's class under the old name, as Jetifier maps it.
package android.support.v4.content;

public class ContextCompat extends androidx.core.content.ContextCompat {
}
