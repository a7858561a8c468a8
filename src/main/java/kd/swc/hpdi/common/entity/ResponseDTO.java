/*
 * The answer of a business helper: whether it succeeded, and the error message when it did not.
 */
package kd.swc.hpdi.common.entity;

/**
 * @Description 通用返回结果
 */
public class ResponseDTO<T> {

    private final boolean success;

    private final String errorMsg;

    public ResponseDTO(boolean success, String errorMsg) {
        this.success = success;
        this.errorMsg = errorMsg;
    }

    public static <T> ResponseDTO<T> success() {
        return new ResponseDTO<>(true, null);
    }

    public static <T> ResponseDTO<T> fail(String errorMsg) {
        return new ResponseDTO<>(false, errorMsg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
