/*
 * Walks profile elements recursively and appends one row per group or value to the container given
 * to the latest inflate call. The lookup methods search that same container, so they only work
 * after an inflate. Array add buttons go through ProfileManager and then the owning fragment's
 * refreshView. Each stored entry's delete button goes to ArrayFunctions. Edits are written
 * straight to the ProfileStore and saved on every change.
 */
package com.quatalor.profile.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;
import com.quatalor.profile.AddressUtility;
import com.quatalor.profile.ProfileDetailedViewFragment;

import java.util.ArrayList;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

/**
 * Builds profile elements into rows of a LinearLayout: a title for each group, an edit field for
 * each value (saved as it is typed, under the element's path), and for an array an add button and
 * its entries, each with a delete button that goes to the ArrayFunctions.
 */
public class ProfileAdapter {

    /**
     * DETAIL titles rows with display names; SEARCH with the whole visible path, and leaves a
     * found array's entries to the search, which lists them itself.
     */
    public enum ViewCreatorType { DETAIL, SEARCH }

    private final FragmentActivity activity;
    private final BaseFragment fragment;
    private final ProfileDetailedViewFragment.ArrayFunctions arrayFunctions;
    private final ProfileStore profileStore;
    private final ProfileManager profileManager;
    private ViewCreatorType viewCreatorType = ViewCreatorType.DETAIL;
    private AddressUtility addressUtil;
    /**
     * Set by inflateGroupAndChildElements and used by every row builder and lookup. It is null
     * until the first inflate.
     */
    private LinearLayout container;

    public ProfileAdapter(FragmentActivity activity, BaseFragment fragment, ProfileDetailedViewFragment.ArrayFunctions arrayFunctions) {
        this.activity = activity;
        this.fragment = fragment;
        this.arrayFunctions = arrayFunctions;
        this.profileStore = ProfileStore_.getInstance_(activity);
        this.profileManager = new ProfileManager(profileStore);
    }

    public void setViewCreatorType(ViewCreatorType viewCreatorType) {
        this.viewCreatorType = viewCreatorType;
    }

    public void setAddressUtil(AddressUtility addressUtil) {
        this.addressUtil = addressUtil;
    }

    /**
     * Replaces the container's rows with those of the elements and of everything below them.
     */
    public void inflateGroupAndChildElements(ArrayList<Element> elements, LinearLayout container) {
        this.container = container;
        // Clearing first makes every call a full rebuild, which is how a refresh after an add or
        // delete shows the new state.
        container.removeAllViews();
        for (Element element : elements) {
            addRows(element, true);
        }
    }

    private void addRows(final Element element, boolean top) {
        if (element.isArrayElement()) {
            addGroup(title(element, top), R.string.add, v -> {
                profileManager.addNamespaceToProfile(element, true);
                fragment.refreshView();
            });
            // A nested array always lists its entries. A top-level array lists them unless the
            // mode is SEARCH.
            if (!top || viewCreatorType != ViewCreatorType.SEARCH) {
                for (Element entry : profileManager.readAllArrayElemetsForNameSpace(element.getFirstChildElement())) {
                    addRows(entry, false);
                }
            }
        } else if (element.isFieldArray() && element.getPathKey().endsWith("]")) {
            addGroup(title(element, top) + " " + (element.getPosition() + 1), R.string.delete, v -> arrayFunctions.onArrayDeleted(element));
            addChildren(element);
        } else {
            // A group with children gets a title row with no button. A leaf or non-recursive
            // element gets only its field, through addChildren.
            if (element.hasChildElements() && !element.isNonRecursiveType()) {
                addGroup(title(element, top), 0, null);
            }
            addChildren(element);
        }
    }

    private void addChildren(Element element) {
        // A non-recursive type is edited as a single field even when it has children.
        if (!element.hasChildElements() || element.isNonRecursiveType()) {
            addField(element);
            return;
        }
        for (Element child : element.getChildElements()) {
            addRows(child, false);
        }
    }

    private String title(Element element, boolean top) {
        return (top && viewCreatorType == ViewCreatorType.SEARCH) ? element.getUserVisiblePath() : element.getDisplayName();
    }

    private void addGroup(String title, int action, View.OnClickListener listener) {
        View row = LayoutInflater.from(activity).inflate(R.layout.f_row_profile_group, container, false);
        ((TextView) row.findViewById(R.id.txtField)).setText(title);
        Button button = row.findViewById(R.id.btn_group_action);
        // A title-only row hides the button, so an action of 0 is never used as a string id.
        if (listener == null) {
            button.setVisibility(View.GONE);
        } else {
            button.setText(action);
            button.setOnClickListener(listener);
        }
        container.addView(row);
    }

    private void addField(final Element element) {
        View row = LayoutInflater.from(activity).inflate(R.layout.f_row_profile_field, container, false);
        ((TextView) row.findViewById(R.id.txtField)).setText(element.getDisplayName());
        EditText value = row.findViewById(R.id.edt_field_value);
        // The path tag is what expandUsingElementPath searches for.
        value.setTag(element.getPathKey());
        value.setText(profileStore.getData(element.getPathKey()));
        value.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke writes and saves the whole profile. Clearing the field stores
                // null rather than an empty string.
                profileStore.setData(element.getPathKey(), s.length() == 0 ? null : s.toString());
                profileStore.store();
            }
        });
        container.addView(row);
    }

    /**
     * Moves to the field of the element's path.
     */
    public void expandUsingElementPath(String path) {
        // If no current row carries that path, nothing is focused.
        View field = container.findViewWithTag(path);
        if (field != null) {
            field.requestFocus();
        }
    }

    /**
     * Puts the value into the focused field and moves on to the next one.
     */
    public void moveToNextField(String value) {
        View focused = container.findFocus();
        // Only an edit field takes the value. Setting its text fires its watcher, so the value is
        // also saved to the store.
        if (focused instanceof EditText) {
            ((EditText) focused).setText(value);
            // The next field is found by Android's downward focus search, so it follows the layout
            // on screen, not the profile's order.
            View next = focused.focusSearch(View.FOCUS_DOWN);
            if (next != null) {
                next.requestFocus();
            }
        }
    }
}
