/*
 * Wraps a list of pickers-library Province entries in one public field.
 */
package cn.dormevan.markdriver.mine.location;

import cn.addapp.pickers.entity.Province;

import java.util.ArrayList;

public class ProvinceList {
    public ArrayList<Province> data;
}
