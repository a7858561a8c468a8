/*
 * The answer of a collaboration step, such as creating the tasks of one received message.
 */
package kd.swc.hpdi.common.entity;

/**
 * @Description 协作处理结果
 */
public class CollaResultEntity<T> extends ResponseDTO<T> {

    public CollaResultEntity(boolean success, String errorMsg) {
        super(success, errorMsg);
    }
}
