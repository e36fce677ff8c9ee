package galbeza.framework.exceptionhandler;

/**
 * A failed backend call, handed to the screens' onBackgroundError.
 */
public class RestException extends Exception {

    /**
     * Only the message is kept; no underlying cause is chained onto this exception.
     */
    public RestException(String message) {
        super(message);
    }
}
