/*
 * Describes a POST request, with form data type, that loads banner entries. It declares no
 * @ARequestParam fields, so nothing needs setting before it is sent. The reply's data is a list of
 * dictionary-style records.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * banner
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/init/getBannerInfo")
public class RequesterBanner extends ABaseAndroidRequester implements Serializable {
    /**
     * Has the same nine fields as RequesterDataBase.Data; per the inline note, cost holds the
     * image path. Within this class the name List refers to this type.
     */
    public class List implements Serializable {
        public int id;//:47,
        public String typeCode;//:"BN",
        public String typeName;//:"banner",
        public String dataCode;//":"1",
        public String dataName;//:"1.0",
        public String dataDescribe;//:"轮播图",
        public String cost;//:图片路径
        public String opDate;//:null,
        public String opUser;//null
    }

    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public ArrayList<List> data;
    }
}
