/*
 * Stand-in for the platform's business exception: its message is the error code's message
 * formatted with the arguments. Thrown from a plug-in, it ends the operation as failed.
 */
package kd.bos.exception;

import java.text.MessageFormat;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(ErrorCode errorCode, Object... args) {
        super(args == null || args.length == 0 ? errorCode.getMessage() : MessageFormat.format(errorCode.getMessage(), args));
    }
}
