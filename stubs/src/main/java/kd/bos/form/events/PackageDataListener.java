// Stand-in for the Kingdee Cosmic platform: a listener of grid cells being packed.
package kd.bos.form.events;

public interface PackageDataListener {
    void packageData(PackageDataEvent evt);
}
