/*
 * Immutable carrier for ChargeApplicationImpl: the records to save, the change source and the main
 * flag it stamps on each record. The three-argument constructor passes false for extFlag.
 */
package kd.hrmp.hrpi.business.application.impl.charge;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hrmp.hrpi.common.enums.ChangeSourceEnum;

/**
 * @description 负责人应用服务参数
 */
public class ChargePersonParam {
    /**
     * Held as passed, not copied, so later changes the caller makes to the list show through
     * getChargePersonList.
     */
    private final List<DynamicObject> chargePersonList;
    private final ChangeSourceEnum changeSource;
    private final boolean mainFlag;
    /**
     * Passed only by the import, always false; no behaviour rests on it.
     */
    private final boolean extFlag;

    public ChargePersonParam(List<DynamicObject> chargePersonList, ChangeSourceEnum changeSource, boolean mainFlag) {
        this(chargePersonList, changeSource, mainFlag, false);
    }

    public ChargePersonParam(List<DynamicObject> chargePersonList, ChangeSourceEnum changeSource, boolean mainFlag, boolean extFlag) {
        this.chargePersonList = chargePersonList;
        this.changeSource = changeSource;
        this.mainFlag = mainFlag;
        this.extFlag = extFlag;
    }

    public List<DynamicObject> getChargePersonList() {
        return chargePersonList;
    }

    public ChangeSourceEnum getChangeSource() {
        return changeSource;
    }

    public boolean isMainFlag() {
        return mainFlag;
    }
}
