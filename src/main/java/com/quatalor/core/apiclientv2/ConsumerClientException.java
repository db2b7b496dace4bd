/*
 * Checked exception that carries a message plus, depending on the constructor used, either a
 * numeric response code or a string error code with optional extra detail; values not given stay
 * null or 0.
 */
package com.quatalor.core.apiclientv2;

public class ConsumerClientException extends Exception {

	private static final long serialVersionUID = -8900616066431557643L;
	public static final int NO_FIELDS_ERROR_CODE=450;

    private int responseCode;
	private String mCode = null;
	private String mAdditionalInfo = null;
	
	private boolean checkAPIError(String errorCode) {
		if (mCode != null)
			if (mCode.compareToIgnoreCase(errorCode) == 0) {
				return true;
			}
		return false;
	}
	
	public ConsumerClientException(String message) {
		super(message);
	}
	public ConsumerClientException(String message, String code) {
		this(message);
		mCode = code;
	}

	/**
	 * Only this constructor sets responseCode; it leaves the string code and additional info null,
	 * while the other constructors leave responseCode at 0.
	 */
	public ConsumerClientException(int responseCode, String message) {
		super(message);
		this.responseCode = responseCode;
	}

	public ConsumerClientException(String message, String code, String addlInfo) {
		this(message);
		mCode = code;
		mAdditionalInfo = addlInfo;
	}
	
	/**
	 * Exact, case-sensitive match that returns false whenever no string code was supplied.
	 */
	public boolean hasErrorCode(String errorCode) {
		return mCode != null && mCode.equals(errorCode);
	}

	public String getCode() {
		return mCode;
	}
	
	public boolean hasAdditionalInfo() {
		return mAdditionalInfo != null;
	}
	
	public String getAdditionalInfo() {
		return mAdditionalInfo;
	}

	public int getResponseCode() {
		return responseCode;
	}
}
