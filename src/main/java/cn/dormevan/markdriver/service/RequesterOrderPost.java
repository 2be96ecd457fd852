/*
 * Declares a form POST that looks up a record by kdNum. Response.data is a Data with status
 * strings and an ArrayList of List entries, each holding ftime, context and time.
 */
package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;
import java.util.ArrayList;

@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://rest.service.example/v1/m/app/api/kd/getKdInfo")
public class RequesterOrderPost extends ABaseAndroidRequester {
    @ARequestParam
    public String kdNum = "";//:string

    @ARequestResult
    public class Response implements Serializable{
        public String code = "";//":"string",
        public String msg = "";//":"string",
        public boolean success = false;//":true
        public Data data;
    }

    public class Data implements Serializable{
        public String condition;//:"string",
        public String ischeck;//":"string",
        public String state;//":"string",
        public String message;//":"string",
        public String status;//":"string",
        public String com;//":"string",
        /**
         * Within this class the nested List shadows java.util.List, so this holds the entries
         * declared below, and using the interface here needs its full name.
         */
        public ArrayList<List> data;
        public String nu;//":"string"
    }

    /**
     * List is non-static, so each instance belongs to an enclosing RequesterOrderPost.
     */
    public class List implements Serializable{
        public String ftime;
        public String context;
        public String time;
    }
}
