package com.quatalor.browsersdk;

/**
 * Implemented by the fill flow's screens that act on the activity's Next button.
 */
public interface FillrSDKNavigationListener {
    void onNextPressed();
}
