// Stand-in for the Kingdee Cosmic platform: org unit services.
package kd.bos.servicehelper.org;

public class OrgUnitServiceHelper {
    public static String getOrgStructureSortFields() {
        return "level,longnumber";
    }
}
