/*
 * Adapter that shows each selectable sub-element of one element as a radio-button row, with the
 * display name and a value taken either from its own value or from joining strings gathered from
 * its hierarchy. The radio, the row container and the value field carry the bind position as a
 * tag, and the shared listeners read that tag back to find the row. Choosing a row sets the
 * element's selected index, copies its value into the combined element and notifies the form
 * listener. Checking a radio whose choice has stored profile data also saves the choice per domain
 * in preferences. Each change posts notifyDataSetChanged through a main-thread handler.
 */
package com.quatalor.browsersdk.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.recyclerview.widget.RecyclerView;

import com.quatalor.browsersdk.model.ExtensionDataObject;
import com.quatalor.core.R;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.embedded.FillrFormListListener;

import java.util.ArrayList;
import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

public class SingleSelectionElementAdapter extends RecyclerView.Adapter<SingleSelectionElementAdapter.SingleItemViewHolder> {

    private static final String TAG = "SingleSelection";

    private Context context;
    private LayoutInflater layoutInflater;
    private Handler handler;
    private ExtensionDataObject combinedElement;
    private Element adapterElements;
    private FillrFormListListener formListListener;
    private AdapterPlumbing plumbing;
    private AppPreferenceStore mPreferences;
    private String domain;

    private ProfileStore profileStore;
    private ProfileManager profileManager;


    public SingleSelectionElementAdapter(Context context, String domain, ExtensionDataObject element, FillrFormListListener formListListener, AdapterPlumbing plumbing){
        this.context = context;
        adapterElements = element.getElement();
        this.formListListener = formListListener;
        this.plumbing = plumbing;
        combinedElement = element;
        // Bound to the context's main looper so that refreshViews can post notifyDataSetChanged
        // from inside click and checked-change callbacks instead of calling it directly.
        handler = new Handler(context.getMainLooper());
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.mPreferences = new AppPreferenceStore(this.context);

        this.domain = domain;

        // Used only by the checked-change listener, to ask whether the chosen element already has
        // array data in the profile store.
        profileStore = ProfileStore_.getInstance_(context);
        profileManager = new ProfileManager(profileStore);
    }

    /**
     * Saves the chosen row for this domain: it clears the stored index under each selectable
     * element's formatted path key, then writes the chosen one. Nothing is saved when the position
     * is negative or there is no domain.
     */
    private void rememberSelection(int position) {
        if (position >= 0 && domain != null) {
            Element selectedElement = adapterElements.getSelectableElement(position);
            if (adapterElements != null && adapterElements.isSingleSelection()) {

                //remove old
                List<Element> elements = adapterElements.getSelectableElements();
                for (int i = 0; i < elements.size(); i++) {
                    Element e = elements.get(i);
                    mPreferences.removeSelectedIndex(domain, e.getFormattedPathKey());
                }

                //set new
                String path = selectedElement.getFormattedPathKey();
                // The stored index is the element's own getPosition(), not the adapter position
                // passed in.
                mPreferences.setSelectedArrayIndex(domain, path, selectedElement.getPosition());
            }
        }
    }


    @NonNull
    @Override
    public SingleItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate( R.layout.com_quatalor_field_single_select_item, null );
        return new SingleItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SingleItemViewHolder holder, int position) {
        View view = holder.getView();

        Element element = adapterElements.getSelectableElement(position);
        String dataValue;
        ArrayList<String> elementList = new ArrayList<>();
        // A field array that is not itself an array element has no single value, so strings are
        // collected from its hierarchy into elementList and joined by plumbing.
        if (element.isFieldArray() && !element.isArrayElement()) {
            plumbing.travelThroughElementHierarchy(element, elementList, false);
            dataValue = plumbing.convertStringListToString( elementList );
        } else {
            dataValue = element.getElementValue();
        }

        RadioButton radio = view.findViewById(R.id.selectionRadio);
        // The position lives in the tag rather than being captured by the listener, which reads it
        // back when it fires.
        radio.setTag(position);
        // Only the row whose position equals the element's selected index is checked.
        boolean isChecked = position == adapterElements.getSelectedIndex();
        // The previous bind's listener is removed first, so setting the state does not fire it.
        radio.setOnCheckedChangeListener(null);
        radio.setChecked(isChecked);
        radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Unchecking events are ignored; only the radio being checked acts.
                if (compoundButton.getTag() instanceof Integer && checked) {
                    int position = (Integer) compoundButton.getTag();
                    adapterElements.setSelectedIndex(position);

                    Element collectionElement = adapterElements.getSelectableElement( position );
                    // A choice with no stored array data is handled like a row tap: its value is
                    // copied and onArrayClicked fires. The method returns early, so
                    // rememberSelection is not called for it.
                    if (collectionElement != null && !profileManager.arrayHasData( profileStore, collectionElement ) && formListListener != null){
                        updateSelection( position );
                        refreshViews();

                        if (formListListener != null) {
                            formListListener.onArrayClicked(combinedElement);
                        }
                        return;
                    }

                    // The choice has data, so this branch only notifies, redraws so the previously
                    // checked radio clears, and saves the selection.
                    if (formListListener != null){
                        formListListener.onFocusChanged();
                    }
                    refreshViews();
                    rememberSelection(position);
                }
            }
        });

        RelativeLayout container = view.findViewById(R.id.rlEdittextContainer);

        // The same position tag goes on the row, the container and the value field, so the shared
        // listeners can resolve the row from whichever view was touched.
        view.setTag(position);
        container.setTag(position);

        TextView hintTextView = view.findViewById(R.id.row_hint);
        hintTextView.setText(element.getDisplayName());

        View llChange = view.findViewById(R.id.ll_change);

        AppCompatEditText value = view.findViewById(R.id.final_txtField2);
        value.setText(dataValue);
        // The change view shows only for a non-empty value. A null or "" value hides it.
        if (dataValue != null && dataValue.length() > 0) {
            llChange.setVisibility(View.VISIBLE);
        } else {
            llChange.setVisibility(View.GONE);
        }
        value.setHint(context.getString(R.string.single_selection_add_array, element.getDisplayName()));
        value.setHintTextColor(context.getResources().getColor(R.color.com_quatalor_listview_profile_hint));
        value.setTag(position);

        container.setOnClickListener(onGroupClicked);
        value.setOnClickListener(onGroupClicked);
        container.setOnLongClickListener(onLongClickListener);
    }

    /**
     * Fires onTitleLongPress only when the tagged position is within the current list size.
     * Returning false leaves the long press unconsumed.
     */
    private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (view.getTag() instanceof Integer) {
                if (formListListener != null && (Integer)view.getTag() < adapterElements.getSelectableElements().size()) {
                    formListListener.onTitleLongPress( combinedElement );
                }
            }

            return false;
        }
    };

    /**
     * Tapping the container or value field selects the row and opens the array through
     * onArrayClicked. Unlike checking a radio that has data, this path does not save the selection
     * to preferences.
     */
    private View.OnClickListener onGroupClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if( view.getTag() instanceof Integer ){
                int position = (Integer)view.getTag();

                updateSelection( position );
                refreshViews();

                if (formListListener != null) {
                    formListListener.onArrayClicked(combinedElement);
                }
            }
        }
    };

    /**
     * Rebinding is posted to the main handler, so it runs after the current callback returns
     * rather than while RecyclerView may still be handling the event.
     */
    private void refreshViews() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    /**
     * The index is set before getElementValue() is read, then copied into the combined element,
     * which is flagged to use its selected sub-element before the listener is told focus changed.
     */
    private void updateSelection( int position ){
        adapterElements.setSelectedIndex(position);
        combinedElement.setUseSelectedSubelement(true);
        combinedElement.setValue(adapterElements.getElementValue());
        if (formListListener != null) {
            formListListener.onFocusChanged();
        }
    }

    @Override
    public int getItemCount() {
        // One row per selectable element.
        return adapterElements.getSelectableElements().size();
    }

    /**
     * The holder keeps no view references; onBindViewHolder looks each child up with findViewById
     * on every bind.
     */
    public static class SingleItemViewHolder extends RecyclerView.ViewHolder {

        public SingleItemViewHolder(View itemView) {
            super(itemView);
        }

        View getView() {
            return super.itemView;
        }
    }
}
