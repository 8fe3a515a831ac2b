// Stand-in for the Kingdee Cosmic platform's licence check: every licence question is refused.
package kd.bos.org.utils;

public class GalaOrBSLicenseJudgeUtils {
    public static boolean isGalaxyLicense() {
        return false;
    }
}
