// Stand-in for the Kingdee Cosmic platform: which org view a tree is built for.
package kd.bos.org.model;

public class OrgTreeParam {
    private String orgViewNumber;

    public String getOrgViewNumber() {
        return orgViewNumber;
    }

    public void setOrgViewNumber(String orgViewNumber) {
        this.orgViewNumber = orgViewNumber;
    }
}
