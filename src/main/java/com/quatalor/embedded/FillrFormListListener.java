/*
 * Declares ten callbacks for an implementer: five receive an ExtensionDataObject, one reports
 * editing state as two flags, and four take no arguments.
 */
package com.quatalor.embedded;

import com.quatalor.browsersdk.model.ExtensionDataObject;

public interface FillrFormListListener {

    void onArrayClicked(ExtensionDataObject item);

    void onArraySelected();

    void onFocusChanged();

    void onTitleLongPress(ExtensionDataObject info);

    void onDoneClicked(ExtensionDataObject info);

    void userEditingField(boolean editing, boolean majorNotEnrichmentEdit);
    
    void onAddressSelectionFinished(ExtensionDataObject item);

    /**
     * This is the only item callback that also carries an extra flag, named manual.
     */
    void onAddressSelectionCanceled(ExtensionDataObject item, boolean manual);
    
    void updateMissingFormFields();

    void onTitleViewCollapsed();
}
