/*
 * Serializable holder for an order form's state: two address lists, one single address, six
 * selection indexes and three text values.
 */
package cn.dormevan.markdriver.order;

import cn.dormevan.markdriver.service.RequesterAddressList;

import java.io.Serializable;
import java.util.ArrayList;

public class OrderModel implements Serializable {
    public ArrayList<RequesterAddressList.List> fAdsList = new ArrayList<>();
    public ArrayList<RequesterAddressList.List> tAdsList = new ArrayList<>();
    public RequesterAddressList.List eAds = null;
    /**
     * The indexes start at -1, below any valid list position, so an unset index never matches the
     * first entry.
     */
    public int zxIndex = -1;
    public int hwIndex = -1;
    public int wqIndex = -1;
    public int cxIndex = -1;
    public int hdIndex = -1;
    public int fkIndex = -1;
    public String hwValue = "";
    public String weight = null;
    public String volumn = null;
}
