/*
 * Handles errors reported during XML transformation through the standard JAXP ErrorListener
 * callbacks. error and fatalError record the message with its location and rethrow it, which stops
 * processing. warning only prints the message to standard error. getErrorMessage returns the last
 * recorded message, or null if no error has been reported.
 */
package org.teldafen.ura.util;

import java.util.ArrayList;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class LocalErrorListener implements ErrorListener {

	private ArrayList mWarnings;

	private String mError;

	public LocalErrorListener() {

		mWarnings = new ArrayList();

	}

	public void error(TransformerException exception) throws TransformerException {

		mError = exception.getMessageAndLocation();

		System.err.println(exception.getMessageAndLocation());

		// Rethrowing turns the error into a failure instead of letting processing continue.
		throw exception;

	}

	public void fatalError(TransformerException exception) throws TransformerException {

		mError = exception.getMessageAndLocation();

		throw exception;

	}

	public void warning(TransformerException exception) throws TransformerException {

		System.err.println(exception.getMessageAndLocation());

	}
	/**
	 * @return Returns the last error message with its location.
	 */
	public String getErrorMessage() {
		return mError;
	}

}
