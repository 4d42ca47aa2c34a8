package com.lorsavan.unityplugin.inappbilling;

/**
 * Outcome of an in-app billing operation: a billing response code (0 is success) or one of
 * IabHelper's own negative error codes, with a message.
 */
public class IabResult {
	private final int mResponse;
	private final String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		// The code goes into the message as well: "Purchase successful (response: 0)".
		mMessage = message + " (response: " + response + ")";
	}

	/**
	 * Only 0 counts as success; the negative codes are all failures.
	 */
	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
