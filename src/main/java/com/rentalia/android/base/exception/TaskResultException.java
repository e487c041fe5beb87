/*
 * Checked exception holding only a detail message, without HTTP status or request data.
 */
package com.rentalia.android.base.exception;

public class TaskResultException extends Exception {

	private static final long serialVersionUID = 3482139964044616351L;
	
	public TaskResultException(String detailMessage) {
		super(detailMessage);
	}

}
