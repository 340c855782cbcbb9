package unnamed;

/** The result of a billing operation: the response code (0 = success) and a message. */
public final class ErrorInfo {
	public int responseCode;
	public String message;

	public ErrorInfo(int code, String message) {
		responseCode = code;
		this.message = message;
	}

	public boolean isSuccess() {
		return responseCode == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
