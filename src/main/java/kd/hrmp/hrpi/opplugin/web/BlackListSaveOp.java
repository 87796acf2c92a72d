/*
 * Save plugin whose validator hook has an empty body, so it skips the base class's validator
 * registration.
 */
package kd.hrmp.hrpi.opplugin.web;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;

public class BlackListSaveOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
    }

}
