/*
 * Stores a user's personal details, contact details, addresses, cards and discount codes in a
 * local profile store, and reads them back. Each value lives under a dotted schema path.
 * Single-value imports either set the value or delete it, then save. List imports first clear the
 * matching schema array, then add one numbered entry per item and save after each entry. Most
 * imports that write data also send one analytics event per data type, and app preferences
 * remember which types were already sent. Array exports walk the schema's entries for an array and
 * wrap each entry in a user data type object read from the same store.
 */
package com.quatalor.userdataaccessor;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.VisibleForTesting;

import com.quatalor.analytics.AnalyticsEvent;
import com.quatalor.analytics.FillrAnalyticsService;
import com.quatalor.core.BuildConfig;
import com.quatalor.core.analytics.FillrAnalyticsServiceBuilder;
import com.quatalor.core.utilities.AppPreferenceStore;
import com.quatalor.service.AddressImportService;
import com.quatalor.userdataaccessor.userdatatypes.UserAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserCellPhoneNumber;
import com.quatalor.userdataaccessor.userdatatypes.UserCouponCode;
import com.quatalor.userdataaccessor.userdatatypes.UserCreditCard;
import com.quatalor.userdataaccessor.userdatatypes.UserEmailAddress;
import com.quatalor.userdataaccessor.userdatatypes.UserGiftCard;
import com.quatalor.userdataaccessor.userdatatypes.UserTelephoneNumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.helper.CalendarConverter;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;
import net.nordedex.schema.Schema;

import org.json.JSONObject;

/**
 * Every collaborator is built or injected in a constructor. The store, schema and profile manager
 * must refer to the same profile, because paths read from the schema are written through the
 * store.
 */
public final class UserDataAccessorImp implements UserDataAccessor {
    // The format of the date will always be "MM-yyyy" or "dd-MM-yyyy"
    private static final SimpleDateFormat MONTH_YEAR_FORMAT = new SimpleDateFormat("MM-yyyy", Locale.ENGLISH);
    /**
     * Turns an imported Date into the day-month-year string that storeDOB expects; for example, 5
     * March 1990 becomes "05-03-1990", two-digit day and month then a four-digit year.
     */
    private static final SimpleDateFormat DAY_MONTH_YEAR_FORMAT = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);
    /**
     * Shared message for the constructors' null checks and for every list import given a null
     * list.
     */
    private static final String ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE = "This method does not accept null as a "
            + "parameter";

    /**
     * Used to build preference stores, to send analytics events, to start the address import
     * service and to create the profile formatter.
     */
    private Context context;

    /**
     * Holds profile values keyed by dotted paths such as "PersonalDetails.FirstName"; every import
     * and export goes through it, and store() saves its current contents.
     */
    private ProfileStore profileStore;
    /**
     * Element tree taken from the profile store once in the constructor; list imports use it to
     * find array containers, and exports use it to list entries.
     */
    private Schema schema;
    /**
     * Wraps the same profile store to clear arrays, add numbered entries and read an array's
     * existing entries.
     */
    private ProfileManager profileManager;
    /**
     * Converts user data objects and date strings into maps from schema path to value, ready for
     * profileStore.setData.
     */
    private UserDataSchemaMappings schemaMappings;
    /**
     * Builds the JSON returned by getRawProfileData from the schema and this accessor.
     */
    private UserDataFormatter userExportProfileBuilder;

    private FillrAnalyticsService fillrAnalyticsService;
    /**
     * Replaced with a fresh instance on every analytics check or record, so it only keeps the last
     * one created.
     */
    private AppPreferenceStore appPreferenceStore;

    /**
     * Production constructor. It gets the store through getInstance_ and reads the schema from it.
     * It loads the stored pin before the profile manager wraps the store, and it loads saved
     * profile data only as the last step.
     */
    public UserDataAccessorImp(Context context) {
        if (context == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        this.context = context;

        this.profileStore = ProfileStore_.getInstance_(context);
        this.schema = profileStore.getSchema();
        this.profileStore.loadStoredPin();
        this.profileManager = new ProfileManager(profileStore);
        this.schemaMappings = new UserDataSchemaMappings();
        this.userExportProfileBuilder = new UserDataFormatter(context);
        this.fillrAnalyticsService = FillrAnalyticsServiceBuilder.build();

        // Load the profile from storage
        this.profileStore.load();
    }

    /**
     * Test constructor that takes an injected store and analytics service and rejects null for any
     * of the three arguments. Unlike the production constructor it never calls
     * profileStore.load(), so the injected store keeps whatever data it already holds.
     */
    @VisibleForTesting
    public UserDataAccessorImp(Context context, ProfileStore profileStore, FillrAnalyticsService fillrAnalyticsService) {
        if (context == null || profileStore == null || fillrAnalyticsService == null) {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
        // Reads the schema from the parameter, so the order of these assignments does not matter.
        this.schema = profileStore.getSchema();
        this.context = context;
        this.profileStore = profileStore;
        this.profileStore.loadStoredPin();
        this.profileManager = new ProfileManager(profileStore);
        this.fillrAnalyticsService = fillrAnalyticsService;
        this.schemaMappings = new UserDataSchemaMappings();
        this.userExportProfileBuilder = new UserDataFormatter(context);
    }

    /**
     * Shared by all three date-of-birth imports; none of them send an analytics event.
     */
    private void storeDOB(String dateOfBirth) {
        // Null clears the separate day, month and year keys and also the combined BirthDate key,
        // so no part of an old date stays behind.
        if (dateOfBirth == null) {
            profileStore.deleteData("PersonalDetails.BirthDate.Day");
            profileStore.deleteData("PersonalDetails.BirthDate.Month");
            profileStore.deleteData("PersonalDetails.BirthDate.Year");
            profileStore.deleteData("PersonalDetails.BirthDate");
            profileStore.store();
        } else {
            // The conversion returns a map from path to value. Keys whose value comes back null
            // are deleted below instead of set, so a stale part from an earlier import cannot mix
            // with the new date.
            Map<String, String> formattedDOB = schemaMappings.convertDateOfBirth(dateOfBirth);
            // Delete any null values from the Map and Set the rest
            for (Map.Entry<String, String> dob : formattedDOB.entrySet()) {
                if (dob.getValue() != null) {
                    profileStore.setData(dob.getKey(), dob.getValue());
                } else {
                    profileStore.deleteData(dob.getKey());
                }
            }
            profileStore.store();
        }
    }

    /**
     * Sends at most one event per action string for as long as the preference record exists. The
     * action string is also the key saved in preferences, so renaming one makes existing installs
     * send that event again.
     */
    private void sendAnalyticEvent(String action) {
        if (!getUserDataImportEventLogged(action)) {
            AnalyticsEvent ae = new AnalyticsEvent();
            ae.setCategory("User Data Import");
            ae.setAction(action);
            ae.setLabel(action);
            // Tags the event with the build's version name next to the category and the label,
            // which repeats the action.
            ae.setEmbeddedSdkVersion(BuildConfig.VERSION_NAME);
            fillrAnalyticsService.sendEvent(context, ae);
            // Recorded only after sendEvent returns, so the event is marked as logged only once it
            // has been handed off.
            setUserDataImportEventLogged(action);
        }
    }

    private boolean getUserDataImportEventLogged(String action) {
        // Creates a new preference store on each call and keeps it in the field; the check is a
        // membership test on the saved set of logged data types.
        appPreferenceStore = new AppPreferenceStore(context);
        return appPreferenceStore.getUserDataImportLoggedDataTypes().contains(action);
    }

    private void setUserDataImportEventLogged(String action) {
        // Records the action in the saved set that getUserDataImportEventLogged checks.
        AppPreferenceStore appPreferenceStore = new AppPreferenceStore(context);
        this.appPreferenceStore = appPreferenceStore;
        appPreferenceStore.addUserDataImportLoggedDataTypes(action);
    }

    /**
     * Returns an empty list when the schema has no element at arrayPath. Entries are read through
     * the container's first child element.
     */
    private List<Element> getArrayElements(final String arrayPath) {
        List<Element> arrayElements = new ArrayList<>();
        Element arrayElement = schema.getElement(arrayPath);
        if (arrayElement != null) {
            // Entries are looked up under the container's first child element, not the container
            // itself.
            arrayElements = profileManager.readAllArrayElemetsForNameSpace(arrayElement.getFirstChildElement());
        }
        return arrayElements;
    }

    /* Import Methods */

    @Override
    public void importHonorific(String honorific) throws IllegalArgumentException {
        // Null deletes the stored value instead of storing null, and only a non-null value sends
        // the "Honorific" event. The name imports and the gender import below follow the same
        // pattern, each with its own path and action.
        if (honorific != null) {
            profileStore.setData("PersonalDetails.Honorific", honorific);
            profileStore.store();
            sendAnalyticEvent("Honorific");
        } else {
            profileStore.deleteData("PersonalDetails.Honorific");
            profileStore.store();
        }
    }

    @Override
    public void importFirstName(String first) throws IllegalArgumentException {
        // Same set-or-delete pattern, logged as "First Name".
        if (first != null) {
            profileStore.setData("PersonalDetails.FirstName", first);
            profileStore.store();
            sendAnalyticEvent("First Name");
        } else {
            profileStore.deleteData("PersonalDetails.FirstName");
            profileStore.store();
        }
    }

    @Override
    public void importMiddleName(String middle) throws IllegalArgumentException {
        // Same set-or-delete pattern, logged as "Middle Name".
        if (middle != null) {
            profileStore.setData("PersonalDetails.MiddleName", middle);
            profileStore.store();
            sendAnalyticEvent("Middle Name");
        } else {
            profileStore.deleteData("PersonalDetails.MiddleName");
            profileStore.store();
        }
    }

    @Override
    public void importLastName(String last) throws IllegalArgumentException {
        // Same set-or-delete pattern, logged as "Last Name".
        if (last != null) {
            profileStore.setData("PersonalDetails.LastName", last);
            profileStore.store();
            sendAnalyticEvent("Last Name");
        } else {
            profileStore.deleteData("PersonalDetails.LastName");
            profileStore.store();
        }
    }

    @Override
    public void importGender(String gender) throws IllegalArgumentException {
        // Same set-or-delete pattern, logged as "Gender".
        if (gender != null) {
            profileStore.setData("PersonalDetails.Gender", gender);
            profileStore.store();
            sendAnalyticEvent("Gender");
        } else {
            profileStore.deleteData("PersonalDetails.Gender");
            profileStore.store();
        }
    }

    /**
     * importDateOfBirth (DD-MM-YYYY)
     * @param date Date String
     * @throws IllegalArgumentException
     */
    @Override
    public void importDateOfBirth(String date) throws IllegalArgumentException {
        // The string is passed through unchanged; null clears the date, and any other parsing is
        // left to schemaMappings.convertDateOfBirth.
        this.storeDOB(date);
    }

    /**
     * importDateOfBirth
     * @param date Date Object
     * @throws IllegalArgumentException
     */
    @Override
    public void importDateOfBirth(Date date) throws IllegalArgumentException {
        if (date != null) {
            // A Date is first formatted to the same day-month-year string form as the string
            // overload.
            String stringDate = DAY_MONTH_YEAR_FORMAT.format(date);
            this.storeDOB(stringDate);
        } else {
            this.storeDOB(null);
        }
    }

    /**
     * importDateOfBirth
     * @param d Parameter Day
     * @param m Parameter Month
     * @param y Parameter Year
     * @throws IllegalArgumentException
     */
    @Override
    public void importDateOfBirth(String d, String m, String y) throws IllegalArgumentException {
        // If any part is null, the whole stored date is cleared, even when the other two parts are
        // given.
        if (d == null || m == null || y == null) {
            this.storeDOB(null);
        } else if (d.length() == 2 && m.length() == 2 && y.length() == 4) {
            this.storeDOB(d + "-" + m + "-" + y);
        } else {
            throw new IllegalArgumentException("Year and Month needs to be the format DD MM YYYY");
        }
    }

    @Override
    public void importEmails(List<String> emails) throws IllegalArgumentException {
        // Unlike the single-value imports, a null list throws instead of clearing. An empty list
        // still clears every stored email and still sends the event.
        if (emails != null) {
            Element emailsContainer = schema.getElement("ContactDetails.Emails");
            // If the schema has no emails container, the method returns without clearing, writing
            // or logging.
            if (emailsContainer == null) {
                return;
            }
            // Delete any existing emails for the user
            profileManager.clearAllDataForArray(emailsContainer);
            // The loop runs after the whole array has been cleared, so the entries are numbered
            // again from the start, in list order.
            for (String email : emails) {
                // The return value of addNamespaceToProfile, minus one, is used as the new entry's
                // index. With a cleared array and a return of 1, the first email gets index 0 and
                // is written to "ContactDetails.Emails.Email[0].Address".
                int emailIndex = profileManager.addNamespaceToProfile(emailsContainer, false) - 1;
                // Locale.US keeps the index in ASCII digits, whatever the device locale is, so the
                // path matches the schema's form.
                String dataToSetPath = String.format(Locale.US, "ContactDetails.Emails.Email[%1$d].Address", emailIndex);
                profileStore.setData(dataToSetPath, email);
                // The profile is saved after each entry. If a later item fails, the old list is
                // already gone and the earlier new entries are already saved.
                profileStore.store();
            }
            sendAnalyticEvent("Emails");
            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importEmailObjects(List<UserEmailAddress> emails) throws IllegalArgumentException {
        if (emails != null) {
            Element emailsContainer = schema.getElement("ContactDetails.Emails");
            if (emailsContainer == null) {
                return;
            }
            // Delete any existing emails for the user
            profileManager.clearAllDataForArray(emailsContainer);
            // Same clear-then-append flow as importEmails, but each object is turned into a path
            // map for its entry index instead of a single address path.
            for (UserEmailAddress email : emails) {
                int emailIndex = profileManager.addNamespaceToProfile(emailsContainer, false) - 1;
                // The index passed in places every mapped path inside the entry just added.
                Map<String, String> formattedEmails = schemaMappings.convertEmailAddressToSchemaMapping(email,
                        emailIndex);
                profileStore.setData(formattedEmails);
                profileStore.store();
            }
            // Shares the "Emails" action with importEmails, so whichever of the two runs first
            // sends the only email event.
            sendAnalyticEvent("Emails");

            return;

        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importCellPhoneNumbers(List<UserCellPhoneNumber> numbers) throws IllegalArgumentException {
        if (numbers != null) {

            // Cell phones live in their own container, separate from the landline container used
            // by importTelephoneNumbers.
            Element numbersContainer = schema.getElement("ContactDetails.CellPhones");
            if (numbersContainer == null) {
                return;
            }
            // Delete any existing cell numbers for the user
            profileManager.clearAllDataForArray(numbersContainer);
            for (UserCellPhoneNumber number : numbers) {
                int numberIndex = profileManager.addNamespaceToProfile(numbersContainer, false) - 1;
                // Each number becomes a path map for its new entry index, in the same way as the
                // email objects.
                Map<String, String> formattedNumbers = schemaMappings.convertUserPhoneNumberToSchemaMapping(number,
                        numberIndex);
                profileStore.setData(formattedNumbers);
                profileStore.store();
            }
            sendAnalyticEvent("Cell Phone Numbers");

            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importTelephoneNumbers(List<UserTelephoneNumber> numbers) throws IllegalArgumentException {
        if (numbers != null) {
            // Landline numbers replace only the landline array and leave cell phone entries as
            // they are.
            Element numbersContainer = schema.getElement("ContactDetails.LandlinePhones");
            if (numbersContainer == null) {
                return;
            }
            // Delete any existing telephone numbers for the user
            profileManager.clearAllDataForArray(numbersContainer);
            for (UserTelephoneNumber number : numbers) {
                int numberIndex = profileManager.addNamespaceToProfile(numbersContainer, false) - 1;
                Map<String, String> formattedNumbers = schemaMappings.convertUserTelephoneNumberToSchemaMapping(number,
                        numberIndex);
                profileStore.setData(formattedNumbers);
                profileStore.store();
            }
            sendAnalyticEvent("Telephone Numbers");

            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importCreditCards(List<UserCreditCard> creditCards) throws IllegalArgumentException {
        if (creditCards != null) {
            // Cards sit in a top-level "CreditCards" container, not under a details group.
            Element cardsContainer = schema.getElement("CreditCards");
            if (cardsContainer == null) {
                return;
            }
            // Delete any existing cards for the user
            profileManager.clearAllDataForArray(cardsContainer);
            for (UserCreditCard card : creditCards) {
                int cardIndex = profileManager.addNamespaceToProfile(cardsContainer, false) - 1;
                // Each card becomes a path map keyed to its new entry index and is saved before
                // the next card is handled.
                Map<String, String> formattedCards = schemaMappings.convertUserCreditCardToSchemaMapping(card,
                        cardIndex);
                profileStore.setData(formattedCards);
                profileStore.store();
            }
            // This action string is the preference key for credit card imports, separate from the
            // card data paths.
            sendAnalyticEvent("CreditCard Numbers");
            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importAddresses(List<UserAddress> addresses) throws IllegalArgumentException {
        if (addresses != null) {
            // Replaces the whole address array. importRawAddresses clears this same container.
            Element addressesContainer = schema.getElement("AddressDetails");
            if (addressesContainer == null) {
                return;
            }
            // Delete any existing addresses for the user
            profileManager.clearAllDataForArray(addressesContainer);
            for (UserAddress address : addresses) {
                int addressIndex = profileManager.addNamespaceToProfile(addressesContainer, false) - 1;
                // Each address becomes a path map for its new entry index.
                Map<String, String> formattedAddress = schemaMappings.convertUserAddressToSchemaMapping(address,
                        addressIndex);
                profileStore.setData(formattedAddress);
                profileStore.store();
            }
            sendAnalyticEvent("Addresses");
            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importRawAddresses(List<String> rawAddresses) throws IllegalArgumentException {
        if (rawAddresses != null) {
            // Uses the same container as importAddresses, so raw and structured imports replace
            // each other's entries.
            Element addressesContainer = schema.getElement("AddressDetails");
            if (addressesContainer == null) {
                return;
            }
            // Delete any existing addresses for the user
            profileManager.clearAllDataForArray(addressesContainer);
            // Hand the unparsed addresses to the import service
            Intent intent = new Intent(context, AddressImportService.class);
            intent.putExtra("ADDRESSES", rawAddresses.toArray());
            context.startService(intent);
            sendAnalyticEvent("Unparsed Addresses");
            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importGiftCards(List<UserGiftCard> giftCards) throws IllegalArgumentException {
        if (giftCards != null) {
            // Gift card imports clear and append like the other lists, but they send no analytics
            // event.
            Element giftCardContainer = schema.getElement("Discounts.GiftCards");
            if (giftCardContainer == null) {
                return;
            }
            // Delete any existing cards for the user
            profileManager.clearAllDataForArray(giftCardContainer);
            for (UserGiftCard giftCard : giftCards) {
                int cardIndex = profileManager.addNamespaceToProfile(giftCardContainer, false) - 1;
                // Each gift card becomes a path map for its new entry index.
                Map<String, String> formattedGiftCards = schemaMappings.convertUserGiftCodesToSchema(giftCard,
                        cardIndex);
                profileStore.setData(formattedGiftCards);
                profileStore.store();
            }
            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }

    @Override
    public void importCouponCodes(List<UserCouponCode> couponCodes) throws IllegalArgumentException {
        if (couponCodes != null) {
            // Coupon code imports also send no analytics event.
            Element couponCodeContainer = schema.getElement("Discounts.CouponCodes");
            if (couponCodeContainer == null) {
                return;
            }
            // Delete any existing coupon codes for the user
            profileManager.clearAllDataForArray(couponCodeContainer);
            for (UserCouponCode code : couponCodes) {
                int codeIndex = profileManager.addNamespaceToProfile(couponCodeContainer, false) - 1;
                // Each code becomes a path map for its new entry index.
                Map<String, String> formattedCouponCodes = schemaMappings.convertUserCouponCodesToSchema(code,
                        codeIndex);
                profileStore.setData(formattedCouponCodes);
                profileStore.store();
            }
            return;
        } else {
            throw new IllegalArgumentException(ILLEGAL_ARGUMENT_EXCEPTION_MESSAGE);
        }
    }


    /* Public Accessor Methods */

    @Override
    public String exportHonorific() {
        // Returns whatever the store holds at this path, the same path importHonorific writes.
        return profileStore.getData("PersonalDetails.Honorific");
    }

    @Override
    public String exportFirstName() {
        return profileStore.getData("PersonalDetails.FirstName");
    }

    @Override
    public String exportMiddleName() {
        return profileStore.getData("PersonalDetails.MiddleName");
    }

    @Override
    public String exportLastName() {
        return profileStore.getData("PersonalDetails.LastName");
    }

    @Override
    public String exportDateOfBirth() {
        // The three parts are read separately, so a date stored by any of the imports comes back
        // in the same day-month-year order.
        String day = profileStore.getData("PersonalDetails.BirthDate.Day");
        String month = profileStore.getData("PersonalDetails.BirthDate.Month");
        String year = profileStore.getData("PersonalDetails.BirthDate.Year");
        // If any part is missing, the result is null, even when the others are stored; for
        // example, a stored year alone gives null.
        if (day == null || month == null || year == null) {
            return null;
        }
        // For example, "05", "03" and "1990" come back as "05-03-1990".
        return day + "-" + month + "-" + year;
    }

    @Override
    public Date exportDateOfBirthAsDate() {
        // Parses the joined string from exportDateOfBirth, so both must keep the same
        // day-month-year order. No stored date gives null.
        String dateOfBirth = this.exportDateOfBirth();
        return (dateOfBirth == null) ? null : CalendarConverter.from(dateOfBirth).getTime();
    }

    @Override
    public String exportDateOfBirthDay() {
        // Returns the raw stored day part, with no check that a month or year is also stored.
        return profileStore.getData("PersonalDetails.BirthDate.Day");
    }

    @Override
    public String exportDateOfBirthMonth() {
        return profileStore.getData("PersonalDetails.BirthDate.Month");
    }

    @Override
    public String exportDateOfBirthYear() {
        return profileStore.getData("PersonalDetails.BirthDate.Year");
    }

    @Override
    public String exportGender() {
        return profileStore.getData("PersonalDetails.Gender");
    }

    @Override
    public String exportRole() {
        // No method in this class writes this path, or the social security, tax file or company
        // paths below, so these values come only from data already in the store.
        return profileStore.getData("PersonalDetails.Role");
    }

    @Override
    public String exportSocialSecurityNumber() {
        return profileStore.getData("PersonalDetails.SocialSecurityNumber");
    }

    @Override
    public String exportTaxFileNumber() {
        return profileStore.getData("PersonalDetails.TaxFileNumber");
    }

    @Override
    public String exportCompanyName() {
        // The company name is read from under PersonalDetails, not from a separate employer group.
        return profileStore.getData("PersonalDetails.CompanyName");
    }

    @Override
    public List<UserCouponCode> exportCouponCodes() {
        // Starts empty and stays empty when the schema has no coupon code container.
        List<UserCouponCode> userCodes = new ArrayList<UserCouponCode>();
        List<Element> couponCodePaths = getArrayElements("Discounts.CouponCodes");
        for (Element couponCodeElement : couponCodePaths) {
            // Each wrapper gets the store and its entry element and reads its fields through them.
            UserCouponCode couponCode = new UserCouponCode(profileStore, couponCodeElement);
            userCodes.add(couponCode);
        }
        return userCodes;
    }

    @Override
    public List<UserGiftCard> exportGiftCards() {
        // Built the same way as the coupon codes, from the gift card container's entries.
        List<UserGiftCard> userGiftCards = new ArrayList<>();
        List<Element> giftCardPaths = getArrayElements("Discounts.GiftCards");
        for (Element giftCardElements : giftCardPaths) {
            UserGiftCard giftCard = new UserGiftCard(profileStore, giftCardElements);
            userGiftCards.add(giftCard);
        }
        return userGiftCards;
    }

    @Override
    public List<String> exportEmailAddresses() {
        List<String> emailAddresses = new ArrayList<>();
        // Reads the same entries that both email imports write.
        List<Element> emailArrayNamespaces = getArrayElements("ContactDetails.Emails");
        for (Element arrayNamespace : emailArrayNamespaces) {

            // Collect the address value of each email entry
            for (Element element : arrayNamespace.getChildElements()) {
                // Matches the child by its formatted key, given here without an entry index, and
                // reads the value through getPathKey, so each entry's own indexed path is used. An
                // entry with no address child adds nothing to the list.
                if (element.getFormattedPathKey().equals("ContactDetails.Emails.Email.Address")) {
                    emailAddresses.add(profileStore.getData(element.getPathKey()));
                }
            }
        }
        return emailAddresses;
    }

    @Override
    public List<UserEmailAddress> exportEmailObjects() {
        List<UserEmailAddress> userEmailAddresses = new ArrayList<>();
        List<Element> emailArrayNamespaces = getArrayElements("ContactDetails.Emails");
        for (Element arrayNamespace : emailArrayNamespaces) {
            // Unlike exportEmailAddresses, each whole entry is wrapped, so fields other than the
            // address are available too.
            userEmailAddresses.add(new UserEmailAddress(profileStore, arrayNamespace));
        }
        return userEmailAddresses;
    }

    @Override
    public List<UserCellPhoneNumber> exportCellPhoneNumbers() {
        List<UserCellPhoneNumber> userCellPhoneNumbers = new ArrayList<>();
        List<Element> cellPhoneArrayNames = getArrayElements("ContactDetails.CellPhones");
        for (Element arrayNamespace : cellPhoneArrayNames) {
            // Each cell phone entry is wrapped with the store that holds its values.
            userCellPhoneNumbers.add(new UserCellPhoneNumber(profileStore, arrayNamespace));
        }
        return userCellPhoneNumbers;
    }

    @Override
    public List<UserTelephoneNumber> exportTelePhoneNumbers() {
        List<UserTelephoneNumber> userTelephoneNumbers = new ArrayList<>();
        // Reads only the landline container that importTelephoneNumbers writes.
        List<Element> telephoneArrayNames = getArrayElements("ContactDetails.LandlinePhones");
        for (Element arrayNamespace : telephoneArrayNames) {
            userTelephoneNumbers.add(new UserTelephoneNumber(profileStore, arrayNamespace));
        }
        return userTelephoneNumbers;
    }

    @Override
    public List<UserAddress> exportAddresses() {
        List<UserAddress> userAddresses = new ArrayList<>();
        // Reads the container that both importAddresses and importRawAddresses clear.
        List<Element> addressElements = getArrayElements("AddressDetails");
        for (Element arrayNamespace : addressElements) {
            userAddresses.add(new UserAddress(profileStore, arrayNamespace));
        }
        return userAddresses;
    }

    @Override
    public List<UserCreditCard> exportCreditCards() {
        List<UserCreditCard> userCreditCards = new ArrayList<>();
        // Reads the same top-level container that importCreditCards writes.
        List<Element> creditCardElements = getArrayElements("CreditCards");
        for (Element arrayNamespace : creditCardElements) {
            userCreditCards.add(new UserCreditCard(profileStore, arrayNamespace));
        }
        return userCreditCards;
    }

    @Override
    public JSONObject getRawProfileData() {
        // The formatter is given this accessor along with the schema, so the JSON is built from
        // this object's exports and the schema, not from a separate copy.
        return userExportProfileBuilder.getProfile(schema, this);
    }
}
