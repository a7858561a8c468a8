/*
 * The answer of a business helper: whether it succeeded, its data, and the error message when it
 * did not.
 */
package kd.swc.hpdi.common.entity;

/**
 * @Description 通用返回结果
 */
public class ResponseDTO<T> {

    private final boolean success;

    private final T data;

    private final String errorMsg;

    public ResponseDTO(boolean success, T data, String errorMsg) {
        this.success = success;
        this.data = data;
        this.errorMsg = errorMsg;
    }

    public static <T> ResponseDTO<T> success(T data) {
        return new ResponseDTO<>(true, data, null);
    }

    public static <T> ResponseDTO<T> fail(String errorMsg) {
        return new ResponseDTO<>(false, null, errorMsg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
