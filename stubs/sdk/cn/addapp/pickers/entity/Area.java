// Stand-in for android-pickers' region entities (not served): an area has an id and a name, and a
// list shows it by its name.
package cn.addapp.pickers.entity;

public abstract class Area {
    private String areaId;
    private String areaName;

    public Area() {
    }

    public Area(String areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public String toString() {
        return areaName;
    }
}
