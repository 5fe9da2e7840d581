package app.data;

import app.message.MessageData;

/**
 * An exception carrying an error code, a retry count and the related message data.
 */
public class ApiException extends Exception {
    private int mErrorCode;
    /**
     * Stays 1 unless set by the four-argument constructor; the two-argument constructor sets it to
     * 0.
     */
    private int mRetryCount = 1;

    private MessageData response;

    /**
     * Constructs a new ApiException with the specified detail message, error
     * code, retry count and message data.
     *
     * @param msg the detail message
     * @param errorCode the error code
     * @param retryCount the retry count
     * @param response the related message data
     */
    public ApiException(String msg, int errorCode, int retryCount, MessageData response) {
        super(msg);
        this.mErrorCode = errorCode;
        this.mRetryCount = retryCount;
        this.response = response;
    }

    /**
     * Constructs a new ApiException with the specified detail message.
     *
     * @param msg the detail message
     * @param response the related message data
     */
    public ApiException(String msg, MessageData response) {
        // Error code and retry count both become 0, so a 0 code cannot be told apart from an
        // explicit one.
        this(msg, 0, 0, response);
    }

    /**
     * Gets the error code.
     *
     * @return the error code
     */
    public int getErrorCode() {
        return this.mErrorCode;
    }

    public MessageData getResponse() {
        return response;
    }

}
