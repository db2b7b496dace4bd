package com.quatalor.browsersdk.model;

/**
 * What the integrating browser tells about itself.
 */
public class FillrBrowserProperties {

    private final String mBrowserName;

    public FillrBrowserProperties(String browserName) {
        mBrowserName = browserName;
    }

    public String getBrowserName() {
        return mBrowserName;
    }
}
