/*
 * Entity names for the charge person code; implementing classes use them unqualified.
 */
package kd.hrmp.hrpi.common;

/**
 * @description 负责人相关实体标识
 */
public interface HRPIChargePersonConstants {
    String HRPI_CHARGEPERSON = "hrpi_chargeperson";
    String HRPI_DEPEMP = "hrpi_depemp";
    String HRPI_PERNONTSPROP = "hrpi_pernontsprop";
    String HBPM_POSITIONHR = "hbpm_positionhr";
    String HRPI_SYSPARAM = "hrpi_sysparam";
    String BOS_USER = "bos_user";
}
