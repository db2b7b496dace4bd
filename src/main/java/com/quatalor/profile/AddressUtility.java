/*
 * Writes address components into the child fields of a profile address element and persists them
 * through ProfileStore. assignAddressDetails takes typed components (such as "route" or
 * "locality"), clears the selected address, maps each type to a field suffix through a fixed
 * table, then stores, refreshes the listener and shows a toast if nothing was saved.
 * saveAddressDetails takes param/value components and looks through the address entries
 * ProfileManager returns for one whose street number and street name already match. It fills only
 * the empty fields of a matching entry, otherwise overwrites the selected address, and then
 * records the chosen index in preferences. Street names are split into a name and a street type
 * using the list items of the StreetType element's schema type.
 */
package com.quatalor.profile;

import android.content.Context;
import android.widget.Toast;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.FillrBaseUIEventListener;
import com.quatalor.core.R;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.model.FillrAddressComponent;
import com.quatalor.core.model.FillrAddressComponentList;
import com.quatalor.core.model.FillrAddressParseComponent;
import com.quatalor.core.model.FillrAddressParseComponentList;
import com.quatalor.core.utilities.AppPreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;
import net.nordedex.schema.Schema_;

public class AddressUtility {

    /**
     * Every read and write in this class goes through this store; changes are written out only
     * when store() is called.
     */
    private ProfileStore profileStore;
    private ProfileManager profileManager;

    private Context mContext;
    /**
     * Set only by setAddressElement and passed on by onManualEntry, so it stays null until a
     * caller sets it.
     */
    private Element mSelectedAddress;
    private AppPreferenceStore mPreferences;

    /**
     * Resolved once in the constructor; storeAddressMapping uses it to look up the form element
     * for the selected address by its formatted path key.
     */
    private Schema mSchema = null;
    /**
     * Optional; every use is null-checked, so refreshView and onManualEntry do nothing until a
     * listener is set.
     */
    private FillrBaseUIEventListener mHostingFrag;

    public AddressUtility(Context context, ProfileStore profileStore)
    {
        this.profileStore = profileStore;
        mContext = context;
        profileManager = new ProfileManager(profileStore);
        mPreferences = new AppPreferenceStore(mContext);
        mSchema = Schema_.getInstance_(mContext);
    }

    /***
     * Returns the correct form key according to the key required
     */

    private String getCorrectFormKey(String key, String suffix)
    {
        // A parsed "StreetName" component is remapped to the "StreetType" key when the target
        // field is StreetType, so one component can fill both fields; any other key is returned
        // unchanged.
        if(key.equals("StreetName") && suffix.equals("StreetName"))
        {
            return "StreetName";

        }else if(key.equals("StreetName") && suffix.equals("StreetType"))
        {
            return "StreetType";
        }

        return key;
    }

    /***
     * Returns the correct form data according to the key required
     */

    private String getCorrectFormData(String key,String data, Element e, String suffix)
    {
        // Example: data "Main Street" with "Street" in the StreetType list gives typeSt "Street"
        // and streetName "Main", so suffix StreetName returns "Main" and StreetType returns
        // "Street". Without a StreetType element, or for any other suffix, data is returned as is.
        if(key.equals("StreetName"))
        {
            Element streetType = Element.findLeafElementWithSuffix(e, "StreetType");

            if(streetType != null)
            {
                String typeSt = getTypeFromStreetName(data, streetType);
                String streetName = getStreetName(data, typeSt);

                if(suffix.equals("StreetName"))
                {
                    return streetName;
                }
                else if(suffix.equals("StreetType"))
                {
                    return typeSt;
                }
            }
        }

        return data;
    }

    /***
     *
     * Saves the address parse component list into the specified profile element.
     */

    private void saveAddressComponentsIntoProfileElement(List<FillrAddressParseComponent> components, Element selectedAddress, boolean newData)
    {
        // Each child field takes the first component whose corrected key names it, and the break
        // stops the search at that point.
        for(Element e : selectedAddress.getChildElements())
        {
            String data = profileStore.getData(e.getPathKey());

            // When newData is false, fields that already hold a value are kept and only empty ones
            // are filled.
            if(newData || data == null || data.length() <= 0) //If the data is empty, put the new value in.
            {
                for(FillrAddressParseComponent component : components) //Look for suitable components and set its value in the element
                {
                    String key = component.getParam();
                    String value = component.getValue();

                    String correctValue = getCorrectFormData(key, value, selectedAddress, e.getElementName());
                    String correctKey = getCorrectFormKey(key, e.getElementName());

                    // Null or empty corrected values never overwrite a field, so a blank component
                    // cannot clear stored data.
                    if(e.getElementName().equals(correctKey) && correctValue != null && correctValue.length() > 0)
                    {
                        profileStore.setData(e.getPathKey(), correctValue);
                        break;
                    }
                }
            }
        }

        // Persists once, after every field has been processed.
        profileStore.store();
    }

    // Clears the selected address and stores the mapped address components into it; returns whether anything was saved
    private boolean storeAddressMapping(Iterator<FillrAddressComponent> components,Element selectedAddress) {

        // used to track if we were able to save some data
        boolean dataSaved = false;

        // there is no selected address
        if (selectedAddress == null) {
            return dataSaved;
        }

        // empty the selected address elements in profile store
        List<Element> childElements = selectedAddress.getChildElements();
        // Both the in-memory element and the stored value are blanked, so any field that no
        // component maps to ends up empty instead of keeping old data.
        for (Element e : childElements) {
            e.setElementValue("");
            profileStore.setData(e.getPathKey(), "");
        }

        // get the selected form element for modification
        Element parentElement = mSchema.getElement(selectedAddress.getFormattedPathKey());

        // add the updated path key
        parentElement.setPath(selectedAddress.getPathKey());

        // build the address address handling types
        HashMap<String, String> addressMapping = buildAddressTypeMappings();

        // For each component its types are tried in order; the first type that has a mapping and a
        // matching leaf field wins. For example, types ["locality","political"] fill Suburb.
        while (components.hasNext()) {
            FillrAddressComponent component = components.next();
            String componentValue = component.getLongName();
            List<String> componentTypes = component.getTypes();

            for (String type : componentTypes) {

                // skip if no mapping is found
                if (!addressMapping.containsKey(type)) {
                    continue;
                }

                // we have a mapping
                String appType = addressMapping.get(type);
                Element handlingElement = Element.findLeafElementWithSuffix(parentElement, appType);
                if (handlingElement != null) {

                    // set the street type and street component value for a combined route
                    if (type.equals("route")) {
                        // For a route such as "Main Street", the matched type "Street" is stored
                        // in StreetType. The one-argument getStreetName then drops the last word,
                        // giving "Main".
                        Element streetType = Element.findLeafElementWithSuffix(parentElement, "StreetType");
                        if (streetType != null) {
                            String streetTypeFound = getTypeFromStreetName(componentValue, streetType);
                            profileStore.setData(parentElement.getAppendablePathKey() + "StreetType", streetTypeFound);
                            componentValue = getStreetName(componentValue);
                        }
                    }

                    // save the component to profile
                    profileStore.setData(parentElement.getAppendablePathKey() + handlingElement.getElementName(), componentValue);
                    // One analytics event is sent per saved field, labelled with the full path of
                    // that field.
                    profileAnalyticsEvent(parentElement.getAppendablePathKey() + handlingElement.getElementName(), "SAVE NEW DATA");

                    // we saved some valid data
                    dataSaved = true;
                    break;
                }

            }
        }
        return dataSaved;
    }

    /**
     * Builds an event with a fixed screen and category, the given action and path as label, and
     * the SDK version, then sends it through the analytics service.
     */
    private void profileAnalyticsEvent(String path, String action){

        final AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("Profile Details View");
        event.setCategory("FILLEXT_PROFILE");
        event.setAction(action);
        event.setLabel(path);
        event.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
        FillrAnalyticsServiceBuilder.build().sendEvent(mContext,event);
    }

    // Clears the selected address and stores the parsed address components into it; returns whether anything was saved
    private boolean storeAddressParseMapping(Iterator<FillrAddressParseComponent> components, Element selectedAddress)
    {
        boolean returnValue = false;

        if(selectedAddress == null){
            return false;
        }

        //Empty the selected address elements in profile store
        List<Element> childElements = selectedAddress.getChildElements();
        for (Element e : childElements) {
            e.setElementValue("");
            profileStore.setData(e.getPathKey(), "");
        }

        Map<String,String> componentsMap = new HashMap<>();

        // When a param is repeated, the later value replaces the earlier one in the map.
        while (components.hasNext()) //Collect the new address parse components in a map
        {
            FillrAddressParseComponent component = components.next();
            componentsMap.put(component.getParam(), component.getValue());
        }

        // Map order is not defined, but this causes no conflict: StreetType is only derived here
        // when no explicit StreetType entry exists, so the two writes never overlap.
        for (Map.Entry<String, String> mEntry : componentsMap.entrySet()) { //Iterate through the map to find the elements to store
            String value = mEntry.getValue();
            String key = mEntry.getKey();

            Element handlingElement = Element.findLeafElementWithSuffix(selectedAddress, key);
            if(handlingElement != null) {

                if(key.equals("StreetName"))
                {
                    Element streetTypeElement = Element.findLeafElementWithSuffix(selectedAddress, "StreetType");

                    if(streetTypeElement != null && !componentsMap.containsKey("StreetType")) //Split the street type off the street name when it wasn't given separately
                    {
                        String typeSt = getTypeFromStreetName(value, streetTypeElement);
                        profileStore.setData(streetTypeElement.getPathKey(), typeSt);
                        value = getStreetName(value, typeSt);
                    }
                }

                // This stores the value, already stripped of its type when one was split off. Any
                // key that matches a field makes the method return true.
                profileStore.setData(handlingElement.getPathKey(), value);
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * A new map is built on each call. locality and postal_town both map to Suburb, so whichever
     * of them comes later overwrites the earlier one.
     */
    private static final HashMap<String, String> buildAddressTypeMappings() {

        HashMap<String, String> addressMapping = new HashMap<String, String>();
        addressMapping.put("subpremise", "UnitNumber");
        addressMapping.put("street_number", "StreetNumber");
        addressMapping.put("route", "StreetName");
        addressMapping.put("locality", "Suburb");
        addressMapping.put("postal_town", "Suburb");
        addressMapping.put("administrative_area_level_1", "AdministrativeArea");
        addressMapping.put("country", "Country");
        addressMapping.put("postal_code", "PostalCode");
        return addressMapping;
    }

    /**
     * Drops the last space-separated word whenever there are at least two words, whatever that
     * word is. "Main Street" gives "Main", while "Broadway" and null are returned unchanged.
     */
    private String getStreetName(String streetName)
    {
        if(streetName != null)
        {
            String [] arr = streetName.split(" ");
            if(arr != null && arr.length > 1)
            {
                StringBuilder builder = new StringBuilder();
                for(int i = 0; i < arr.length - 1; i++)
                {
                    if(i == 0)
                        builder.append(arr[i]);
                    else
                        builder.append(" ").append(arr[i]);
                }
                return builder.toString();
            }
        }

        return streetName;
    }

    private String getStreetName(String streetName, String streetType)
    {
        // Example: ("King Street", "Street") gives "King", but ("Streetly", "Street") is returned
        // whole because " Street" is not a suffix.
        if(streetName == null || streetType == null || "".equals(streetType))
        {
            return streetName;
        }

        // Only a trailing " " + type is removed. With an empty or null type the name is returned
        // unchanged.
        return streetName.endsWith(" " + streetType) ? streetName.substring(0, streetName.length() - streetType.length() - 1) : streetName;
    }

    /**
     * Returns the first list item, in schema order, that the name ends with, or "" when nothing
     * matches or the name is null. The match is a plain endsWith with no word boundary, so the
     * order of the list decides which item wins.
     */
    private String getTypeFromStreetName(String streetName, Element streetType)
    {
        String[] listItems = Schema_.getInstance_(mContext).getElementType(streetType).getListItems();

        for(String type : listItems)
        {
            if(streetName != null && streetName.endsWith(type))
            {
                return type;
            }
        }
        return "";
    }

    public void assignAddressDetails(FillrAddressComponentList model)
    {
        // This is set only when storeAddressMapping reports that nothing was saved, which includes
        // the case of a null selected address.
        boolean errorFound = false;

        Element selectedAddress = model.getSelectedAddress();
        Iterator<FillrAddressComponent> components = model.getComponentList().iterator();
        if (!storeAddressMapping(components,selectedAddress)) {
            errorFound = true;
        }

        // The store is written even on failure, so the blanked fields of the selected address are
        // persisted too.
        profileStore.store();

        if(mHostingFrag != null) {
            mHostingFrag.refreshView();
        }

        // The toast needs a context and appears only after the view has been refreshed.
        if (errorFound && mContext != null) {
            Toast.makeText(mContext, mContext.getString(R.string.address_error), Toast.LENGTH_SHORT).show();
        }
    }

    /***
     * Saves the address details into the profile store
     */

    public void saveAddressDetails(FillrAddressParseComponentList model, String formGroup) {

        Element addressElement = model.getSelectedAddress();
        // Returns silently with no selected address: nothing is written and no index is recorded.
        if(addressElement == null)
            return;

        List<FillrAddressParseComponent> components = model.getComponentList();

        ProfileManager manager = new ProfileManager(profileStore);
        ArrayList<Element> arrays = manager.readAllArrayElemetsForNameSpace(addressElement);

        //Find the address element which has matching values, otherwise put all component values into the selected address

        Element addressToSave = null;
        // The first entry wins when each of its StreetNumber and StreetName fields equals the
        // corrected value of every component aimed at it. If no component names either field, the
        // first entry matches.
        for(int i = 0; i < arrays.size(); i++)
        {
            Element e = arrays.get(i);

            boolean elementFound = true;

            for(Element childr : e.getChildElements())
            {
               if(!(childr.getFormattedPathKey().equals("AddressDetails.Address.StreetNumber") || childr.getFormattedPathKey().equals("AddressDetails.Address.StreetName")))
               {
                   continue;
               }

                // Example: components StreetNumber "12" and StreetName "Main Street" match an
                // entry storing "12" and "Main", because the name is compared after the type is
                // split off.
                String data = profileStore.getData(childr.getPathKey());

                for(FillrAddressParseComponent component : components)
                {
                    String key = component.getParam();
                    String value = component.getValue();

                    String correctKey = getCorrectFormKey(key, childr.getElementName());
                    String correctValue = getCorrectFormData(key, value, addressElement, childr.getElementName());

                    if(childr.getElementName().equals(correctKey))
                    {
                        // An empty or missing stored value never matches, so entries with blank
                        // street fields are skipped.
                        boolean condition = data != null && data.length() > 0 && data.equals(correctValue);
                        if(!condition)
                        {
                            elementFound = false;
                            break;
                        }
                    }
                }
            }

            if(elementFound == true)
            {
                addressToSave = e;
                break;
            }
        }

        int index;

        // A matching entry keeps its existing values and only its gaps are filled. Otherwise the
        // selected address is overwritten field by field; it is not cleared first, so fields no
        // component fills keep their old values.
        if(addressToSave != null)
        {
            index = addressToSave.getPosition();
            saveAddressComponentsIntoProfileElement(components, addressToSave, false); //Save into addresstoSave
        }
        else
        {
            index = addressElement.getPosition();
            saveAddressComponentsIntoProfileElement(components, addressElement, true); //Save into the selected address element
        }

        // The index is recorded only when the model has a domain. Any exception is reported and
        // swallowed, so the saved address stays as written.
        try {
            if (model.getDomain() != null) {
                mPreferences.setSelectedArrayIndex(model.getDomain(), formGroup, index, true);
            }
        }
        catch (Exception e){
            ErrorReportHandler.reportException(e);
        }

    }


    public void setAddressElement(Element e)
    {
        mSelectedAddress = e;

    }

    public void setFillrBaseUIEventListener(FillrBaseUIEventListener hostingFrag)
    {
        this.mHostingFrag = hostingFrag;
    }

    /**
     * Forwards whatever element setAddressElement last stored, which may be null.
     */
    public void onManualEntry()
    {
        if(mHostingFrag != null)
            mHostingFrag.onManualEntry(mSelectedAddress);
    }

    public interface AddressMappingUtilityListener
    {
        /**
         * Called when a query needs to be converted to an address.
         */
        void convertQueryToAddress(String query, Element addressElement, String formKey, String domain);
    }
}
