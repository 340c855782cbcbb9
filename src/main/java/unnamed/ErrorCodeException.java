/*
 * Checked exception that wraps a code and message in an ErrorInfo. The message becomes the
 * exception message, and the cause is chained when given and null otherwise.
 */
package unnamed;

public final class ErrorCodeException
extends Exception {
    ErrorInfo error;

    public ErrorCodeException(int code, String message) {
		this(new ErrorInfo(code, message));
    }

    public ErrorCodeException(int code, String message, Exception e) {
		this(new ErrorInfo(code, message), e);
    }
	
	private ErrorCodeException(ErrorInfo errorInfo) {
		this(errorInfo, null);
	}
	
	private ErrorCodeException(ErrorInfo errorInfo, Exception e) {
		super(errorInfo.message, e);
		this.error = errorInfo;
	}
}
