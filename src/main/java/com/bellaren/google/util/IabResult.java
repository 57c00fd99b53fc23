package com.bellaren.google.util;

/**
 * The outcome of a billing operation: the billing response code (0 is success, negative codes
 * are the helper's own) and a message.
 */
public class IabResult
{
	int mResponse;
	String mMessage;

	public IabResult(int response, String message)
	{
		mResponse = response;
		// The message always ends with the code, e.g. "Success" with 0 gives "Success (response:
		// 0)".
		mMessage = message + " (response: " + response + ")";
	}
	public int getResponse() { return mResponse; }
	public String getMessage() { return mMessage; }
	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }
	public boolean isFailure() { return !isSuccess(); }
	public String toString() { return "IabResult: " + getMessage(); }
}
