/*
 * Pairs a map from profile array path to its elements with a map from extension array path to an
 * element count, and lets a caller step through the profile paths one at a time.
 * getFirstElementPath resets that walk and must come before getNextElementPath. The list of
 * already returned keys is parceled too, so the walk position survives a parcel round trip.
 */
package net.nordedex.schema.arrays;

import android.os.Parcel;
import android.os.Parcelable;

import com.quatalor.core.model.ModelBase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.nordedex.schema.Element;

public class PopArrayProfileSelection extends ModelBase {

	private Map<String, ArrayList<Element>> allProfileArrayElement = null;

	private Map<String, Integer> extensionArrayElements = null;

	private ArrayList<String> processedElements = new ArrayList<String>();

	public PopArrayProfileSelection(Parcel in) {

		allProfileArrayElement = (Map<String, ArrayList<Element>>) in
				.readSerializable();

		extensionArrayElements = (Map<String, Integer>) in.readSerializable();

		processedElements = (ArrayList<String>) in.readSerializable();

	}

	/**
	 * processedElements keeps the empty list from its field initializer.
	 */
	public PopArrayProfileSelection(
			Map<String, ArrayList<Element>> allProfileArrayElement,
			Map<String, Integer> extensionArrayElements) {

		this.allProfileArrayElement = allProfileArrayElement;

		this.extensionArrayElements = extensionArrayElements;

	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {

		dest.writeSerializable((Serializable) allProfileArrayElement);

		dest.writeSerializable((Serializable) extensionArrayElements);

		dest.writeSerializable(processedElements);

	}

	public static final Parcelable.Creator<PopArrayProfileSelection> CREATOR = new Parcelable.Creator<PopArrayProfileSelection>() {
		@Override
		public PopArrayProfileSelection createFromParcel(Parcel in) {
			return new PopArrayProfileSelection(in);
		}

		@Override
		public PopArrayProfileSelection[] newArray(int size) {
			return new PopArrayProfileSelection[size];
		}
	};

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	protected boolean onValidate() {

		// Passes only when both maps are present; empty maps still pass.
		if (allProfileArrayElement != null && extensionArrayElements != null) {
			return true;
		}

		return false;
	}

	public Map<String, ArrayList<Element>> getProfileElements() {

		return allProfileArrayElement;

	}

	/**
	 * Re-keys one profile array's elements by path key, keeping list order through LinkedHashMap;
	 * a later element with the same path replaces the earlier one in its original position. The
	 * key must be present in the profile map.
	 */
	public Map<String, Element> getExtractedProfileElements(String strProfileKey) {

		ArrayList<Element> arrElements = allProfileArrayElement
				.get(strProfileKey);

		Map<String, Element> pathMap = new LinkedHashMap<String, Element>();

		for (Element aElement : arrElements) {

			pathMap.put(aElement.getPathKey(), aElement);

		}

		return pathMap;
	}

	public Map<String, Integer> getExtensionArrays() {

		return extensionArrayElements;

	}

	/**
	 * Returns true at the first extension path whose profile list is longer than its count: 3
	 * profile elements against a count of 2 gives true, 2 against 2 does not. Extension paths
	 * missing from the profile map are skipped.
	 */
	public boolean shouldUserSelectElements() {

		Iterator<String> extKeys = extensionArrayElements.keySet().iterator();

		while (extKeys.hasNext()) {

			String aKey = extKeys.next();

			int extChildCount = extensionArrayElements.get(aKey);

			ArrayList<Element> profleChild = allProfileArrayElement.get(aKey);

			if (profleChild != null) {

				if (profleChild.size() > extChildCount) {

					return true;
				}

			}

		}

		return false;

	}

	public String getFirstElementPath() {

		// Clearing first restarts the walk at the first key in the profile map's own iteration
		// order.
		processedElements.clear();

		Iterator<String> allProfKeys = allProfileArrayElement.keySet()
				.iterator();

		while (allProfKeys.hasNext()) {

			String aKey = allProfKeys.next();

			if (!processedElements.contains(aKey)) {

				processedElements.add(aKey);

				return aKey;

			}
		}

		return null;

	}

	/**
	 * Returns the first key not yet handed out and records it, so successive calls give each key
	 * once and then null.
	 */
	public String getNextElementPath() {

		Iterator<String> allProfKeys = allProfileArrayElement.keySet()
				.iterator();

		while (allProfKeys.hasNext()) {

			String aKey = allProfKeys.next();

			if (!processedElements.contains(aKey)) {

				processedElements.add(aKey);

				return aKey;

			}
		}

		return null;

	}

}
