/*
 * Describes a POST request, with form data type, that reads one data dictionary, chosen by
 * dic_code, as a list of entries. Each entry pairs a type (typeCode, typeName) with a value
 * (dataCode, dataName, dataDescribe), plus cost and operator fields.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/init/getDataDictionary")
public class RequesterDataBase extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "";

    /**
     * This starts empty, so the caller has to set it to name the dictionary to return.
     */
    @ARequestParam
    public String dic_code = "";

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public ArrayList<Data> data;
    }

    /**
     * Has the same layout as RequesterBanner.List; the commented sample shows a vehicle-type
     * entry.
     */
    public class Data implements Serializable {
//        "id":1,
//        "typeCode":"DT",
//        "typeName":"数据类型",
//        "dataCode":"19",
//        "dataName":"车型",
//        "dataDescribe":"车型",
//        "cost":"",
//        "opDate":"",
//        "opUser":""
        public int id;
        public String typeCode;
        public String typeName;
        public String dataCode;
        public String dataName;
        public String dataDescribe;
        public String cost;
        public String opDate;
        public String opUser;
    }
}
