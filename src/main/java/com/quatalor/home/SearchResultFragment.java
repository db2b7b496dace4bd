/*
 * Searches the profile schema for elements whose user-visible path or stored value matches a text
 * from the fragment arguments, and renders the matches with a ProfileAdapter in search mode.
 * searchElements walks every root element recursively through iterateThroughElements and collects
 * matches into an insertion-ordered map keyed by path key. processSearch then hands the map's
 * values to the adapter, which inflates them into the main container. The store, schema and
 * profile manager are set in onCreate and must exist before onCreateView runs the first search.
 * Deleting an array entry, refreshView and addArrayCount all rerun the same search, so the shown
 * results follow profile changes.
 */
package com.quatalor.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import com.quatalor.core.BaseFragment;
import com.quatalor.core.R;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.model.FillrAddressComponentList;
import com.quatalor.core.model.ModelBase;
import com.quatalor.profile.AddressUtility;
import com.quatalor.profile.ProfileDetailedViewFragment;
import com.quatalor.profile.adapter.ProfileAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.DialogUtil;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

public  class SearchResultFragment extends BaseFragment {

	
	public static final String TAG = "search_result_tag";
	
	/**
	 * Keyed by path key, so an element reached twice is stored once, with the later clone
	 * replacing the earlier. LinkedHashMap keeps the order in which keys were first found, and
	 * that is the order shown.
	 */
	private final LinkedHashMap<String, Element> searchResults = new LinkedHashMap<String, Element>();

	private String mSearchtext = null;
	
	private ProfileManager profileManager = null;
	
	private ProfileStore profileStore = null;

	private Schema schema = null;

	private ProfileAdapter resultAdapter = null;
	private AddressUtility mAddressUtil;
	private LinearLayout parentContainer = null;

	private ProfileAdapter viewCreator = null;
	private ScrollView scrollViewContainer;

	/**
	 * The search text is read from this bundle under the key data.
	 */
	public static SearchResultFragment newInstance(Bundle data) {
    	
    	SearchResultFragment fragment = new SearchResultFragment();
    	
    	fragment.setArguments(data);
    	
    	return fragment;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
    	super.onCreate(savedInstanceState);
    	
    	final Bundle args = getArguments();
		
		// Arguments carrying a non-null data string are required, because searchElements
		// lowercases the text without a null check.
		if(args != null) {
			
			mSearchtext = args.getString("data");
			
		}

    	this.profileStore = ProfileStore_.getInstance_(this.getActivity());
    	
    	this.schema = Schema_.getInstance_(this.getActivity());

    	// The manager wraps the same store and answers array entry counts and reads during the
    	// search.
    	this.profileManager = new ProfileManager(this.profileStore);
    	
    }

    @Override
    public void onBackStackChanged() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View fragment_view = inflater.inflate(R.layout.f_fragment_profile_detailed2, container, false);

		scrollViewContainer = fragment_view.findViewById(R.id.scroll_view_container);
		parentContainer = fragment_view.findViewById(R.id.main_container);
		
		// The layout is shared with the detailed profile view; its add-array button is hidden
		// here.
		scrollViewContainer.findViewById(R.id.btnAddArray).setVisibility(View.GONE);

        mAddressUtil = new AddressUtility(this.getActivity(),this.profileStore);
    	
        // onArrayFunctions is already set at this point, because field initialisers run before any
        // lifecycle method.
        viewCreator = new ProfileAdapter(this.getActivity(), this, this.onArrayFunctions);

		viewCreator.setViewCreatorType(ProfileAdapter.ViewCreatorType.SEARCH);

		viewCreator.setAddressUtil(mAddressUtil);

		searchElements(mSearchtext);

        return fragment_view;

    }


    public void searchElements(final String text) {
		// Clearing first makes each call a fresh search; otherwise matches from an earlier run
		// would stay in the results.
		searchResults.clear();
    	// The schema is reloaded on each search before its roots are read.
    	schema.loadSchema(this.getActivity());

		final List<Element> rootElements = schema.getRootElements();

		for(int i = 0; i < rootElements.size(); i ++) {

			if(rootElements.get(i) instanceof Element) {
				// The text is lowercased once here, and each comparison below lowercases both
				// sides again, so matching ignores case.
				iterateThroughElements(null, rootElements.get(i), text.toLowerCase());
			}

		}

		processSearch();

	}
	
	private void processSearch() {
		if (searchResults != null) {
			final ArrayList<Element> elements = new ArrayList<Element>(searchResults.values());
			// Passes a new list of the matched clones, in discovery order, to the adapter together
			// with the container to fill.
			viewCreator.inflateGroupAndChildElements(elements, parentContainer);
		}
	}

    private Element getLastAddedElement(final Element parentElement) {
		final Element firstChild = parentElement.getFirstChildElement();
		if (firstChild != null) {
			final ArrayList<Element> nestedElements = profileManager.readAllArrayElemetsForNameSpace(firstChild);
			if (nestedElements != null) {
				return nestedElements.get(nestedElements.size() - 1);
			}
		}
		return null;
	}

	private void addArrayCount(final Element parentElement) {
		if(profileManager != null) {
			profileManager.addNamespaceToProfile(parentElement, true);
		}

		searchElements(mSearchtext);

	}

	/**
	 * Handles three element kinds. An array element is added when any descendant field matches,
	 * and when it has stored entries each entry is also searched recursively. A field array is
	 * added as a whole when any child matches. Any other element is checked itself if it qualifies
	 * below; its children are scanned otherwise, with recursion into children that have their own
	 * children.
	 */
	private void iterateThroughElements(final Element parent, final Element rootElement, final String searchText) {

		if(rootElement != null && rootElement.isArrayElement()) {

			int count = profileManager.getArrayElementCount(rootElement.getFirstChildElement());

			// With no stored entries there is nothing to walk, so only the match on the array's
			// schema children decides.
			if(count == 0) {

				if(isArrayChildrenMatched(rootElement, searchText)) {
					addToSearchResults(rootElement);
				}

			}else {
				if(isArrayChildrenMatched(rootElement, searchText)) {
					addToSearchResults(rootElement);
				}

				// Entries are read for the namespace of the array's first child, and each entry
				// goes through the same three-way check.
				final List<Element> nestedElements = profileManager.readAllArrayElemetsForNameSpace(rootElement.getFirstChildElement());

				for (final Element nestedElement : nestedElements) {
					iterateThroughElements(parent, nestedElement, searchText);
				}

			}



		}else if(rootElement != null && rootElement.isFieldArray()) {

			if(isArrayChildrenMatched(rootElement, searchText)) {

				addToSearchResults(rootElement);

			}

		}else {

			if(rootElement == null) {

				return;

			}

				final List<Element> rootChildElements = rootElement.getChildElements();

				// A typed element gets a direct check when it is non-recursive, or when it is
				// recursive but has no children.
				if(this.schema.getElementType(rootElement) != null && 
						((!rootElement.isNonRecursiveType() && !rootElement.hasChildElements()) ||
						(rootElement.isNonRecursiveType()))) {

						if(rootElement.getDisplayName() != null) {

							final String elementValue = profileStore.getData(rootElement.getPathKey());

							// A path match adds the element and returns at once, so its children
							// are not scanned. A value match here must be exact, unlike the
							// substring match used for children: searching "ann" matches a stored
							// "Ann" here but not "Anna", while a child holding "Anna" would match.
							if(rootElement.getUserVisiblePath().toLowerCase().contains(searchText.toLowerCase())) {

								addToSearchResults(rootElement);

								return;

							}else  if(elementValue != null && elementValue.toLowerCase().equals(searchText.toLowerCase())) {

								addToSearchResults(rootElement);

								return;

							}


						}

				}

				// Children with their own children recurse with this element as parent; a leaf
				// child with a display name is added on a path or value substring match.
				for(int j = 0; j < rootChildElements.size(); j ++) {

					final Element subRootElement = rootChildElements.get(j);

					if(subRootElement != null && subRootElement.hasChildElements()) {

						iterateThroughElements(rootElement, subRootElement, searchText);

					}else {

						if(subRootElement != null && subRootElement.getDisplayName() != null) {

							final String elementValue = profileStore.getData(subRootElement.getPathKey());

							if(subRootElement.getUserVisiblePath().toLowerCase().contains(searchText.toLowerCase())) {

								addToSearchResults(subRootElement);

							}else if(elementValue != null && elementValue.toLowerCase().contains(searchText.toLowerCase())) {

								addToSearchResults(subRootElement);

							}

						}

					}

				}

		}

	}
	
	/**
	 * Returns true at the first leaf descendant with a display name whose path or stored value
	 * contains the text. On meeting a child that has children it returns that child's result at
	 * once, so later siblings are not checked.
	 */
	private boolean isArrayChildrenMatched(final Element aRootElement, final String aSearchText) {
		
		final List<Element> rootChildElements = aRootElement.getChildElements();
		
		for(int j = 0; j < rootChildElements.size(); j ++) {

			final Element subRootElement = rootChildElements.get(j);

			if(subRootElement != null && subRootElement.hasChildElements()) {

				return isArrayChildrenMatched(subRootElement, aSearchText);

			}else {

				if(subRootElement != null && subRootElement.getDisplayName() != null) {

					final String elementValue = profileStore.getData(subRootElement.getPathKey());

					if(subRootElement.getUserVisiblePath().toLowerCase().contains(aSearchText.toLowerCase())) {

						return true;

					}else if(elementValue != null && elementValue.toLowerCase().contains(aSearchText.toLowerCase())) {

						return true;

					}

				}

			}

		}
		
		return false;
		
	}

	private void addToSearchResults(final Element element) {
		// Stores a clone rather than the schema's element object itself, keyed by its path key.
		searchResults.put(element.getPathKey(),element.clone());
	}

    @Override
    public void refreshView() {

        super.refreshView();

		// Reruns the search with the original text, so the results reflect the current profile
		// data.
		searchElements(mSearchtext);

    }


    private ProfileDetailedViewFragment.ArrayFunctions onArrayFunctions = new ProfileDetailedViewFragment.ArrayFunctions() {

		@Override
		public void onArrayDeleted(final Element element) {

			final Element parentElement = schema.getElement(element.getParentPathKey());

			// Deletion is offered only for a field-array element whose schema parent is an array
			// element; any other element is ignored.
			if(parentElement != null && parentElement.isArrayElement() && element.isFieldArray()) {

				DialogUtil.showConfirmationDialog(
						getActivity(),
						getString(R.string.remove_array, element.getDisplayName()),
						getString(R.string.array_delete_confirmation),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog, final int which) {

								// Only the positive button deletes. After removal, refreshView
								// reruns the search so the deleted entry drops out of the results.
								if (DialogInterface.BUTTON_POSITIVE == which) {

									if (profileManager != null) {

										profileManager.removeProfileData(parentElement, element, true,getActivity());

										refreshView();
									}

								} else {

									dialog.dismiss();

								}

							}

						});

			}

		}

	};


	@Override
	public void onManualEntry(final Element element) {
		if (element != null) {
			// Asks the adapter to expand the view for the element with this path key.
			viewCreator.expandUsingElementPath(element.getPathKey());
		}
	}

	
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {

			case 0:
				// For request code 0, waits 300 ms on a Handler for the calling thread's looper,
				// then reads the element key from the result intent, looks up its stored value and
				// lets the adapter move to the next field with it.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {

						if(data != null && data.hasExtra("element.key")) {

							final String elementKey = data.getStringExtra("element.key");

							if(elementKey != null) {

								final String data = profileStore.getData(elementKey);

								viewCreator.moveToNextField(data);

							}

						}
					}
				}, 300);
			default:
				break;
		}

    }

	@Override
	public boolean onBeforeAPICallback() {
		return true;
	}

    @Override
    public void onConsumerAPIData(int callbackId, APIEndpoint api,ModelBase modelBase) {

		// Only address component lists are handled. They go to the AddressUtility created in
		// onCreateView, so this callback must not arrive before the view exists.
		if(modelBase instanceof FillrAddressComponentList) {

			final FillrAddressComponentList addressDetailsList = (FillrAddressComponentList) modelBase;

			mAddressUtil.assignAddressDetails(addressDetailsList);

		}


	}
}
