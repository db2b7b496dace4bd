/*
 * Shows one profile section, named by the path in its arguments, as rows that ProfileAdapter
 * builds into the layout's container. Each change, such as adding an entry or confirming a delete,
 * writes through ProfileManager and then rebuilds every row from the store with refreshView. The
 * array flag in the arguments only decides whether the add button shows. Whether entries are
 * listed depends on the element itself.
 */
package com.quatalor.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;
import com.quatalor.profile.adapter.ProfileAdapter;

import java.util.ArrayList;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.DialogUtil;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

/**
 * A profile section's details, editable in place. For an array section it lists the entries, with
 * an add button and a delete button on each entry.
 */
public class ProfileDetailedViewFragment extends BaseFragment {

    /**
     * newInstance writes these keys and onCreateView reads them with requireArguments, so the
     * fragment must be created through newInstance or it throws.
     */
    private static final String ARG_PATH = "path";
    private static final String ARG_ARRAY = "array";

    /**
     * Told when the user asks to delete an array entry.
     */
    public interface ArrayFunctions {
        void onArrayDeleted(Element element);
    }

    private Schema schema;
    private ProfileManager profileManager;
    private Element element;
    private ProfileAdapter viewCreator;
    private LinearLayout parentContainer;

    public static ProfileDetailedViewFragment newInstance(String pathKey, boolean isArray) {
        ProfileDetailedViewFragment fragment = new ProfileDetailedViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PATH, pathKey);
        args.putBoolean(ARG_ARRAY, isArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_fragment_profile_detailed2, container, false);
        ProfileStore profileStore = ProfileStore_.getInstance_(getActivity());
        schema = Schema_.getInstance_(getActivity());
        profileManager = new ProfileManager(profileStore);
        // The path must name an element the schema knows. Every later refresh and the title use
        // this element.
        element = schema.getElement(requireArguments().getString(ARG_PATH));
        parentContainer = view.findViewById(R.id.main_container);
        // The adapter gets this fragment so its own add buttons can call refreshView.
        // onArrayFunctions is a field initializer, so it is already set at this point.
        viewCreator = new ProfileAdapter(getActivity(), this, onArrayFunctions);
        viewCreator.setAddressUtil(new AddressUtility(getActivity(), profileStore));

        View btnAddArray = view.findViewById(R.id.btnAddArray);
        btnAddArray.setVisibility(requireArguments().getBoolean(ARG_ARRAY) ? View.VISIBLE : View.GONE);
        btnAddArray.setOnClickListener(v -> {
            // Adds a new empty entry under the section. The view is then fully rebuilt, because
            // rows are never updated one at a time.
            profileManager.addNamespaceToProfile(element, true);
            refreshView();
        });
        refreshView();
        onBackStackChanged();
        return view;
    }

    /**
     * An array section shows its entries; any other section its fields and groups.
     */
    @Override
    public void refreshView() {
        // An array section's rows come from the stored entries read under its first child element,
        // so they change as entries are added or removed. Any other section uses its fixed schema
        // children.
        ArrayList<Element> elements = element.isArrayElement()
                ? profileManager.readAllArrayElemetsForNameSpace(element.getFirstChildElement())
                : new ArrayList<>(element.getChildElements());
        viewCreator.inflateGroupAndChildElements(elements, parentContainer);
    }

    private final ArrayFunctions onArrayFunctions = new ArrayFunctions() {
        @Override
        public void onArrayDeleted(final Element entry) {
            DialogUtil.showConfirmationDialog(getActivity(), getString(R.string.remove_array, entry.getDisplayName()),
                    getString(R.string.array_delete_confirmation), (dialog, which) -> {
                        // The parent is looked up again by the entry's parent path. Rebuilding
                        // afterwards drops the deleted entry's rows.
                        profileManager.removeProfileData(schema.getElement(entry.getParentPathKey()), entry, true, getActivity());
                        refreshView();
                    });
        }
    };

    @Override
    public void onBackStackChanged() {
        // Resets the title whenever the back stack changes, so coming back to this screen shows
        // the section's name again.
        setFillrActionBarTitleTitle(element.getDisplayName());
    }
}
