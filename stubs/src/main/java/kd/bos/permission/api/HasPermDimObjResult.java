// Stand-in for the Kingdee Cosmic platform: whether a user has a permission on all objects of a dimension.
package kd.bos.permission.api;

public class HasPermDimObjResult {
    private final boolean allDimObjPerm;

    public HasPermDimObjResult(boolean allDimObjPerm) {
        this.allDimObjPerm = allDimObjPerm;
    }

    public boolean hasAllDimObjPerm() {
        return allDimObjPerm;
    }
}
