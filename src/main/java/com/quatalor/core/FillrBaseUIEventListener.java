package com.quatalor.core;

import net.nordedex.schema.Element;

/**
 * Base UI Interface that defines common listeners.
 *
 */
public interface FillrBaseUIEventListener {
    /**
     * Receives the schema element that manual entry is for.
     */
    public void onManualEntry(Element element);

    public void refreshView();
}
