/*
 * Works through a queue of address strings one request at a time. onStartCommand adds each
 * non-blank item to pending, and it starts a chain only when current is null, which happens only
 * when no parse request is in flight. parseNext adds an empty entry to the AddressDetails array,
 * keeps it in current and sends the next address to be parsed into it. Both API callbacks end by
 * calling parseNext, so the chain runs until pending is empty and then stops the service with the
 * latest start id.
 */
package com.quatalor.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quatalor.core.ErrorReportHandler;
import com.quatalor.core.apiclientv2.APIEndpoint;
import com.quatalor.core.apiclientv2.ConsumerAPIClientImp;
import com.quatalor.core.apiclientv2.ConsumerAPIClientListener;
import com.quatalor.core.apiclientv2.ConsumerAPIResponse;
import com.quatalor.core.apiclientv2.ConsumerClientException;
import com.quatalor.core.apiclientv2.Repository;
import com.quatalor.core.model.FillrAddressParseComponentList;
import com.quatalor.core.model.ModelBase;
import com.quatalor.profile.AddressUtility;

import java.util.ArrayDeque;
import java.util.List;

import net.nordedex.ProfileStore;
import net.nordedex.ProfileStore_;
import net.nordedex.schema.Element;
import net.nordedex.schema.ProfileManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Imports unparsed addresses (the "ADDRESSES" extra, an array of strings): one at a time, each
 * gets a new address entry, is parsed by the API's address parse and its components are stored in
 * that entry. An address the API can't parse leaves no entry. Stops when all are done.
 */
public class AddressImportService extends Service implements ConsumerAPIClientListener {

    /**
     * The extra is read with getSerializableExtra and cast to Object[], so it must be an array;
     * null and blank items in it are dropped.
     */
    public static final String EXTRA_ADDRESSES = "ADDRESSES";

    private final ArrayDeque<String> pending = new ArrayDeque<>();
    private Repository repository;
    private ProfileStore profileStore;
    private ProfileManager profileManager;
    private Element current;
    /**
     * Passed to stopSelf(int), which stops the service only when no later start has arrived.
     */
    private int lastStartId;

    @Override
    public void onCreate() {
        super.onCreate();
        repository = new Repository(new ConsumerAPIClientImp(this));
        profileStore = ProfileStore_.getInstance_(this);
        profileManager = new ProfileManager(profileStore);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        Object[] addresses = (intent == null) ? null : (Object[]) intent.getSerializableExtra(EXTRA_ADDRESSES);
        if (addresses != null) {
            for (Object address : addresses) {
                // Only the blank test trims; the text is queued untrimmed, so "  " is dropped but
                // " 1 Main St " is kept as it is.
                if (address != null && !address.toString().trim().isEmpty()) {
                    pending.add(address.toString());
                }
            }
        }
        if (current == null) {
            parseNext();
        }
        return START_NOT_STICKY;
    }

    /**
     * Adds an address entry for the next address and asks for its parse, or stops when none is left.
     */
    private void parseNext() {
        Element addresses = profileStore.getSchema().getElement("AddressDetails");
        // Without an AddressDetails element nothing can be stored, so the service stops just as it
        // does when the queue is empty.
        if (pending.isEmpty() || addresses == null) {
            current = null;
            stopSelf(lastStartId);
            return;
        }
        profileManager.addNamespaceToProfile(addresses, false);
        // The entry just added is taken to be the last one read back from the array.
        List<Element> entries = profileManager.readAllArrayElemetsForNameSpace(addresses.getFirstChildElement());
        current = entries.get(entries.size() - 1);
        try {
            repository.parseAddressToParams("parsing address", 0, new JSONObject().put("address", pending.poll()), current);
        } catch (JSONException e) {
            ErrorReportHandler.reportException(e);
            // A request that could not be built goes down the error path, so the entry added above
            // is removed and the next address is tried.
            onConsumerAPIError(0, APIEndpoint.ADDRESS_PARSE, null);
        }
    }

    @Override
    public void onConsumerAPIData(int requestID, APIEndpoint endpoint, ModelBase dataModel) {
        if (dataModel instanceof FillrAddressParseComponentList) {
            new AddressUtility(this, profileStore).saveAddressDetails((FillrAddressParseComponentList) dataModel, null);
        }
        parseNext();
    }

    @Override
    public void onConsumerAPIError(int requestID, APIEndpoint endpoint, ConsumerClientException exception) {
        // Removes the empty entry made for this address, then moves on to the next.
        profileManager.removeProfileData(current, current, true, this);
        parseNext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onBeforeAPICallback() {
        return true;
    }

    @Override
    public void onConsumerAPILog(int requestID, String log) {
    }

    @Override
    public void onConsumerAPICallProgressStart(int requestID, String message) {
    }

    @Override
    public void onConsumerAPICallProgressEnd(int requestID, ConsumerAPIResponse response) {
    }
}
