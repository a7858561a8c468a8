/*
 * Provides the localized messages that the salary business-data operation plugins and validators
 * show to users. Each method looks up one text through ResManager.loadKDString, using a fixed
 * resource key and resource project, and returns it. The methods with parameters fill the row
 * number and item or dimension name into the text with MessageFormat. The methods without
 * parameters pass the text through String.format with no arguments.
 */
package kd.swc.hpdi.opplugin;

import java.text.MessageFormat;

import kd.bos.dataentity.resource.ResManager;

/**
 * @Description 薪酬国际化插件资源文件类
 */
public class HPDIResMgrOpPlugin {

    /**
     * 请先添加业务数据再提交。
     * @return
     */
    public static String getMsgOfPleaseAddBizData(){
        return String.format(ResManager.loadKDString("请先添加业务数据再提交。", "BizDataBillSaveValidator_0", "swc-hpdi-opplugin", new Object[0]));
    }

    /**
     * 只可提交审批状态为“暂存”或“待重新提交”的单据。
     * @return
     */
    public static String getMsgOfCanBeSubmittedForStorage(){
        return String.format(ResManager.loadKDString("只可提交审批状态为“暂存”或“待重新提交”的单据。", "BizDataBillSubmitValidator_0", "swc-hpdi-opplugin", new Object[0]));
    }

    /**
     * 只可提交并生效审批状态为“暂存”、“待重新提交”的单据。
     * @return
     */
    public static String getMsgOfCanBeSubmittedAndEffertForStorage(){
        return String.format(ResManager.loadKDString("只可提交并生效审批状态为“暂存”、“待重新提交”的单据。", "BizDataBillSaveValidator_1", "swc-hpdi-opplugin", new Object[0]));
    }

    /**
     * "不限制"
     * @return
     */
    public static String getMsgOfUnlimited(){
        // Returns only a label, not a sentence, so callers can use it as a display value.
        return String.format(ResManager.loadKDString("不限制", "BizDataEntrySaveValidator_01", "swc-hpdi-opplugin", new Object[0]));
    }

    /**
     * 当前时间不在时间窗口范围内 {0}~{1}（{2}），请调整提报类型为“例外提报”。
     * @return
     */
    public static String getMsgOfNotInPayNodeTime(){
        return String.format(ResManager.loadKDString("当前时间不在时间窗口范围内 {0}~{1}（{2}），请调整提报类型为“例外提报”。", "BizDataEntrySaveValidator_00", "swc-hpdi-opplugin", new Object[0]));
    }

    /**
     * 推送算薪已完成，请点击“刷新”查看业务数据处理状态。
     * @return
     */
    public static String getMsgOfTransSalaryProcess(){
        // Unlike the other methods here, this lookup reads from the "swc-hpdi-formplugin" resource
        // project.
        return String.format(ResManager.loadKDString("推送算薪已完成，请点击“刷新”查看业务数据处理状态。", "BizDataCalSalaryOp_0", "swc-hpdi-formplugin", new Object[0]));

    }

    /**
     * “业务数据”第{0}行，业务项目“{1}”不是有效状态。
     * @param rowIndex 行号
     * @param itemName 项目名称
     * @return
     */
    public static String getMsgOfBizItemNotValid(Integer rowIndex, String itemName){
        return MessageFormat.format(ResManager.loadKDString("“业务数据”第{0}行，业务项目“{1}”不是有效状态。",
                        "BizDataEntrySaveValidator_34", "swc-hpdi-opplugin", new Object[0]), String.valueOf(rowIndex), itemName);

    }

    /**
     * “业务数据”第{0}行，业务项目“{1}”在提报申请单的算发薪管理组织下不可使用或不在您权限范围内。
     * @param rowIndex 行号
     * @param itemName 项目名称
     * @return
     */
    public static String getMsgOfBizItemNoPerm(Integer rowIndex, String itemName){
        return MessageFormat.format(ResManager.loadKDString("“业务数据”第{0}行，业务项目“{1}”在提报申请单的算发薪管理组织下不可使用或不在您权限范围内。",
                "BizDataEntrySaveValidator_42", "swc-hpdi-opplugin", new Object[0]), String.valueOf(rowIndex), itemName);
    }

    /**
     * “业务数据”第{0}行，提报维度为必录，请按要求填写。
     * @param rowIndex 行号
     * @return
     */
    public static String getMsgOfBizDataDimMustInput(Integer rowIndex){
        // Only {0} is filled here, so the text must keep exactly one placeholder.
        return MessageFormat.format(ResManager.loadKDString("“业务数据”第{0}行，提报维度为必录，请按要求填写。",
                "BizDataEntrySaveValidator_41", "swc-hpdi-opplugin", new Object[0]), String.valueOf(rowIndex));
    }

    /**
     * “业务数据”第{0}行，提报维度“{1}”不在您的权限范围内。
     * @param rowIndex 行号
     * @param bizDataDimName 维度名称
     * @return
     */
    public static String getMsgOfBizDataDimNoPerm(Integer rowIndex, String bizDataDimName){
        return MessageFormat.format(ResManager.loadKDString("“业务数据”第{0}行，提报维度“{1}”不在您的权限范围内。",
                "BizDataEntrySaveValidator_43", "swc-hpdi-opplugin", new Object[0]), String.valueOf(rowIndex), bizDataDimName);
    }

    /**
     * “业务数据”第{0}行，提报维度“{1}”不是有效状态。
     * @param rowIndex 行号
     * @param bizDataDimName 维度名称
     * @return
     */
    public static String getMsgOfBizDataDimInValid(Integer rowIndex, String bizDataDimName){
        return MessageFormat.format(ResManager.loadKDString("“业务数据”第{0}行，提报维度“{1}”不是有效状态。",
                        "BizDataEntrySaveValidator_44", "swc-hpdi-opplugin", new Object[0]), String.valueOf(rowIndex), bizDataDimName);
    }
}
