/*
 * Describes one bug-log submission. The class annotation declares a POST with form encoding.
 * setParams fills the params field with the string that g.toJson returns for a Params object.
 * Response and its Header model the reply's status, message and success flag.
 */
package cn.quavobex.alib.network;

import java.io.Serializable;

@ARequestType(type = "post", url = "http://bugs.example:9001/project/AddBugLog", dataType = IHttp.DataType.TYPE1_FORM)
public class AddBugRequester extends ABaseAndroidRequester {


    @ARequestParam()
    public String params = "";

    @ARequestResult
    public class Response implements Serializable {
        public Header header = new Header();
    }

    public class Header implements Serializable {

        public String status = "";
        public String msg = "";
        public boolean success = false;
    }

    /**
     * Each call replaces params entirely; fields left unset in the Params object go in as their
     * empty-string defaults.
     */
    public void setParams(AddBugRequester.Params params) {
        this.params = g.toJson(params);
    }

    public class Params {
        public String projectPackage = "";
        public String projectName = "";
        public String text = "";
        public String type = "";
        public String platform = "";
        public String pid = "";
    }
}
