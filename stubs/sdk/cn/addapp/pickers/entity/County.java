// Stand-in for android-pickers' County (not served): a county or district.
package cn.addapp.pickers.entity;

public class County extends Area {
    public County() {
    }

    public County(String areaId, String areaName) {
        super(areaId, areaName);
    }
}
