/*
 * Holds a primary key name, its value and the list of elements grouped under that pair, and
 * carries all three across Android parcels. The Parcel constructor must read fields in the same
 * order writeToParcel writes them.
 */
package net.nordedex.schema.arrays;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.model.ModelBase;

import java.util.ArrayList;

import net.nordedex.schema.Element;

public class PopArrayGroupedElements extends ModelBase {

	private String mstrPrimaryKey = null;

	private String mstrPrimaryKeyValue = null;

	private ArrayList<Element> mGroupedElements = null;

	/**
	 * Read order must match writeToParcel: key, then value, then the serialized element list.
	 */
	public PopArrayGroupedElements(Parcel in) {
		mstrPrimaryKey = in.readString();
		mstrPrimaryKeyValue = in.readString();
		mGroupedElements = (ArrayList) in.readSerializable();
	}

	public PopArrayGroupedElements(String primaryKey, String primaryKeyValue) {
		mstrPrimaryKey = primaryKey;
		mstrPrimaryKeyValue = primaryKeyValue;
		// Starts with an empty list so callers can add elements straight away, unless
		// setGroupedElements later replaces it.
		mGroupedElements = new ArrayList<Element>();
	}

	public String getPrimaryKey() {
		return mstrPrimaryKey;
	}

	public void setPrimaryKey(String primaryKey) {
		this.mstrPrimaryKey = primaryKey;
	}

	public String getPrimaryKeyValue() {
		return mstrPrimaryKeyValue;
	}

	public void setPrimaryKeyValue(String primaryKeyValue) {
		this.mstrPrimaryKeyValue = primaryKeyValue;
	}

	public ArrayList<Element> getGroupedElements() {
		return mGroupedElements;
	}

	public void setGroupedElements(ArrayList<Element> groupedElements) {
		this.mGroupedElements = groupedElements;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeString(mstrPrimaryKey);
		dest.writeString(mstrPrimaryKeyValue);
		dest.writeSerializable(mGroupedElements);

	}

	@Override
	public String getDisplayName() {
		// For key "id" and value "7" this gives "id,7"; a null part prints as "null".
		return mstrPrimaryKey + "," + mstrPrimaryKeyValue;
	}

	@Override
	protected boolean onValidate() {
		return true;
	}

	public static final Parcelable.Creator<PopArrayGroupedElements> CREATOR = new Parcelable.Creator<PopArrayGroupedElements>() {
		@Override
		public PopArrayGroupedElements createFromParcel(Parcel in) {
			return new PopArrayGroupedElements(in);
		}

		@Override
		public PopArrayGroupedElements[] newArray(int size) {
			return new PopArrayGroupedElements[size];
		}
	};

}
