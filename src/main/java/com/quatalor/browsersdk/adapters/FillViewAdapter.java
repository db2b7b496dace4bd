package com.quatalor.browsersdk.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.browsersdk.dialog.AddressSelectionDialog;
import com.quatalor.browsersdk.dialog.InputFragmentDialog;
import com.quatalor.browsersdk.fragments.FillrBSDKBaseFragment;
import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrBaseUIEventListener;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.ConnectionUtil;
import com.quatalor.core.utilities.GeneralUtilities;
import com.quatalor.core.utilities.SchemaTranslation;
import com.quatalor.embedded.FillrFormListListener;
import com.quatalor.profile.AddressUtility;
import com.quatalor.profile.adapter.HelperElement;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.nordedex.ProfileStore_;
import net.nordedex.helper.CalendarConverter;
import net.nordedex.helper.HelperFunctions;
import net.nordedex.helper.ImageResourceLoader;
import net.nordedex.schema.Element;
import net.nordedex.schema.ElementType;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

/**
 * This is the custom adapter that displays data from both the schema and the
 * profile store.
 * 
 */

public class FillViewAdapter extends FillrBaseAdapter implements
		View.OnClickListener {

	private HelperElement currentElement = null;

	public static final int ADAPTER_FILLFORM_CODE = 65001;

	public static final int ADAPTER_EDIT_REFRESH_CODE = 65002;

    public static final int ADAPTER_ARRAY_REFRESH_CODE = 10;
	// Private members.
	private LayoutInflater mLayoutInflater;
    private Schema schema;
    private ProfileStore_ profileStore;
    private List<ExtensionDataObject> groupElements;
    // Store all the bound views in arrays. Separated for title and non-title
	// views (for group and children).
	private SparseArray<WeakReference<View>> allTitleViews = new SparseArray<WeakReference<View>>();
	private SparseArray<SparseArray<WeakReference<View>>> allChildViews = new SparseArray<SparseArray<WeakReference<View>>>();
    private String domain;
	// Declare a map of group_id and isExpanded key value pairs.
	private HashMap<Integer, Boolean> isExpanded = new HashMap<Integer, Boolean>();
    private boolean shouldMoveNext;
	// The adapter can run in two modes: 1. Approve info screen and 2. SingleSelection screen.
	public enum FillviewAdapterState {
		FILL, 		// Approve info screen. [DEFAULT VALUE]
		ARRAY_SELECTION // SingleSelection screen. AKA ARRAY SELECTION.
	}

    private FillrBSDKBaseFragment mHostingFragment;

	private int mCurrentSelection = 0;

    private FillrFormListListener fillrFormListListener = null;

	private int refreshCode = -1;

    public int level = 0;
	private ProfileManager profileManager;
	/**
	 * This counter is static, so every adapter instance shares it. Each subtitle field takes the
	 * next value as its view id, and setSubTitle finds the previous row's field with count - 1.
	 */
	private static int count = 1;
    private boolean highlightMissingFields = false;
    private HashMap<String,Element> missingFields;
    private DialogFragment dialogFragment;
    private FillviewAdapterState fillviewAdapterState = FillviewAdapterState.FILL;
    /**
     * This handler is bound to the main looper for UI updates posted from listeners.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private AdapterPlumbing mPlumbing = null;
    private boolean mShouldExpand = false;

    /**
     * Inline-editable rows take focus in their first field, and other rows open the dialog through
     * onClick.
     */
    private View.OnClickListener nonArrayViewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() instanceof HelperElement) {
                Element element = ((HelperElement) v.getTag()).getElement();
                if (element != null) {
                    if (ElementType.isInlineEditingField(schema.getElementType(element))) {
                        if (v instanceof ViewGroup) {
                            AdapterPlumbing.findFirstEditTextRequestFocus(mContext, (ViewGroup) v);
                        }
                    } else {
                        //open dialog
                        FillViewAdapter.this.onClick(v);
                    }
                }
            }
        }
    };

    /**
     * Constructor.
     * Stores references to objects.
     *
	 * @param context
	 *            Context of the calling activity / fragment.
	 * @param theDialogHost
	 *            the hosting fragment.
	 * @param refreshCode
     *            request code used when showing dialogs for the hosting fragment.
     *
     */
	public FillViewAdapter(Context context,
						   FillrBSDKBaseFragment theDialogHost, int refreshCode) {

		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        schema = Schema_.getInstance_(context);
		mHostingFragment = theDialogHost;
        this.refreshCode = refreshCode;
        // The profile store is built from the host fragment's context, so the host must be
        // attached when the adapter is constructed.
        profileStore = ProfileStore_.getInstance_(mHostingFragment.getContext());
		profileManager = new ProfileManager(profileStore);

		mPlumbing = new AdapterPlumbing(context);

        // The plumbing helper keeps a back-reference to this adapter.
        mPlumbing.setAdapterReference(this);

	}

    public FillViewAdapter(Context context,
                           FillrBSDKBaseFragment theDialogHost, int refreshCode, String domain) {
        // The domain is only passed on to single selection adapters.
        this(context, theDialogHost, refreshCode);
        this.domain = domain;

    }


	/**
	 * This collapses every title view except the expanded group. It restores each title, removes
	 * its child rows, shows its title parts again and marks the group collapsed.
	 */
	private void removeOtherChildViewsOnExpand(int expandedGroupPos) {
		//On this call we will remove child views that aren't the current open arrays.
		for(int ii = 0 ; ii < allTitleViews.size() ; ii++){
			WeakReference<View> titleViewWr = allTitleViews.get(ii);
			if(titleViewWr != null && titleViewWr.get() != null){
				View titleView = titleViewWr.get();
				//tag should be the integer representing the index in the SparseArray of the current view.
				if(titleView.getTag() != null && titleView.getTag() instanceof Integer){
					int index = (Integer)titleView.getTag();

					if(index != expandedGroupPos){
						//fix the title as we may have set it to the empty string. This updates the text view's
						//content.
						ExtensionDataObject groupObject = groupElements.get(index);
						if(groupObject != null ) {
							setTitle(titleView, groupObject.getElement() , groupObject.getNamespace(), index);
							removeAllChildViews(titleView);
							showParentViewsTitle(titleView, true, groupObject.getElement());
							isExpanded.put(index, false);
						}
					}
				}
			}
		}
	}


	/**
	 * Called when a group title is clicked. It decides what to do when an array is
     * touched. Depending on the state of the adapter, we could either start the
     * array selection process or 'loop' through all the sub-elements of a given
     * object.
	 * @param titleView - current group title view.
     *             Expand/collapse of group.
     */
	private void expandTitleAndAddViews(View titleView) {
		int index = -1;
		// We use the view tag...This is technically a common way to store variables
		// in views that need to be associated with different views.
		// The group which needs to be opened/closed is saved as a tag in this case.
		if (titleView.getTag() instanceof Integer) {
			index = (Integer) titleView.getTag();
		}

		if (index >= 0) {
            boolean expand = isGroupExpanded(index);
			// In edit-refresh mode an already expanded group stays expanded, so clicking it does
			// nothing.
			if (refreshCode == ADAPTER_EDIT_REFRESH_CODE && expand) {
				return;
			}
            WeakReference<View> viewWeakReference;
			if (index < allTitleViews.size() && (viewWeakReference = allTitleViews.get(index)) != null && viewWeakReference.get() != null) {

                View view = viewWeakReference.get();
				mCurrentSelection = index;

				if (index >= groupElements.size()) {
					return;
				}
                Element element = groupElements.get(index).getElement();
                // we do this so the user cannot click on nested array
                // elements. Not all elements are linked with the same objects.
                // So we have to deal with a few special case.
                if (element != null && fillviewAdapterState == FillviewAdapterState.FILL && fillrFormListListener != null) {
                    Element arrayParent = schema.getElement(element.getParentPathKey());
                    if ((arrayParent.isArrayElement() && element.isFieldArray()) || element.isAddress()) {
                        fillrFormListListener.onArrayClicked(groupElements.get(index));
                        return;
                    } else {
                        EditText editText = view.findViewById(R.id.final_txtField2);
                        if (editText != null) {
                            editText.requestFocus();
                            GeneralUtilities.showKeybard(mContext, editText);
                        }

                    }

                } else if (isSelectionModeForAddress(expand, element)) {

                    //In this case, the Field has an array/address  parent.
                    if (fillrFormListListener != null) {
                        fillrFormListListener.onArrayClicked(groupElements.get(index));
                    }
                    // When the address already has data and the host handles UI events, manual
                    // entry opens directly. Otherwise the address lookup dialog is shown.
                    if (profileManager.arrayHasData(profileStore, element) && mHostingFragment instanceof FillrBaseUIEventListener) {
                        AddressUtility utility = utilityForAddress(element);
                        utility.onManualEntry();
                    } else {
                        showAddressSelectionDialog(element);
                    }

                    return;

                } else if (!expand && fillrFormListListener != null) {
                    fillrFormListListener.onArrayClicked(groupElements.get(index));
                }
                // Allow loopThroughChildren() which allows the title view to expand.
                mShouldExpand = false;
                processGroupClick(view, index, element);
			}
		}
	}

    private AddressUtility utilityForAddress(Element element) {
        AddressUtility utility = new AddressUtility(mHostingFragment.getActivity(), profileStore);
        FillrBaseUIEventListener listener = null;
        if (mHostingFragment instanceof FillrBaseUIEventListener) {
            listener = (FillrBaseUIEventListener) mHostingFragment;
        }
        utility.setAddressElement(element);
        utility.setFillrBaseUIEventListener(listener);
        return utility;
    }

    /**
     * This is true only in ARRAY_SELECTION mode, for a collapsed address group, when no
     * programmatic expand is pending.
     */
    private boolean isSelectionModeForAddress(boolean expand, Element element) {
        return fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION
                && element != null && element.isAddress() && !expand
                && !mShouldExpand;
    }

    /**
     * A group with no entry counts as collapsed.
     */
    private boolean isGroupExpanded(int index) {
        Boolean expand = isExpanded.get(index);
        return expand != null && expand;
    }

    /**
     * The first click on a group with no entry expands it. Other groups are collapsed before this
     * group's children are added, so only one group shows children at a time.
     */
    private void processGroupClick(View view, int index, Element element) {
        Boolean expand = isExpanded.get(index);
        if(expand != null){
            expand = !expand;
            isExpanded.put(index, expand);
        } else {
            expand = true;
            isExpanded.put(index, expand);
        }
        removeOtherChildViewsOnExpand(index);
        updateClickedView();

        if (expand) {
            iterateThroughChildElements(element, view, index);
            showParentViewsTitle(view, false, element);
        } else {
            showParentViewsTitle(view, true, element);
            removeAllChildViews(view);
            // Collapsing notifies the listener after the child rows are removed.
            if (fillrFormListListener != null) {
                fillrFormListListener.onTitleViewCollapsed();
            }
        }

    }

    /** Customize the view for the AR selection screen. Show "Fill with: email, phone" above the final selection
	 *
	 * @param theElement
	 *            the element we are currently working with.
	 * @param theView
	 *            root view of the group's view.
	 */
	private void singleSelectionAdapterTitle(Element theElement, View theView) {
		// All selectable names except the last are joined with ", " as the prefix, and the last is
		// shown on its own. For example, Email, Phone and Fax give the prefix "Email, Phone" and
		// the post text "Fax". With a single name, the prefix is empty.
		String prefixText = "";
		for (int ii = 0; ii < theElement.getSelectableElements().size() - 1; ii++) {
			if (!"".equals(prefixText)) {
				prefixText += ", ";
			}
			prefixText += theElement.getSelectableElement(ii).getDisplayName();
		}

		TextView preText = theView.findViewById(R.id.selectionTitleViewPre);
		preText.setText(mContext.getString(R.string.fill_with,
				prefixText));
		TextView postText = theView.findViewById(R.id.selectionTitleViewPost);
		postText.setText(theElement.
				getSelectableElement(theElement.getSelectableElements().size() - 1)
				.getDisplayName());

	}

	/**
	 *  this has been placed under title View, checking all the required views and making
	 *  them visible.
	 * @param theView
	 * 				the title view.
	 * @param show
	  * 			shows/hides certain views.
	 */
    private void showParentViewsTitle(View theView, boolean show, Element theElement) {
        // Hiding uses INVISIBLE rather than GONE, so the title row keeps its space while children
        // are shown.
        int visibility = View.VISIBLE;
        if(!show) visibility = View.INVISIBLE;

        ImageView image = theView.findViewById(R.id.img_logo);
        TextView textView = theView.findViewById(R.id.txtTitle);
        RelativeLayout relativeLayout = theView.findViewById(R.id.com_quatalor_id_edit);
        View separator = theView.findViewById(R.id.array_selection_separator);
        // The logo is only toggled for credit card groups; setTitle hides it for all others.
        if (image != null && theElement != null && theElement.isCreditcard()) {
            image.setVisibility(visibility);
        }
        if (textView != null) {
            textView.setVisibility(visibility);
        }

        if (relativeLayout != null) {
            relativeLayout.setVisibility(visibility);
        }

        if (separator != null) {
            separator.setVisibility(visibility);
        }

        // The keyboard is hidden on every expand and collapse.
        HelperFunctions.hideKeyboard(mContext, theView);
    }

    /**
	 * This expands the group and adds a child view for each child of the
	 * element, which will be displayed in the group's list view.
	 * 
	 * @param element
	 *            the given element.
	 * @param theParentView
	 *            parent view to get the layout container of all the children in
     *            the group.
	 * @param theGroupPos
	 *            group position to identify all the child views.
	 */
	private void iterateThroughChildElements(Element element,
			View theParentView, int theGroupPos) {
		if (element != null && !element.isArrayElement()) {
			for (int ii = 0; ii < element.getChildrenCount(); ii++) {
				if (ii >= 0) {
					Element childElement = element.getChildElementAt(ii);
					// Only the last child is flagged. setSubTitle treats this flag as addInput, so
					// only the last field of a group gets the Done handler that moves to the next
					// group. If the last child is a skipped credit card Type, no field in the
					// group is flagged.
					boolean shouldShowDivider = (ii == element
							.getChildrenCount() - 1) ? true : false;
					// The credit card Type child is not shown as a row; its stored value drives
					// the card image instead.
					if (childElement.isCreditcard() && childElement.getPathKey().endsWith(".Type")) {
						continue;
					}
					addChildViewToParentContainer(
							theParentView
									.findViewById(R.id.groupView), childElement,
							theGroupPos, ii + 1, shouldShowDivider);
				}
			}
		}

	}

	/**
	 * Remove all the children from child views
	 * 
	 * @param parentView
	 *            the parent view
	 */
	private void removeAllChildViews(View parentView) {
		if (parentView != null) {
			LinearLayout layout = parentView
					.findViewById(R.id.groupView);
			if (layout != null)
				layout.removeAllViews();

		}
	}

	

	/**
	 * This adds child views/rows in the group based on the number of children in the element.
	 * 
	 * @param layoutContainer
	 *            layout, which holds all the views - group + children. This is
     *            the parent container which houses all the children views
     *            inside the group.
	 * @param element
	 *            given element.
	 * @param theGroupPos
	 *            group position.
	 * @param theChildPos
	 *            child position (theGroupPos, theChildPos, can be used for
     *            uniquely identifying each and every view).
	 * @param shouldShowDivider
	 *            should hide/show row separator line.
	 */
	private void addChildViewToParentContainer(LinearLayout layoutContainer,
			Element element, int theGroupPos, int theChildPos,
            boolean shouldShowDivider) {

		LayoutInflater vi = mLayoutInflater;
        int layout = R.layout.fillview_row_subtitle;
		if (fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION) { //this is to change margins for add array screen.
			layout = R.layout.fillview_selection_row_subtitle;
		}
        View childView = vi.inflate(layout, null);
		layoutContainer.addView(childView);
		// A standalone row is registered as the group's title view. An existing live reference is
		// kept.
		if (theChildPos == -1) { //this signifies the group.
			WeakReference<View> theWeakRef = allTitleViews.get(theGroupPos);

			if (theWeakRef == null || theWeakRef.get() == null) { //add the weak ref in the SA.
				allTitleViews.put(theGroupPos, new WeakReference<View>(
						childView));
			}

		} else{ // this signifies children below group. Add to the childView SA which hold details about all the children in the list view.

			SparseArray<WeakReference<View>> theSubArray = allChildViews
					.get(theGroupPos);
			if (theSubArray == null) {
				theSubArray = new SparseArray<WeakReference<View>>();
				theSubArray.put(theChildPos, new WeakReference<View>(childView));
				allChildViews.put(theGroupPos, theSubArray);

			} else {
				theSubArray.put(theChildPos, new WeakReference<View>(childView));
				allChildViews.put(theGroupPos, theSubArray);
			}
		}
        // This runs after addView, so the last child is the row just added and getChildCount() - 2
        // is the row before it. It stays null for the first row in the container.
        View prevLayout = null;
        if (layoutContainer.getChildCount() > 1)
            prevLayout = layoutContainer.getChildAt(layoutContainer
                    .getChildCount() - 2);


		setSubTitle(childView, element, prevLayout,
				theGroupPos, theChildPos, shouldShowDivider);
	}

    private void setCreditCardImage(EditText theEditText, Element theCardElement) {
        String creditCardType = getCreditCardTypeFromElement(theCardElement);

        if (creditCardType != null && !creditCardType.isEmpty()) {

            int creditCardImgResId = ImageResourceLoader.getTinyImageResourceIdForCreditCardType(creditCardType);
            if (creditCardImgResId != 0) {
                Drawable transparentBg = mContext.getResources().getDrawable(creditCardImgResId);
                transparentBg.setBounds(0, 0, (int) HelperFunctions.convertPixelsToDp(20.0F, mContext),
                        (int) HelperFunctions.convertPixelsToDp(10.0F, mContext));
                theEditText.setCompoundDrawables(transparentBg, null, null, null);
            }
        }
    }

    /**
     * This returns the stored Type value for a credit card group or for its Type child. It returns
     * null for paths outside credit cards, or when the group has no Type child.
     */
    private String getCreditCardTypeFromElement(Element element) {
        String creditCardType = null;
        if (element != null) {
            if (element.getPathKey().contains("CreditCards.CreditCard")) {
                if (!element.getPathKey().endsWith(".Type")) {
                    for (Element tempElement : element.getChildElements()) {
                        if (tempElement.getPathKey().endsWith(".Type")) {
                            return profileStore.getData(tempElement.getPathKey());
                        }
                    }
                } else {
                    creditCardType = profileStore.getData(element.getPathKey());
                }
            }
        }
        return creditCardType;
    }

    /**
	 * Set the title of the group. We get a count of children below the group
     * and call the appropriate title setter.
	 * 
	 * @param theTitleView
	 *            the title view of the group.
	 * @param element
	 *            the group data element associated with the row.
	 * @param schemaNamespace Schema name name the element object belongs to.
	 * @param groupPos
	 *            the group position.
	 */
	private void setTitle(View theTitleView, Element element, String schemaNamespace, int groupPos) {
		String title = null;

		TextView textView = theTitleView.findViewById(R.id.txtTitle);
        TextView hint = theTitleView.findViewById(R.id.row_hint);
        ImageView image = theTitleView.findViewById(R.id.img_logo);
        RadioButton tickButton = theTitleView.findViewById(R.id.com_quatalor_id_tick_img);
		RelativeLayout editView = theTitleView.findViewById(R.id.com_quatalor_id_edit);
        ImageButton editImgButton = theTitleView.findViewById(R.id.com_quatalor_ic_edit);


		AppCompatEditText editText = null;
        RelativeLayout relativeLayout;
        TextView changeArray = null;
        if (fillviewAdapterState == FillviewAdapterState.FILL) {
            relativeLayout = theTitleView.findViewById(R.id.rlEdittextContainer);
            changeArray = theTitleView.findViewById(R.id.ll_change);
            editText = relativeLayout.findViewById(R.id.final_txtField2);
            relativeLayout.setVisibility(View.VISIBLE);

            // TYPE_NULL keeps the soft keyboard off the title field; taps go to onGroupClicked
            // instead.
            editText.setInputType(InputType.TYPE_NULL);
            // The group position is stored as the tag so onGroupClicked can resolve the group from
            // the field.
            editText.setTag(groupPos);

            editText.setOnClickListener(onGroupClicked);
            setCreditCardImage(editText, element);
            editText.setSelection(0);
        }

		setupRowActions(groupPos, editView, tickButton, editImgButton);

        List<String> selectableElements = new ArrayList<String>();
        // The card image shows only while the group is collapsed. If several Type children exist,
        // the last one found is used.
        if (image != null && element.getPathKey().contains("CreditCards.CreditCard") && !isGroupExpanded(groupPos)) {
            String data = null;
            for (Element childElement : element.getChildElements()) {
                if (childElement.getPathKey().endsWith(".Type")) {
                    data = profileStore.getData(childElement.getPathKey());
                }
            }

            ImageResourceLoader.setImageResourceIdForCreditCardType(image, data);
            image.setVisibility(View.VISIBLE);
        } else if (image != null) {
            image.setVisibility(View.GONE);
        }

        //now find appropriate hints & title
        String translatedString = SchemaTranslation.translatedDisplayNameForSchemaNamespace(schemaNamespace);
        // The translated namespace name is preferred; the element's display name is the fallback.
        String hintValue = translatedString != null ? translatedString :element.getDisplayName();
        String fieldValue = null;



        boolean hasData = profileManager.hasData(profileStore, element);

        // For an address in FILL mode, the title reads "choose your ..." once the address has a
        // value, and otherwise shows the plain name.
        if (fillviewAdapterState == FillviewAdapterState.FILL && element.isAddress()) {
            ExtensionDataObject extensionDataObject = groupElements.get(groupPos);
            Element dbElement = schema.getElement(extensionDataObject.getNamespace());
            mPlumbing.travelThroughElementHierarchy(element, selectableElements,
                    fillviewAdapterState == FillviewAdapterState.FILL);
            fieldValue = mPlumbing.convertStringListToString(selectableElements);

            if (fieldValue != null && fieldValue.length() > 0) {
                title = mContext.getString(R.string.choose_your_array,
                        translatedString != null ? translatedString : dbElement.getDisplayName());
            } else {
                title = translatedString != null ? translatedString :dbElement.getDisplayName();
            }

            setChangeArrayText(changeArray, fieldValue);

        } else {
            if (fillviewAdapterState == FillviewAdapterState.FILL && element.isFieldArray() && !element.isArrayElement()) {
                mPlumbing.travelThroughElementHierarchy(element,
                        selectableElements, fillviewAdapterState == FillviewAdapterState.FILL);
                fieldValue = mPlumbing.convertStringListToString(selectableElements);
                title = element.getDisplayName();
                setChangeArrayText(changeArray, fieldValue);
                if (fieldValue != null && fieldValue.length() > 0) {
                    title = mContext.getString(R.string.choose_your_array,element.getDisplayName());
                }

            } else if (fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION) {

                if (element.isArrayElement()) {

                    //we need to know what field this array belongs to, otherwise it
                    //will be displayed as "Choose your name" for firstname. So we traverse the elements
                    //and find which fields belong to the exact parent array
                    mPlumbing.travelThroughFirstArrayElement(element,
                            selectableElements);
                } else {
                    mPlumbing.travelThroughElementHierarchy(element,
                            selectableElements, fillviewAdapterState == FillviewAdapterState.FILL);
                }
                title = mPlumbing.convertStringListToString(selectableElements);
            } else {
                if (element.isFieldArray() && !element.isArrayElement()) {
                    // An extracted index of -1 means the path has no index, so the plain display
                    // name is used. Otherwise the position is shown 1-based, so position 0 gives
                    // "Name 1".
                    int index = ProfileManager.extractIndex(element.getPathKey());
                    mPlumbing.travelThroughElementHierarchy(element,
                            selectableElements, fillviewAdapterState == FillviewAdapterState.FILL);
                    fieldValue = mPlumbing.convertStringListToString(selectableElements);
                    if (index != -1) {
                        title = element.getDisplayName() + " " + (element.getPosition()  + 1);
                        if (fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION) {
                            title = hasData ? fieldValue : "";
                        }
                    } else {
                        title = element.getDisplayName();
                    }

                } else {
                    if (element.isArrayElement()) {
                        mPlumbing.travelThroughFirstArrayElement(element,
                                selectableElements);
                    } else {
                        mPlumbing.travelThroughElementHierarchy(element,
                                selectableElements, fillviewAdapterState == FillviewAdapterState.FILL);
                    }

                    fieldValue = mPlumbing.convertStringListToString(selectableElements);
                    title = hintValue;
                }
            }

        }

        if (fillviewAdapterState == FillviewAdapterState.FILL && editText != null) {

            // With a title and no missing marker, the hint is the title. Otherwise non-address
            // elements use the display name, and an address with the marker keeps the translated
            // name.
            boolean showMissmatchView = getMissingFieldLabel(element, fieldValue);
            String hintText = translatedString;
            if (title != null && !showMissmatchView) {
                hintText = title;
            } else if (title == null || !element.isAddress()) {
                hintText = element.getDisplayName();
            }

            mPlumbing.setHintProperties(hintText, editText, showMissmatchView, hint);
            editText.setSelection(0);
            // The hint is upper-cased in the device locale; a null hint shows as empty.
            hint.setText(hintText != null ? hintText.toUpperCase(Locale.getDefault()) : "");
            editText.setText(fieldValue);
        }


		if (textView != null) {
			textView.setText(title);
		}

	}

    /**
     * "Change" is shown only when there is a value. Otherwise the text and drawables are cleared,
     * but the view stays visible.
     */
    private void setChangeArrayText(TextView changeArray, String fieldValue) {
        if (changeArray != null) {
            changeArray.setVisibility(View.VISIBLE);

            if (fieldValue != null && fieldValue.length() > 0) {
                changeArray.setText(mContext.getString(R.string.fillr_txt_change));
            } else {
                changeArray.setText("");
                changeArray.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
            }
        }
    }

    /**
     * Rows actions.
     *
     * @param groupPos group pos.
     * @param editView edit view.
     * @param tickImg  tick icon.
     */
    private void setupRowActions(int groupPos, RelativeLayout editView, RadioButton tickImg, ImageButton editImageBtn) {

        boolean isSelectionState = fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION;
        if (editView != null && tickImg != null) {

            editView.setVisibility(isSelectionState ? View.VISIBLE : View.GONE);
            tickImg.setVisibility(isSelectionState ? View.VISIBLE : View.GONE);

            //check the default selection.
            if (mCurrentSelection == groupPos) {
                tickImg.setChecked(true);
            }
            editView.setOnClickListener(onEditIconClicked);
            editView.setTag(groupPos);
            tickImg.setTag(groupPos);
        }

        if (editImageBtn != null) {
            editImageBtn.setTag(groupPos);
            editImageBtn.setOnClickListener(onEditIconClicked);
        }

    }


    /**
	 * 
	 * This sets the edit text subtitles on the child views. Also, sets all the
     * appropriate event listeners for users to interact with it.
	 * 
	 * @param childView
	 *            the child row views/ group sub title view
     * @param element   the element object.
     * @param prevEditTextLayout    the previous view.
     * @param groupIndex    the group index.
     * @param childIndex    the child index.
     * @param addInput  should we add input editor group handler.
	 */
	private void setSubTitle(View childView, Element element, View prevEditTextLayout,
                             int groupIndex, int childIndex, boolean addInput) {

        ElementType wt = schema.getElementType(element);

		EditText editText2 = childView.findViewById(R.id.txtField2);
        TextView hint = childView.findViewById(R.id.row_hint);
        boolean isGroupField = (childIndex == -1);
        // The field and its row each get their own HelperElement, carrying the same group and
        // child positions.
        editText2.setTag(new HelperElement(isGroupField,groupElements, element, groupIndex, childIndex));
        editText2.setOnFocusChangeListener(onFocusReceived);
		editText2.addTextChangedListener(textValidation);
		// For example, a "City" element at child 3 gets "City3".
		editText2.setContentDescription(element.getDisplayName() + childIndex);
        childView.setOnClickListener(nonArrayViewOnClickListener);
        childView.setTag(new HelperElement(isGroupField,groupElements, element, groupIndex, childIndex));
        if (wt.type == ElementType.Type.NUMBER) {
            editText2.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ((wt.type == ElementType.Type.EMAIL) || element.isEmail()) {
            editText2.setInputType(InputType.TYPE_CLASS_TEXT
                    | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            if(GeneralUtilities.isRakutenFlavour() && element.isPasswordPassword()) {
                editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            } else {
                editText2.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            }
        }

        // load the data directly from the profile store.
		String postText = profileStore.getData(element.getPathKey());
        // The id goes up by one for each subtitle row. For example, with count at 5 this field
        // gets id 6, and the lookup below searches the previous row for id 5. That lookup only
        // works if no other row was bound in between.
        editText2.setId(++count);
        //this is called only when the field index  > 0 && adapter is in selection mode. We bind id's of the two elements, so when we press done, the second one will get the
		//eventType IME_ACTION_NEXT and so on.
		if (prevEditTextLayout instanceof RelativeLayout && getFillviewAdapterState() == FillviewAdapterState.ARRAY_SELECTION) {

			// The previous row is the RelativeLayout just before this one in the container. Its
			// first child is searched for the previous field's id so that field can chain to this
			// one with IME_ACTION_NEXT.
			EditText editText = ((RelativeLayout) prevEditTextLayout).getChildAt(0).findViewById(count - 1);
			if (editText != null) {
				editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				editText.setNextFocusDownId(count);
				editText.setNextFocusForwardId(count);
				editText.setNextFocusRightId(count);
			} else {
				Log.e("com.view", "Error view");
			}
		}

		// This flag is the last-child flag from iterateThroughChildElements.
		if (addInput) {
            setInputProperties(editText2);
		}

        // This must come after the input types above. Fields that are not inline-editable get
        // TYPE_NULL and open their dialog on click.
        if (!ElementType.isInlineEditingField(wt)) {
            editText2.setInputType(InputType.TYPE_NULL);
            editText2.setOnClickListener(nonArrayViewOnClickListener);
        }

        // This passes true, so array elements in selection mode are checked against the current
        // selection only.
        boolean showMissmatchView = getMissingFieldLabel(element, postText, true);

        mPlumbing.setInputFieldProperties(element, editText2, postText, showMissmatchView, hint);

        // The initial text is validated once, after the properties are set.
        validateEditText(editText2, editText2.getEditableText());

	}

    /**
     * Edit text IME done event handler.
     * @param editText  the appropriate edit text.
     */
    private void setInputProperties(EditText editText) {
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // On Done, the listener is called first. Focus then moves to the next group's
                // title view, and the keyboard is hidden on the last group or on an untagged
                // field.
                if (actionId == EditorInfo.IME_ACTION_DONE && fillrFormListListener != null) {
                    //we call done and then update sections.
                    fillrFormListListener.onDoneClicked(null);


                    if (v.getTag() instanceof HelperElement) { //this is dealing when we are in array selection mode.
                        HelperElement helperElement = (HelperElement) v.getTag();
                        int nextGroupIndexPos = helperElement.getGroupPos() + 1;
                        if (nextGroupIndexPos < groupElements.size()) {

                            WeakReference<View> theWeakRef = allTitleViews.get(nextGroupIndexPos);
                            if (theWeakRef != null && theWeakRef.get() != null) { //this is the next view.
                                View titleView = theWeakRef.get();
                                //now open the keyboard
                                expandAndOpenKeyboard(nextGroupIndexPos, titleView);
                            }
                        } else {
                            HelperFunctions.hideKeyboard(mContext, v);
                        }
                    } else {
                        HelperFunctions.hideKeyboard(mContext, v);
                    }

                    return true;
                }
                return false;
            }
        });
    }

    private void maskValue(EditText editText, String editTextValue, HelperElement helperElement){
        // -99 means no masking
        if(editTextValue!=null && (helperElement.getElement().getMaskingValue() != -99)) {
            editText.setText(HelperFunctions.maskValuesIfNecessary(editTextValue,helperElement.getElement().getMaskingValue()));
        }
    }

    private void unMaskText(EditText editText, HelperElement helperElement, String unMasked) {
        if (helperElement.getElement().getMaskingValue() != -99) {
            editText.setText(unMasked);
        }
    }

    private View.OnFocusChangeListener onFocusReceived = new View.OnFocusChangeListener() {
		
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// This is updated for any view that changes focus, before the tag is checked.
			currentEditingTextView = (AppCompatEditText) v;
            boolean isInlineditingField = false;
			if (v != null && v.getTag() instanceof HelperElement) {
                EditText editText = ((EditText) v);
                 HelperElement helperElement = ((HelperElement) editText.getTag());
                String keyPath = helperElement.getElement().getPathKey();
                // The text is read before maskValue runs, so only the unmasked value is ever
                // written to the store below; masking first would save the masked text.
                String original = editText.getText().toString();
                helperElement.getElement().setElementValue(original);

                // A null or empty text is treated as "" for masking and storing.
                boolean originalHasData = original != null && original.length() > 0;
                String editTextValue = originalHasData ? original : "";
                String newProfileValue = "";
                //mask data
                maskValue(editText, editTextValue, helperElement);

                if (!hasFocus) {
                    if (keyPath != null) {
                        // This is read before setData further down, so it holds the value stored
                        // before this edit, not the text just typed.
                        newProfileValue = profileStore.getData(keyPath);
                    }

                    if (highlightMissingFields && fillrFormListListener != null) {
                        //we also update the missing fields.
                        TextView hint = null;
                        ViewParent parent = v.getParent();
                        if (parent instanceof ViewGroup) {
                            hint = ((ViewGroup) parent).findViewById(R.id.row_hint);
                        }

                        fillrFormListListener.updateMissingFormFields();
                        boolean showMissingView = getMissingFieldLabel(helperElement.getElement(), editTextValue);
                        mPlumbing.setInputFieldProperties(helperElement.getElement(), editText, editTextValue, showMissingView && !originalHasData, hint);

                    }
                    // Non-recursive types are not written from the field here, because the field
                    // shows a locale-formatted value (see formatCurrentEditingField).
                    if (!helperElement.getElement().isNonRecursiveType()) {
                        profileStore.setData(keyPath, editTextValue);
                        // store() persists the change immediately on focus loss.
                        profileStore.store();
                        ExtensionDataObject extensionDataObject = groupElements.get(helperElement.getGroupPos());
                        if (extensionDataObject.getElement().hasChildElements()) {
                            int groupIndex = helperElement.getGroupPos();
                            // The group title is rebuilt so it reflects the child value just
                            // saved. A credit card number change also refreshes the card image.
                            if (groupIndex < allTitleViews.size()) {
                                WeakReference<View> weakReference = allTitleViews.get(groupIndex);
                                if (weakReference != null && weakReference.get() != null) {
                                    setTitle(weakReference.get(), extensionDataObject.getElement(), extensionDataObject.getNamespace(), helperElement.getGroupPos());
                                    if (helperElement.getElement().isCreditcardNumber()) {
                                        setCreditCardImage(currentEditingTextView, extensionDataObject.getElement());
                                    }
                                }
                            }
                        }

                    }

                    notifyFieldCountChange();
                    // Passes the field text as the first value and the previously stored value as
                    // the second.
                    trackProfileChange(keyPath, original, newProfileValue);


                } else {

                    isInlineditingField = ElementType.isInlineEditingField(schema.getElementType(helperElement.getElement()));
                    // When a field that is not inline-editable gains focus, its dialog opens, but
                    // only if the host is visible and is the current fragment (matched by tag).
                    // This stops another screen from launching a dialog.
                    if (!isInlineditingField && mHostingFragment instanceof FillrBSDKBaseFragment && mHostingFragment.isVisible() && mHostingFragment.getCurrentFragment().getTag().equals(mHostingFragment.getTag())) {
                        onClick(v); //this deals with unclickable parents re launching the dialog. This is common in dependant arrays or arrays which have situation where a parent isn't clickable.
                    }

                    String rawValue = profileStore.getData(helperElement.getElement().getPathKey());
                    // A max length of -1 means no limit. Otherwise, input is filtered and an
                    // over-long stored value is cut down. For example, with a max of 4, "123456"
                    // becomes "1234".
                    if (helperElement.getElement().getMaxLength() != -1) {
                        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(helperElement.getElement().getMaxLength())});
                        if (rawValue != null && rawValue.length() > helperElement.getElement().getMaxLength()) {
                            rawValue = rawValue.substring(0, (helperElement.getElement().getMaxLength()));
                        }
                    }
                    // This restores the raw stored value only when masking is enabled; unmasked
                    // fields keep their text.
                    unMaskText(editText, helperElement, rawValue);

                }

            }
            // The listener hears about every focus change, including fields without a
            // HelperElement tag; those report as not inline-editable.
            if (fillrFormListListener != null) {
                fillrFormListListener.userEditingField(hasFocus, isInlineditingField);
            }

        }
    };

    /**
     * Sends "SAVE NEW DATA" when the first value is non-empty and the second is null or blank, and
     * "EDIT" when the second is non-null and differs from the first. For example, "Ann" and ""
     * send SAVE NEW DATA, while "Ann" and "Anna" send EDIT. Nothing is sent when the label is
     * null.
     */
    private void trackProfileChange(String profileLabel, String old, String changed) {
        boolean valueIsReplaced = old != null && old.length() > 0;
        if (profileLabel != null) {
            if ((changed == null || changed.trim().length() == 0) && valueIsReplaced) {
                profileAnalyticsEvent(profileLabel, "SAVE NEW DATA");
            } else if  (changed != null && !changed.equals(old)) {
                profileAnalyticsEvent(profileLabel, "EDIT");
            }
        }
    }

    private void profileAnalyticsEvent(String label, String action) {

        AnalyticsEvent eventAnalytics = new AnalyticsEvent();
        eventAnalytics.setScreen("Profile Details View");
        eventAnalytics.setCategory("FILLEXT_PROFILE");
        eventAnalytics.setAction(action);
        eventAnalytics.setLabel(label);
		eventAnalytics.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);

		FillrAnalyticsServiceBuilder.build().sendEvent(mHostingFragment.getActivity(), eventAnalytics);
	}

    private void notifyFieldCountChange() {
        if (fillrFormListListener != null) {
            fillrFormListListener.onFocusChanged();
        }
    }

    /**
	 * Inflates the given objects into the layout: single selection views,
	 * group title views and standalone field rows.
	 * 
	 * @param objects
	 *            list of objects to be inflated.
	 * @param currentSelection
     *            the object to mark as the current selection.
	 * @param layout
	 *            layout in which the views need to be inflated.
	 */
	public void inflateGroupAndChildElements(List<ExtensionDataObject> objects,
											 ExtensionDataObject currentSelection, LinearLayout layout) {
		// The view registries are cleared before rebuilding. The adapter keeps a reference to the
		// caller's list rather than a copy.
		allTitleViews.clear();
		allChildViews.clear();
		groupElements = objects;
        if (currentSelection != null) {
            // The selection is matched by path key, and the last match wins. With no match,
            // mCurrentSelection keeps its previous value.
            for (ExtensionDataObject object: groupElements) {
                //we need to find the value of the current selection using elements and set the defaults.
                if (object.getElement().getPathKey().equals(currentSelection.getElement().getPathKey())) {
                    mCurrentSelection = groupElements.indexOf(object);
                }
            }
        }
		layout.removeAllViews();
		for (int ii = 0; ii < groupElements.size(); ii++) {
            ExtensionDataObject extData = groupElements.get(ii);
            if (extData != null) {

                // Each rebuild resets the use of a selected sub-element.
                extData.setUseSelectedSubelement(false);
                Element element = extData.getElement();

                // Single selection elements get their own list view and are registered as title
                // views at their index.
                if (element.isSingleSelection() && mContext != null) { // This is a single selection object. Inflate in a separate view.
                    View view = mLayoutInflater.inflate(
                            R.layout.com_quatalor_field_single_select, null);
                    singleSelectionAdapterTitle(element, view);
                    RecyclerView singleSelectList = view
                            .findViewById(R.id.selectionListView);
                    singleSelectList.setLayoutManager(new LinearLayoutManager(mContext));
                    SingleSelectionElementAdapter singleSelectionElementAdapter = new SingleSelectionElementAdapter(
                            mContext, domain, extData, fillrFormListListener, mPlumbing);
                    singleSelectList.setAdapter(singleSelectionElementAdapter);
                    singleSelectList.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    allTitleViews.put(ii, new WeakReference<View>(view));
                    layout.addView(view);
				} else {

					// Creating a new row - single title view
                    if (element.hasChildElements() && !element.isNonRecursiveType()) {
						LayoutInflater vi = mLayoutInflater;
						int layoutRes = R.layout.fillview_row_title;
						if (fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION) { //this is to change margins for add array screen.
							layoutRes = R.layout.fillview_selection_row_title;
						}
						View view = vi.inflate(layoutRes, null);
						RelativeLayout titleContainer = view.findViewById(R.id.rlEdittextContainer);
                        // storing ii as tag. So, when we do expand the group we can see if the the given index is present in the allTitleViews
						view.setTag(ii);
						titleContainer.setTag(ii);
						layout.addView(view);
						//sets all the appropriate data in the title view. This is strongly dependant on the type of view.
                        setTitle(view, element, extData.getNamespace(), ii);
						allTitleViews.put(ii, new WeakReference<View>(view));

						//set the on group clicked listener.

						view.setOnClickListener(onGroupClicked);
						view.setOnLongClickListener(onLongClickListener);
						titleContainer.setOnLongClickListener(onLongClickListener);
						titleContainer.setOnClickListener(onGroupClicked);

					} else { // This is a child view. This will be used in the case where we dont have any child views for the parents in a hierarchy.
						addChildViewToParentContainer(layout, element, ii, -1,
                                false);

					}
				}
			}

		}
	}

	private View.OnClickListener onGroupClicked = new View.OnClickListener() {
		// collapse and expand onClicked toggle
		@Override
		public void onClick(View v) {

			// In selection mode the clicked group is selected first. Then a collapsed group with
			// data is reported as selected, a collapsed address opens the lookup dialog, and
			// everything else toggles.
			if (fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION &&
                    (v.getTag() instanceof Integer)) {

                int groupIndex = (int) v.getTag();
				mCurrentSelection = groupIndex;

                updateClickedView();

                Element element = groupElements.get(groupIndex).getElement();


                boolean hasData = profileManager.hasData(profileStore, element);

                boolean isExpanded = isGroupExpanded(groupIndex);
                if (fillrFormListListener != null && hasData && !isExpanded) {

                    fillrFormListListener.onArraySelected();
                } else if (element.isAddress() && !isExpanded) {

                    showAddressSelectionDialog(element);
                } else {

                    expandTitleAndAddViews(v);
                }
            } else {
				expandTitleAndAddViews(v);
			}

		}
	};

    private View.OnClickListener onEditIconClicked = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            expandTitleAndAddViews(view);
            if (view.getTag() instanceof Integer){
                // After expanding, the first field of the group takes focus.
                expandFirstEditTextInArray((int)view.getTag());

            }
		}
	};

    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (v.getTag() instanceof Integer) {
                int index = (int) v.getTag();
                if (fillrFormListListener != null && index < allTitleViews.size() && index < groupElements.size()) {
                    fillrFormListListener.onTitleLongPress(groupElements.get(index));
                }
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

	@Override
	public void onClick(View v) {

		// Only rows tagged with a HelperElement open a dialog. The found field is remembered so
		// moveToNextField can write the picked value back into it.
		if (v.getTag() instanceof HelperElement) {

            AppCompatEditText currentField = null;
            if (v instanceof AppCompatEditText) {
                currentField = (AppCompatEditText) v;
            } else if (v instanceof ViewGroup) {
                currentField = findChildEditView(v);
            }
            if (currentField != null) {
                currentEditingTextView = currentField;
                currentElement = (HelperElement) v.getTag();
                launchPicker(currentElement.getElement());
            }
        }
	}

    /**
	 * launches he date-picker/numeric picker for the fragment.
     *
     * @param element   the curent element object.
     */
	private void launchPicker(Element element) {
		try {
            String existingValue;
			existingValue = profileStore.getData(element
					.getPathKey());

            ElementType elementType = schema.getElementType(element);
            if (!ElementType.isInlineEditingField(elementType)) {
                // This lets moveToNextField advance once the dialog returns a value.
                shouldMoveNext = true;
                // A visible dialog blocks a second one from being stacked.
                if(dialogFragment != null && dialogFragment.isVisible()){
                    return;
                }

                dialogFragment = getInputDialog(element, null, elementType, existingValue);
                if (isHostVisible()) {
                    // The result goes to the hosting fragment under refreshCode.
                    dialogFragment.setTargetFragment(mHostingFragment, refreshCode);

                    if(mHostingFragment.getFragmentManager() != null){
                        dialogFragment.show(mHostingFragment.getFragmentManager(), "inputdialog");
                    }
                }
            }

		} catch (IllegalStateException e) {
            ErrorReportHandler.reportException(e);
            Log.e(FillViewAdapter.class.getSimpleName(), "Could not show picker" + e.getMessage());
        }

    }

    private boolean isHostVisible() {
        // This also requires dialogFragment to be non-null.
        return  dialogFragment != null && mHostingFragment != null && mHostingFragment.isVisible() && mHostingFragment.isAdded();
    }

    private InputFragmentDialog getInputDialog(Element element, Element elementList, ElementType wt, String existingValue) {
        InputFragmentDialog fragment = new InputFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable("element", element);
        if (elementList!= null) {
            bundle.putSerializable("elementlist", elementList);
        }
        bundle.putSerializable("elementtype", wt);
        bundle.putString("elementvalue", existingValue);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This returns the group whose element path key equals the child's, or null.
     */
    private ExtensionDataObject getGroupObjectFromElement(Element theChildElement) {
        if (groupElements != null) {
            for (int i = 0; i < groupElements.size(); i++) {
                ExtensionDataObject object = groupElements.get(i);
                if (object != null) {
                    Element element = object.getElement();
                    if (element != null && element.getPathKey().equals(theChildElement.getPathKey())) {
                        return object;

                    }

                }
            }

        }

        return null;
    }


    private AddressSelectionDialog getAddressSelectionDialog(final Context context, final Element childElement) {
        final AddressSelectionDialog addressSelectionDialog = AddressSelectionDialog.newInstance(childElement);

        AddressSelectionDialog.AddressSelectionDialogListener listener = new AddressSelectionDialog.AddressSelectionDialogListener() {
            @Override
            public void onAddressSelectionFinished() {
                ExtensionDataObject object = getGroupObjectFromElement(childElement);
                if (object != null) {
                    mCurrentSelection = groupElements.indexOf(object);
                    if (fillrFormListListener != null) {
                        fillrFormListListener.onAddressSelectionFinished(object);
                    }

                }

            }

            @Override
            public void onAddressSelectionCanceled(boolean notAvailable) {
                ExtensionDataObject object = getGroupObjectFromElement(childElement);
                if (object != null && fillrFormListListener != null) {
                    fillrFormListListener.onAddressSelectionCanceled(object, notAvailable);
                }
            }

            @Override
            public void onAddressListInvalidated() {
                // When the list is invalidated while offline, the lookup is dismissed and a
                // connectivity dialog is shown. The host must implement FillrBaseUIEventListener
                // for this cast.
                if (!ConnectionUtil.isConnected(context)) {
                    addressSelectionDialog.dismiss();
                    createBadConnectivityDuringAddressLookupDialog(context,
                            childElement, (FillrBaseUIEventListener) mHostingFragment).show();
                }


            }
        };

        addressSelectionDialog.setAddressSelectionDialogListener(listener);

        return  addressSelectionDialog;
    }


    /**
     * Shows the address lookup dialog when connected and Google Play services are available,
     * otherwise falls back to manual entry.
     *
     */
    public void showAddressSelectionDialog(Element element) {
        // Lookup requires a connection and Play services. Otherwise a host that handles UI events
        // gets manual entry, and any other host does nothing.
        if (ConnectionUtil.isConnected(mContext) && GeneralUtilities.isGooglePlayServiceEnabled(mContext)) {
            dialogFragment = getAddressSelectionDialog(mContext, element);
            if (isHostVisible()) {
                dialogFragment.setTargetFragment(mHostingFragment, refreshCode);
                dialogFragment.show(mHostingFragment.getFragmentManager(), "inputdialog");
            }
        } else {
            if (mHostingFragment instanceof FillrBaseUIEventListener) {
                ((FillrBaseUIEventListener)mHostingFragment).onManualEntry(element);
            }
        }
    }




    /**
	 * moves to the next field in the array editing screen
     *
     * @param newFormatValue    the new value of the edited field.
     * @param pathKey    the path key of the edited element.
     */
	public void moveToNextField(String newFormatValue, String pathKey) {

		if (currentEditingTextView != null) {

            profileStore.setData(pathKey, newFormatValue);

            // The raw value is stored first. Only the text shown in the field is reformatted, and
            // only for non-recursive types, which are converted to a locale-formatted date.
            newFormatValue = formatCurrentEditingField(newFormatValue);
            currentEditingTextView.setText(newFormatValue);
            Element element = schema.getElement(pathKey);
            if (element != null && element.isCreditcard()) {
                // The image is computed on a clone, so the setPath call leaves the element held by
                // the schema unchanged.
                Element cardElement = (element.clone());
                cardElement.setPath(pathKey);
                setCreditCardImage(currentEditingTextView, cardElement);
            }

		}

		// Group rows advance to the next group's title view, and child rows advance to the next
		// child view in the same group. When neither applies, currentElement is cleared so later
		// calls stop advancing.
		if (shouldMoveNext && currentElement != null) {
            currentElement.getElement().setElementValue(newFormatValue);
            if (currentElement.isGroupField()
                    && (currentElement.getGroupPos() + 1) < getGroupCount()) {

                WeakReference<View> weakTitleView = allTitleViews
                        .get(currentElement.getGroupPos() + 1);
                if (weakTitleView != null && weakTitleView.get() != null) {
                    processNextFieldView(weakTitleView.get());

                }
            } else if (!currentElement.isGroupField()
                    && (currentElement.getChildPos() + 1) <= getChildrenCount(currentElement
                            .getGroupPos())) {

                SparseArray<WeakReference<View>> theChildViews = allChildViews
                        .get(currentElement.getGroupPos());
                int childPos = (currentElement.getChildPos() + 1);

                WeakReference<View> weakView = theChildViews.get(childPos);

                if (weakView != null && weakView.get() != null) {
                    processNextFieldView(weakView.get());
                }

            } else {

                currentElement = null;
            }
        }

    }


    /**
     * gets groups count, which consists of all the root elements in an array.
     *
     * @return the number of groups.
     */
    private int getGroupCount() {
        return groupElements.size();
    }



    /**
     * get children count based on the group position.
     *
     * @param groupPosition Group position of the view.
     * @return Child count.
     */
    private int getChildrenCount(int groupPosition) {
        ExtensionDataObject extData = groupElements.get(groupPosition);
        return extData.getElement().getChildrenCount();
    }

    private void processNextFieldView(View view){
        processNextFieldView(view, true, null);
    }

    /**
     * This walks the direct children in order. The first inline-editable field takes focus,
     * becomes current, and ends the walk. Fields before it only get their missing state refreshed.
     */
    private void processNextFieldView(View view, boolean showKeyboard, String newValue) {
        if (view instanceof LinearLayout) {
            LinearLayout viewGroup = (LinearLayout) view;
            for (int ii = 0 ; ii < viewGroup.getChildCount() ; ii++){
                View subChild = viewGroup.getChildAt(ii);
                AppCompatEditText editText = null;
                if (subChild instanceof AppCompatEditText) {
                    editText = (AppCompatEditText) subChild;
                } else {
                    editText = findChildEditView(subChild);
                }
                if (editText != null) {
                    Object object = editText.getTag();
                    if (object instanceof HelperElement) {
                        boolean showMissingView;

                        TextView hint = viewGroup.findViewById(R.id.row_hint);
                        HelperElement helperElement = (HelperElement) object;
                        Element element = helperElement.getElement();

                        if (ElementType.isInlineEditingField(schema.getElementType(element)) && showKeyboard) {
                            // Show keyboard immediately
                            editText.requestFocus();
                            GeneralUtilities.showKeybard(mContext, editText);
                            currentElement = helperElement;
                            currentEditingTextView = editText;
                            shouldMoveNext = true;
                            return;
                        }

                        showMissingView = getMissingFieldLabel(element, newValue);
                        mPlumbing.setInputFieldProperties(element, editText, newValue, showMissingView, hint);

                    }
                }


            }


        }
    }

    private boolean getMissingFieldLabel(Element element, String editTextValue) {
        return getMissingFieldLabel(element, editTextValue, false);
    }

    /**
     * A field is marked missing only when highlighting is on and a map is set. Arrays check their
     * children, and other fields count as missing when blank; for example, "  " counts as missing.
     */
    private boolean getMissingFieldLabel(Element element, String editTextValue, boolean isElementArray) {
        boolean isMissing = false;
        if(highlightMissingFields && missingFields!=null){
            if (element.isArrayElement() || element.isFieldArray()) {
                isMissing = getMissingFieldForArrayType(element, isElementArray);
            } else if (editTextValue == null || editTextValue.trim().length() == 0) {
                isMissing = true;
            }
        }
        return isMissing;
    }

    private boolean getMissingFieldForArrayType(Element element, boolean isArrayElement) {

        boolean isMissing = false;
        if(element !=null){
            //In this case, do not assign color to the title for array element added by user.
            if (isArrayElement && fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION) {
                isMissing = crossCheckElementWithMissingFields(element, isArrayElement);

            } else {
                for (Element childElement : element.getChildElements()) {
                    isMissing = crossCheckElementWithMissingFields(childElement, isArrayElement);
                    if (isMissing) {
                        break;
                    }
                }
            }

        }
        return isMissing;
    }

    /**
     * In selection mode only children of the current selection are checked, and a non-blank stored
     * value is never missing. Formatted paths are compared in that case and raw paths otherwise.
     * Non-recursive types compare against the missing field's parent path.
     */
    private boolean crossCheckElementWithMissingFields(Element element, boolean isArrayElem) {
        boolean isMissing = false;
        ArrayList<String> usedFieldForHighlight = new ArrayList<String>();
        if(element.shouldShowIncompleteField()){
           boolean isArrayAlt = false;

            if (fillviewAdapterState == FillviewAdapterState.ARRAY_SELECTION && isArrayElem) {
                isArrayAlt = matchCurrentSelected(element);
                if (!isArrayAlt) {
                    return isMissing;
                }
            }
            String currentElementPath = element.getPathKey();
            for(Map.Entry<String, Element> entry : missingFields.entrySet()){
                Element element_missingFields = entry.getValue();
                String missingFieldElementPath;
                String checkElement;
                boolean isNonRecursiveType = element.isNonRecursiveType();
                if (isArrayAlt) {


                    String valueAtCurrentPath = profileStore.getData(element.getPathKey());
                    if (valueAtCurrentPath != null && valueAtCurrentPath.trim().length() > 0) {
                        return false;
                    }
                    missingFieldElementPath = isNonRecursiveType ? element_missingFields.getFormattedParentPathKey() : element_missingFields.getFormattedPathKey();
                    checkElement = element.getFormattedPathKey();

                } else {

                    missingFieldElementPath = isNonRecursiveType ? element_missingFields.getParentPathKey() : element_missingFields.getPathKey();
                    checkElement = currentElementPath;

                }
                if (checkElement.equals(missingFieldElementPath)) {
                    if (!usedFieldForHighlight.contains(element.getPathKey())) {
                        usedFieldForHighlight.add(element.getPathKey());

                    }
                    isMissing = ((element.isEmail() || element.isPassword() || usedFieldForHighlight
                            .size() > 0) ? true : false);

                    break;
                }

            }
        }
        return isMissing;
    }

    private boolean matchCurrentSelected(Element element) {
        boolean arrayAlt = false;
        ExtensionDataObject currentSelection = getCurrentSelection();
        if (currentSelection != null) {

            for (Element elementChild : currentSelection.getElement()
                    .getChildElements()) {
                if (elementChild.getPathKey().equals(
                        element.getPathKey())) {
                    arrayAlt = true;
                    break;
                }
            }
        }
        return arrayAlt;
    }

    /**
     * Finds an AppCompatEditText inside the supplied view, searching nested ViewGroups.
     */
    private AppCompatEditText findChildEditView(final View v) {
        AppCompatEditText editText = null;

        if (v instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) v;

            // find the first EditText child
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof AppCompatEditText) {
                    editText = (AppCompatEditText) child;
                    break;
                } else if (child instanceof ViewGroup) {
                    editText = findChildEditView(child);
                    if (editText != null) {
                        break;
                    }
                }
            }

        }

        return editText;
    }


    private String formatCurrentEditingField(String value) {

        // Only non-recursive types are reformatted, as locale dates; other values pass through
        // unchanged.
        if(currentElement != null && currentElement.getElement() != null && currentElement.getElement().isNonRecursiveType()) {
                return CalendarConverter.getLocaleFormattedDate(value,
                        schema.getElementType(currentElement.getElement()), mContext);

        }

        return value;
    }

    /**
     *
     * Updates the colors/values of the clicked row item and other row items.
     * Firstly we get a reference to the clicked row item, then set its values.  
     * Then we iterate through the SparseArray consisting of all the views and calculate their state.
     */
    private void updateClickedView() {

        // The selected group's tick is checked and every other group's tick is cleared.
        WeakReference<View> weakTitleView = allTitleViews
                .get(mCurrentSelection);
        if (weakTitleView != null && weakTitleView.get() != null) {

            //updates the clicked field
            View clickedField = weakTitleView.get();
            if (clickedField != null) {

                RadioButton img = clickedField.findViewById(R.id.com_quatalor_id_tick_img);
                if (img != null) {
                    img.setChecked(true);
                }
                //update others fields
                for (int ii = 0; ii < allTitleViews.size(); ii++) {
                    WeakReference<View> viewWeakReference = allTitleViews.get(ii);
                    if (viewWeakReference != null && viewWeakReference.get() != null) {
                        View view = viewWeakReference.get();
                        if (view != null) {
                            RadioButton imgOther = view.findViewById(R.id.com_quatalor_id_tick_img);
                            if (imgOther != null && ii != mCurrentSelection) {
                                imgOther.setChecked(false);
                            }
                        }
                    }
                }

            }
        }
    }



    private void expandAndOpenKeyboard(int groupIndex, View view) {
        expandTitleAndAddViews(view);
        expandFirstEditTextInArray(groupIndex);
    }

	public FillviewAdapterState getFillviewAdapterState() {
		return fillviewAdapterState;
	}
	/**
	 * Change the adapter into selection state
     *
     */
	public void setIsInSelectionMode() {
		fillviewAdapterState = FillviewAdapterState.ARRAY_SELECTION;
    }

	/**
	 * Change the adapter into approve state
     *
     */
	public void setIsInApproveScreen() {
		fillviewAdapterState = FillviewAdapterState.FILL;
    }

	/**
	 * This method uses the mCurrentSelection integer to return the
     * ExtensionDataObject. The integer changes when you press a group which is
     * visible on screen.
	 * 
	 * @return ExtensionDataObject representing your current selection
     *         object.
	 */
	public ExtensionDataObject getCurrentSelection() {
		// This returns null when the index is past the end. groupElements must already be set by
		// inflateGroupAndChildElements.
		if (mCurrentSelection < groupElements.size()) {
			return groupElements.get(mCurrentSelection);

		}
		return null;
	}

    public ExtensionDataObject getLastChild() {

        if (groupElements != null && groupElements.size() > 0)
            return groupElements.get(groupElements.size() - 1);
        return null;
    }

	/**
	 * used to expand a group from the adapterview
	 *
     * @param groupPos  the group position.
     */
	public void expandGroup(int groupPos) {
        WeakReference<View> weakTitleView;
		if (groupPos >= 0 && groupPos < allTitleViews.size() && (weakTitleView = allTitleViews.get(groupPos)) != null && weakTitleView.get() != null) {
            View view = weakTitleView.get();
            expandAndOpenKeyboard(groupPos, view);

        }
    }



    /**
	 * Return the current selected index from the adapter view.
	 * 
	 * @return Current selected index.
	 */
	public int getCurrentSelectedIndex() {
		return mCurrentSelection;
    }

	/**
	 * sets the current selected index.
     *
     * @param position the selected index.
     */
	public void setSelectedIndex(int position) {
		mCurrentSelection = position;
        updateClickedView();
	}



    /**
     * Expands the last group and focuses its first field.
	 *
     */
    public void expandLastArrayGroup() {
        if (allTitleViews.size() > 0) {
            // This takes size - 1 as the last key, assuming group keys are contiguous from 0.
            int lastIndex = allTitleViews.size() - 1;
            WeakReference<View> view;
            if ((view = allTitleViews.get(lastIndex)) != null && view.get() != null) {
                expandAndOpenKeyboard(lastIndex, view.get());
            }
        }
	}

	/**
	 * This method expands a given group depending upon the value of pathKey
	 * supplied to this method. pathKey represents the path of a given element.
	 * Elements have a method which can obtain that. The paths have full
     * namespace, up to the group elements.
	 *
	 * @param theElementPath
	 *            path key of the group element to expand.
	 */
	public void expandUsingElementPath(String theElementPath) {
        // We set this to true since we need to allow expantion of the group,
        // without showing the selections for array.
		mShouldExpand = true;
		for (int ii = 0; ii < groupElements.size(); ii++) {
            ExtensionDataObject extData = groupElements.get(ii);
            WeakReference<View> weakTitleView;
            if (theElementPath != null
                    && theElementPath.equals(extData.getElement()
						.getPathKey())
					&& (weakTitleView = allTitleViews.get(ii)) != null && weakTitleView.get() != null) {

                View view = weakTitleView.get();
                mCurrentSelection = ii;
                updateClickedView();
                expandAndOpenKeyboard(ii, view);
                break;
            }

		}
	}

    /**
	 * Expands the first edit text in a given array index at the given group
     * position. This also display the keyboard
     * @param pos
     *            the group position.
	 */
	private void expandFirstEditTextInArray(int pos){
		//first we extract the child views.
		SparseArray<WeakReference<View>> theSubChildViews = allChildViews.get(pos);
        WeakReference<View> subView;
		// keyAt(0) is used rather than get(0) because child keys start at 1 and can have gaps.
		if(theSubChildViews != null && theSubChildViews.size() > 0 && (subView = theSubChildViews.get(theSubChildViews.keyAt(0))) != null  && subView.get() != null){

            ViewGroup layout = (ViewGroup) subView.get();

            // A child row holds its field inside its first child, so the focus search starts
            // there.
            ViewGroup layoutTwo = (ViewGroup) layout.getChildAt(0);
            AdapterPlumbing.findFirstEditTextRequestFocus(mContext, layoutTwo);
        }
	}

    /**
	 * Stores the data of the currently edited edit text in the profile store.
     */
	public void storeCurrentElementData() {

        // This writes to the profile store without calling store(), unlike the focus-loss path.
        // Non-recursive types are skipped.
        if (currentEditingTextView != null && currentEditingTextView.getTag() instanceof HelperElement) {
            HelperElement helperElement = (HelperElement) currentEditingTextView.getTag();
            if (!helperElement.getElement().isNonRecursiveType()) {
                String text = currentEditingTextView.getText().toString();
                String elementPath = helperElement.getElement().getPathKey();

                helperElement.getElement().setElementValue(text);
                profileStore.setData(elementPath, text);

            }
        }

	}

    @Override
    public void updateCreditCardView(int groupIndex, int childIndex, String cardNumber) {
        SparseArray<WeakReference<View>> theChildViewArray = allChildViews.get(groupIndex);
        if (theChildViewArray != null) {
            for (int ii = 0 ; ii < theChildViewArray.size();ii++){
                WeakReference<View> theWeakRef = theChildViewArray.valueAt(ii);
                if (theWeakRef != null && theWeakRef.get() != null) {
                    View theExpandedView = theWeakRef.get();
                    if (theExpandedView instanceof LinearLayout) {
                        LinearLayout viewGroup = (LinearLayout) theExpandedView;
                        // Only rows whose single child is a RelativeLayout are candidates. The
                        // loop stops at the first row holding a credit card number field.
                        if(viewGroup.getChildCount() == 1 &&  viewGroup.getChildAt(0) instanceof RelativeLayout) {
                            if (setCreditcardTypeInEditText(cardNumber, viewGroup)){
                                break;
                            }
                        }
                    }

                }
            }


        }
    }

    private boolean setCreditcardTypeInEditText(final String theCardNumber,
                                                LinearLayout layout) {
        //this is hacky but we don't  store data which can tell us which
        //child view holds the credit card number weak ref.
        // Therefore we have to parse through all the edit text's


        final EditText txtValue = findChildEditView(layout);

        if(txtValue == null){
            return false;
        }

        Object tag = txtValue.getTag();
        if(tag instanceof  HelperElement){
            HelperElement helperElement = (HelperElement) tag;
            final Element element = helperElement.getElement();
            if(element.isCreditcardNumber()){

                // This is posted to the main looper, so the image change runs on the UI thread
                // whatever thread calls it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mPlumbing.setCreditcardTypeImage(element, txtValue, theCardNumber);
                    }
                });

                return true;
            }
        }

        return false;
    }

    public void setFillrFormListListener(FillrFormListListener fillrFormListListener) {
        this.fillrFormListListener = fillrFormListListener;
    }

    public void setHighlightMissingFields(HashMap<String,Element> missingFields) {
        //don't set highlight missing fields for Rakuten
        highlightMissingFields = !GeneralUtilities.isRakutenFlavour();
        this.missingFields = missingFields;
    }

    public boolean isHighlightMissingFields() {
        return highlightMissingFields;
    }

    /**
     * This dismisses whichever dialog was last shown, whether a picker or an address lookup.
     */
    public void dismissDialog() {
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }
    }
}
