/*
 * Names used around pay-roll activity groups: the entity that holds their HR policies.
 */
package kd.swc.hpdi.common.constants;

/**
 * @Description 核算活动组常量
 */
public interface PayRollActGrpConstants {

    /**
     * HR管控策略
     */
    String HR_POLICY_ENTITY = "hpdi_policy";
}
