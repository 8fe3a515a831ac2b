// Stand-in for the Kingdee Cosmic platform: the entity type of a bill form.
package kd.bos.entity;

public class BillEntityType extends MainEntityType {
    public BillEntityType(String name) {
        super(name);
    }

    /** 单据编号字段 */
    public String getBillNo() {
        return "billno";
    }
}
