/*
 * Walks each window of an AssistStructure depth first and collects every view node that has
 * autofill hints, a non-empty hint text or an HTML tag. The fill pass adds field metadata to a
 * collection kept for the parser's lifetime; the save pass adds current values to a collection
 * that each pass replaces. The activity's package and class names are read once in the
 * constructor.
 */
package com.quatalor.nativeautofill;

import android.app.assist.AssistStructure;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.quatalor.nativeautofill.model.FilledAutofillField;
import com.quatalor.nativeautofill.model.FilledAutofillFieldCollection;

@RequiresApi(api = Build.VERSION_CODES.O)
public final class StructureParser {
    private final AssistStructure mStructure;
    /**
     * Created once and never cleared by parse, so each parseForFill call on the same parser adds
     * the matching nodes again.
     */
    private final AutofillFieldMetadataCollection mAutofillFields = new AutofillFieldMetadataCollection();
    private String mPackage;
    private String mClassName;
    private FilledAutofillFieldCollection mFilledAutofillFieldCollection;

    public StructureParser(AssistStructure structure) {
        mStructure = structure;
        ComponentName componentName = mStructure.getActivityComponent();
        mPackage = componentName.getPackageName();
        mClassName = componentName.getClassName();
    }

    private void parse(boolean forFill, Context context) {
        Log.d("Autofill", "Parsing structure for " + mStructure.getActivityComponent());
        final int nodes = mStructure.getWindowNodeCount();
        // Every pass replaces this collection, fill passes included, so getClientFormData reflects
        // values only after parseForSave has run.
        mFilledAutofillFieldCollection = new FilledAutofillFieldCollection();
        for (int i = 0; i < nodes; i++) {
            AssistStructure.WindowNode windowNode = mStructure.getWindowNodeAt(i);
            AssistStructure.ViewNode viewNode = windowNode.getRootViewNode();
            parseLocked(forFill, viewNode, context);
        }
    }

    /**
     * Recurses through all children even when the current node does not match, so fields nested
     * under plain containers are still found.
     */
    private void parseLocked(boolean forFill, AssistStructure.ViewNode viewNode, Context context) {
        // A node counts as a field if it has any of three things: at least one autofill hint, a
        // non-empty hint string, or HTML info that carries a tag.
        if ((viewNode.getAutofillHints() != null && viewNode.getAutofillHints().length > 0) ||
                (viewNode.getHint() != null && viewNode.getHint().length() > 0) ||
                (viewNode.getHtmlInfo() != null && viewNode.getHtmlInfo().getTag() != null) ) {
            if (forFill) {
                mAutofillFields.add(new AutofillFieldMetadata(context, viewNode));
            } else {
                mFilledAutofillFieldCollection.add(new FilledAutofillField(context, viewNode));
            }
        }
        final int childrenSize = viewNode.getChildCount();
        if (childrenSize > 0) {
            for (int i = 0; i < childrenSize; i++) {
                parseLocked(forFill, viewNode.getChildAt(i), context);
            }
        }

    }

    public void parseForFill(Context context) {
        parse(true, context);
    }

    public void parseForSave(Context context) {
        parse(false, context);
    }

    public AutofillFieldMetadataCollection getAutofillFields() {
        return mAutofillFields;
    }

    public FilledAutofillFieldCollection getClientFormData() {
        return mFilledAutofillFieldCollection;
    }

    public String getPackage() {
        return mPackage;
    }

    public String getClassName() {
        return mClassName;
    }
}
