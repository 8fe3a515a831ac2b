// Stand-in for the Kingdee Cosmic platform: org view services (named as a query key only).
package kd.bos.servicehelper.org;

public class OrgViewServiceHelper {
}
