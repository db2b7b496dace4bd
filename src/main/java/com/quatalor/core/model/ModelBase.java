package com.quatalor.core.model;

import android.os.Parcelable;

/**
 * The base of the data models; each model is Parcelable.
 */
public abstract class ModelBase implements Parcelable {

    /**
     * Whether the model holds usable data.
     */
    protected abstract boolean onValidate();

    public abstract String getDisplayName();
}
