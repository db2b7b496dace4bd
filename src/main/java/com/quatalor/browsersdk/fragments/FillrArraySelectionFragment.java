/*
 * Shows the entries of one profile group so the user can pick one, add one, delete one or expand
 * one to fill it in. In onCreate the fragment reads "editing.element", "selectedEntries" and the
 * optional "missing.fields" from its arguments and hands them to a FillrArraySelectionPresenter,
 * which holds the data and does the profile writes, while the fragment handles only the views.
 * initSelectionView builds a new FillViewAdapter into the container whenever the data changes: on
 * first show, on refresh, and after an add, a delete, a collapse or a cancelled address pick.
 * Delayed Handler posts expand groups once the layout has settled, and several of them read and
 * clear the shared shouldExpandView flag. The chosen entry goes out through
 * FillrArraySelectionListener and is read back through getSelectedEntries.
 */
package com.quatalor.browsersdk.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quatalor.browsersdk.FillrSDKNavigationListener;
import com.quatalor.browsersdk.activities.FillrBaseFormApproveActivity;
import com.quatalor.browsersdk.adapters.FillViewAdapter;
import com.quatalor.browsersdk.adapters.FillrBaseAdapter;
import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.FillrBaseUIEventListener;
import com.quatalor.core.R;
import com.quatalor.embedded.FillrFormListListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;

import net.nordedex.ProfileStore_;
import net.nordedex.helper.DialogUtil;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.schema.Element;

public class FillrArraySelectionFragment extends FillrBSDKBaseFragment implements FillrSDKNavigationListener, FillrBaseUIEventListener {
    public static final String TAG = "ArraySelection2FragmentTag";

    /**
     * Builds the entry views and is replaced on each full run of initSelectionView. It stays null
     * until the first build, so most callers check it for null, but getSelectedEntries does not.
     */
    private FillViewAdapter viewCreator = null;
    private LinearLayout parentContainer = null;
    /**
     * Hidden while the user edits a field, and also whenever the group's parent is not an array.
     */
    private FloatingActionButton addArray = null;


    private FillrArraySelectionListener fillrArraySelectionListener = null;
    private FillrArraySelectionPresenter arraySelectionPresenter;

    /**
     * Set only when the arguments hold "missing.fields". Each new adapter gets it for
     * highlighting, and it lets prepareViewsForInput expand the selected group.
     */
    private HashMap<String, Element> missingFields;

    /**
     * Set to true in onViewCreated so the first build may auto-expand, and to false by
     * refreshView. The runnables that check it also clear it, so a later post does not expand a
     * second time.
     */
    private boolean shouldExpandView = false;

    /**
     * addDefaultItemIfEmpty is true for the first build, for a refresh and for an add, so an empty
     * array gets one entry. It is false after a collapse, a delete or a cancel, so entries just
     * removed as empty are not recreated.
     */
    private void initSelectionView(boolean addDefaultItemIfEmpty) {
        // Wait until the presenter has something to show
        if (!arraySelectionPresenter.readyToBeShown() || !this.isVisible() || !this.isAdded())
            return;

        // Only an array parent can take new entries, so the add button follows canAddNewElement.
        if (arraySelectionPresenter.canAddNewElement())
            addArray.show();
        else
            addArray.hide();

        // createFieldsList also replaces the presenter's cached list, which defaultElementHasData
        // and selectedDataObject read. It must therefore run before those calls and before
        // prepareViewsForInput.
        ArrayList<ExtensionDataObject> allDataObjects = arraySelectionPresenter.createFieldsList();
        ExtensionDataObject selectedDataObject = arraySelectionPresenter.selectedDataObject();

        // The selection is read from the old adapter before it is replaced, so a rebuild after a
        // delete or collapse keeps the same entry selected. Entries keep their paths when an
        // earlier one is deleted, so it is matched by path.
        if (viewCreator != null && viewCreator.getCurrentSelection() != null)
            selectedDataObject = viewCreator.getCurrentSelection();

        // onActivityResult only handles this request code, the same one passed here.
        viewCreator = new FillViewAdapter(getActivity(), this, FillViewAdapter.ADAPTER_ARRAY_REFRESH_CODE);
        viewCreator.level = 2;
        viewCreator.setIsInSelectionMode();
        viewCreator.inflateGroupAndChildElements(allDataObjects, selectedDataObject, parentContainer);

        viewCreator.setFillrFormListListener(viewActionListener);
        // Keeps the add button out of the way while a field has focus for editing.
        viewCreator.setTextChangeListener(new FillrBaseAdapter.OnTextChangeListener() {
            @Override
            public void onUserEditingStarted() {
              if (addArray != null)
                addArray.hide();
            }

            @Override
            public void onUserEditingFinished() {
               if (addArray != null)
                addArray.show();
            }
        });

        // Each rebuild throws away the old adapter, so the missing-field highlights are applied
        // again to the new one.
        if(missingFields != null)
            viewCreator.setHighlightMissingFields(missingFields);

        prepareViewsForInput(allDataObjects, addDefaultItemIfEmpty);
        updateTitle();
    }

    /**
     * The header uses the choose_your_array format filled with the presenter's display name, and
     * it is reset on every rebuild.
     */
    private void updateTitle() {
        final String title = getString(R.string.choose_your_array, arraySelectionPresenter.displayName());
        this.getSDKProfileActivity().setHeaderTitle(title);
    }

    /**
     * Only the first matching case runs. Case one: an empty list with the flag set acts like a tap
     * on add. Case two: an address group whose editing element has no data expands that element.
     * Case three: exactly one entry with no data expands the last group after 600 ms. Case four:
     * missing fields are present and shouldExpandView is set, so the selected group expands after
     * 600 ms. For example, a first show with one blank entry hits case three and expands that
     * single group.
     */
    private void prepareViewsForInput(ArrayList<ExtensionDataObject> allDataObjects, boolean addDefaultItemIfEmpty) {
        if (allDataObjects.size() == 0 && addDefaultItemIfEmpty) { // The array was empty, so add a new entry
            // Calls the add handler directly, so an empty array goes through the same add, rebuild
            // and delayed expansion as a real tap.
            onAddArrayClicked.onClick(addArray);
        } else if (arraySelectionPresenter.isAddress() && !arraySelectionPresenter.currentSelectionHasData()) {
            this.shouldExpandView = false;
            expandAddress(arraySelectionPresenter.getDataObject().getElement());
        } else if (allDataObjects.size() == 1 && !arraySelectionPresenter.defaultElementHasData()) {
            // Default selection is first so expand first
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the post runs, not when it is queued. A refresh or
                    // another expansion inside the 600 ms cancels this one.
                    if (shouldExpandView) {
                        shouldExpandView = false;
                        viewCreator.expandLastArrayGroup();
                    }
                }
            }, 600);

        } else if (missingFields != null && missingFields.size() > 0 && shouldExpandView) {
            // Missing fields were passed in, so expand the selected group
           shouldExpandView = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewCreator.expandGroup(viewCreator.getCurrentSelectedIndex());
             }
            }, 600);
        }
    }


    /**
     * Clears the flag at once, not inside the runnable. After 350 ms it expands the element's
     * path, unless that element is itself an address.
     */
    private void expandAddress(final Element element) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only expand when the element itself is not an address
                if (!element.isAddress()) {
                    viewCreator.expandUsingElementPath(element.getPathKey());
                }
            }
        }, 350);
        shouldExpandView = false;
    }


    /**
     * Gets the adapter's events. Several of its callbacks do nothing.
     */
    FillrFormListListener viewActionListener = new FillrFormListListener() {
        @Override
        public void onAddressSelectionFinished(ExtensionDataObject dataObject) {
            // do nothing
        }

        @Override
        public void onAddressSelectionCanceled(ExtensionDataObject selectedDataObject, boolean addressSelected) {
            if(arraySelectionPresenter != null) {
                // Cancelling without choosing an address removes the empty entry the add created.
                // The rebuild passes false so that entry is not added back.
                if(!addressSelected) {
                    arraySelectionPresenter.cleanupEmptyElements();
                    initSelectionView(false);
                }
            }
        }

        @Override
        public void updateMissingFormFields() {

        }

        @Override
        public void onArrayClicked(ExtensionDataObject dataObject) {
        }

        @Override
        public void onFocusChanged() {

        }

        @Override
        public void onArraySelected() {
            if(fillrArraySelectionListener != null){
                fillrArraySelectionListener.onArraySelected(viewCreator == null ? null : viewCreator.getCurrentSelection());
            }

        }

        @Override
        public void onTitleViewCollapsed() {
            // Cleanup empty fields
            arraySelectionPresenter.cleanupEmptyElements();
            initSelectionView(false);
        }

        @Override
        public void onTitleLongPress(final ExtensionDataObject extensionDataObject) {
            // Long press does nothing unless the presenter allows the entry to be deleted.
            if (arraySelectionPresenter.canDataObjectBeDeleted(extensionDataObject)) {
               DialogUtil.showConfirmationDialog(getActivity(),getString(R.string.remove_array, extensionDataObject.getElement().getDisplayName()),getString(R.string.array_delete_confirmation),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button deletes. The delete goes through the
                                // presenter and is followed by a rebuild; any other button just
                                // dismisses the dialog.
                                if (DialogInterface.BUTTON_POSITIVE == which) {
                                   arraySelectionPresenter.processDeleteDataObject(extensionDataObject);
                                    initSelectionView(false);
                                } else {
                                    dialog.dismiss();
                                }
                            }
                        });
            }
        }

        @Override
        public void onDoneClicked(ExtensionDataObject dataObject) {
            // The host activity must be a FillrBaseFormApproveActivity for this cast to succeed.
            FillrBaseFormApproveActivity formActivity = (FillrBaseFormApproveActivity) getActivity();
            if(formActivity != null){
                formActivity.selectAndShowFillView();
            }
        }

        @Override
        public void userEditingField(boolean isUserEditing, boolean isShowingLoading) {
            // Reacts only while the fragment is visible.
            if (isVisible() && addArray != null) {
                if (isUserEditing)
                    addArray.hide();
                else
                    addArray.show();
            }
        }
    };


    public interface FillrArraySelectionListener {
        /**
         * selectedEntry is null when no adapter has been built yet.
         */
        void onArraySelected(ExtensionDataObject selectedEntry);
    }

    public void setFillrFormListListener(FillrArraySelectionListener listenerToSet){
        fillrArraySelectionListener = listenerToSet;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        // The arguments and "editing.element" must be present, because the presenter reads the
        // element's namespace straight away.
        ExtensionDataObject dataObject = (ExtensionDataObject) arguments.getSerializable("editing.element");
        HashMap<String, ExtensionDataObject> selectedEntries = (HashMap<String, ExtensionDataObject>) arguments.getSerializable("selectedEntries");

        if (arguments.containsKey("missing.fields")) {
            missingFields = (HashMap<String, Element>) arguments.getSerializable("missing.fields");
        }

        // The presenter is created here so it exists before onViewCreated starts the first build.
        arraySelectionPresenter = new FillrArraySelectionPresenter(this.getContext(), ProfileStore_.getInstance_(this.getContext()));
        arraySelectionPresenter.setDataObjectAndSelectedEntries(dataObject, selectedEntries);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.com_quatalor_array_selection2_fragment, container, false);
        parentContainer = root.findViewById(R.id.main_container);
        addArray = root.findViewById(R.id.btnAddArray);
        addArray.setOnClickListener(onAddArrayClicked);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        HelperFunctions.hideKeyboard(this.getContext(), view);

        // Set before the first build so that build's delayed expansions can act.
        shouldExpandView = true;
        initSelectionView(true);
    }


    /**
     * Needs a built adapter. It stores the current selection and index in the presenter under the
     * activity's domain, then returns the presenter's map.
     */
    public HashMap<String, ExtensionDataObject> getSelectedEntries() {
        String domain = this.getSDKProfileActivity().getDomain();
        ExtensionDataObject currentSelection = viewCreator.getCurrentSelection();
        int currentSelectionIndex = viewCreator.getCurrentSelectedIndex();
        arraySelectionPresenter.setSelection(domain, currentSelection, currentSelectionIndex);
        return arraySelectionPresenter.getSelectedEntries();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Handles only the adapter's refresh request and only when result data came back. It
        // passes the returned value and key on so the adapter moves to the next field.
        if (requestCode == FillViewAdapter.ADAPTER_ARRAY_REFRESH_CODE && data != null && viewCreator != null) {
            String value = data.getStringExtra("element.value");
            String namespace = data.getStringExtra("element.key");
            viewCreator.moveToNextField(value, namespace);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes entries the user added but left blank.
        if(arraySelectionPresenter != null)
            arraySelectionPresenter.cleanupEmptyElements();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Closes any dialog the adapter has open, so it does not outlive the pause.
        if(viewCreator != null)
            viewCreator.dismissDialog();
    }

    /**
     * Reports the same selection as the adapter's onArraySelected callback.
     */
    @Override
    public void onNextPressed() {
        if(fillrArraySelectionListener != null){
            fillrArraySelectionListener.onArraySelected(viewCreator == null ? null : viewCreator.getCurrentSelection());
        }
    }

    @Override
    public void refreshView() {
        // Clearing the flag stops the rebuild's delayed expansions. An empty array still takes the
        // add path, which sets the flag again.
        shouldExpandView = false;
        initSelectionView(true);
    }



    @Override
    public void onManualEntry(Element e) {
        if (viewCreator != null && e != null) {
            viewCreator.expandUsingElementPath(e.getPathKey());
        }
    }

    /**
     * The presenter adds the entry and the view is rebuilt. For a non-address group the flag is
     * set and the last group expands after 650 ms. For an address group the flag stays false, and
     * the address picker opens at once for the new adapter's last child.
     */
    private View.OnClickListener onAddArrayClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(arraySelectionPresenter.processAddArrayClick())
            {
                shouldExpandView = !arraySelectionPresenter.isAddress();
                initSelectionView(true);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Expand the newly added array entry
                        if (shouldExpandView) {
                            viewCreator.expandLastArrayGroup();
                            shouldExpandView = false;
                        }
                    }
                }, 650);

                if (arraySelectionPresenter.isAddress())
                {
                    // viewCreator here is the adapter just built by initSelectionView, so its last
                    // child reflects the new entry list.
                    ExtensionDataObject lastChild = viewCreator.getLastChild();
                    if (lastChild != null) {
                        viewCreator.showAddressSelectionDialog(lastChild.getElement());
                    }
                }
            }
        }
    };
}
