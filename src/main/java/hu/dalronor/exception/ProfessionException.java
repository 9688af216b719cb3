/*
 * Checked exception type whose four constructors pass message and cause straight to Exception.
 */
package hu.dalronor.exception;

public class ProfessionException extends Exception {

	/**
	 * Fixed serialization version for this Serializable exception.
	 */
	private static final long serialVersionUID = 1L;

	public ProfessionException() {
		super();
	}

	public ProfessionException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ProfessionException(String detailMessage) {
		super(detailMessage);
	}

	public ProfessionException(Throwable throwable) {
		super(throwable);
	}
}
