package com.quatalor.core.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper that generates a list of ModelBase objects by querying subclass for the desired ModelBase.
 * This helper is simply a base class used by other models. There is no need to directly use this class.
 **/
public abstract class ItemList<T extends ModelBase> extends ModelBase implements Parcelable {
	/**
	 * Construction leaves this null rather than empty when there are no items. size() and get()
	 * treat null as an empty list.
	 */
	protected List<T> mList = null;
	protected int mPage=0, mRecs=0;

	@SuppressWarnings("unchecked")
	public ItemList(int page, int num_recs, JSONArray data, Context context) throws JSONException, UnsupportedEncodingException {
		// A single array becomes partition 0, with no sorter, no prefix and type offset 0.
		this(page, num_recs, 0, null, null, context, data);
	}

	@SuppressWarnings("unchecked")
	public ItemList(int page, int num_recs, JSONArray data, Context context, String prefix) throws JSONException, UnsupportedEncodingException {
		this(page, num_recs, 0, null, prefix, context, data);
	}
	/**
	 * Construct a typed ItemList.
	 *
	 * Each non-null entry of every array is handed to onCreateItem; only valid items are kept,
	 * and the result is sorted when a sorter is given.
	 *
	 * @param page            the current page
	 * @param num_recs        the number of records
	 * @param items           A collection of item specifications; the array index is passed to onCreateItem as the partition id
	 * @param prefixTypeOffset	passed through to onCreateItem
	 */
	@SuppressWarnings("unchecked")
	public ItemList(int page, int num_recs, int prefixTypeOffset, Comparator<T> sorter, String prefix, Context context, JSONArray... items) throws JSONException, UnsupportedEncodingException {
		List<T> items_ = new ArrayList<T>();
		if (items != null) {
			for (int pidx=0; pidx<items.length; pidx++) {
				JSONArray item_a = items[pidx];
				if (item_a != null) {
					for (int ii=0; ii<item_a.length(); ii++) {
						// JSON null entries are skipped. Any other non-object entry makes
						// getJSONObject throw.
						if (!item_a.isNull(ii)) {
							JSONObject item = item_a.getJSONObject(ii);
							T field = onCreateItem(prefixTypeOffset, item, pidx, prefix, context);

							// Null or invalid items are dropped without notice, so size() can be
							// smaller than the input count.
							if (field != null && field.isValid()) {
								items_.add(field);
							}
						}
					}
				}
			}
		}

		if (sorter != null) {
			// Collections.sort is stable, so items that compare equal keep their
			// partition-then-index order.
			Collections.sort(items_, sorter);
		}
		_setItemList(page, num_recs, items_);
	}

	/**
	 * A null parcel leaves page and record count at 0 and the list null. Reads must follow the
	 * writeToParcel order: page, record count, list.
	 */
	public ItemList(Parcel in) {
		if (in != null) {
			mPage     = in.readInt();
			mRecs     = in.readInt();
			List<T> items_ = new ArrayList<T>();
			// The subclass supplies the loader, so items unparcel as its element type.
			in.readList(items_, onGetItemClassLoader());

			if (items_.size() > 0) {
				mList = items_;
			}
		}
	}

	/**
	 * Utility function to set the item list attributes properly
	 */
	private void _setItemList(int page, int num_recs, List<T> items) {
		mPage = page;
		mRecs = num_recs;

		if (items.size() > 0) {
			mList = items;
		} else {
			mList = null;
		}
	}

	public int size() {
		return (mList != null) ? mList.size() : 0;
	}

	public T get(int index) {
		// An out-of-range index or an empty list gives null instead of throwing.
		if (mList != null && index >= 0 && index < mList.size()) {
			return mList.get(index);
		} else {
			return null;
		}
	}

	/*
	 * Utility function for sub-classes to delete particulars
	 */
	protected void remove(int index) {
		// An out-of-range index is ignored. Removing the last item leaves an empty list, not null,
		// and such a list does not equal one built with no items.
		if (mList != null && index >= 0 && index < mList.size()) {
			mList.remove(index);
		}
	}

	/*
	 * A function that subclasses must implement to generate model objects of the derived type.
	 */
	protected abstract T onCreateItem(int prefixTypeOffset, JSONObject item, int partition_id, String pfx, Context context) throws JSONException, UnsupportedEncodingException;

	/*
	 * A function that subclasses must implement to return the class loader used when unparcelling items.
	 */
	protected abstract ClassLoader onGetItemClassLoader();

	public int getPage() {
		return mPage;
	}

	/**
	 * Returns num_recs as it was passed in, which may differ from size().
	 */
	public int getNumRecs() {
		return mRecs;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mPage);
		dest.writeInt(mRecs);
		dest.writeList(mList);
	}

	@Override
	public boolean onValidate() {
		return true;
	}

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses the same three fields as equals, so equal lists hash equally.
        result = prime * result + ((mList == null) ? 0 : mList.hashCode());
        result = prime * result + mPage;
        result = prime * result + mRecs;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Any ItemList subclass passes this check, so different subclasses with equal contents
        // compare equal.
        if (!(obj instanceof ItemList)) {
            return false;
        }
        ItemList other = (ItemList) obj;
        if (mList == null) {
            if (other.mList != null) {
                return false;
            }
        } else if (!mList.equals(other.mList)) {
            return false;
        }
        if (mPage != other.mPage) {
            return false;
        }
        if (mRecs != other.mRecs) {
            return false;
        }
        return true;
    }
}
