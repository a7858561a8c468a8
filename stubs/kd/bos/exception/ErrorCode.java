/*
 * Stand-in for the platform's error code: a code and its message pattern; only the message is
 * read here.
 */
package kd.bos.exception;

public class ErrorCode {
    private final String message;

    public ErrorCode(String code, String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
