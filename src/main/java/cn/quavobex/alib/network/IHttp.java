/*
 * Contract for a request client. Implementations take a body encoding, named parameters and named
 * files, then return the response as a String from execute or stop through cancel. The NetType and
 * DataType constants each carry a label string, read back through getContext.
 */
package cn.quavobex.alib.network;

public interface IHttp {
    enum NetType {
        HTTP("http"), HTTPS("http"), WEBSERVICE("webservice"),;
        private String context;

        NetType(String context) {
            this.context = context;
        }

        public String getContext() {
            return context;
        }
    }

    String execute();


    enum DataType {
        TYPE1_FORM("multipart/form-data"), // 纯表单提交
        TYPE2_URLENCODED("application/x-www-form-urlencoded"), //application/x-www-form-urlencoded编码,只有 參数名字为" ","?","=","&"空格符号等特殊字符的时候须要编码
        TYPE3_RAW("multipart/form-data"), //表单數據之上的純粹編碼
        ;

        DataType(String context) {
            this.context = context;
        }

        private String context;

        public String getContext() {
            return context;
        }
    }

    /**
     * Interface fields are implicitly public static final, so this is a fixed constant shared by
     * every implementation.
     */
    static final boolean isHttps = false;

    void setDataType(IHttp.DataType dataType);


    void addParam(String name, String params);

    void addFile(String name, String file);

    void cancel();

    /**
     * Redeclaring an Object method adds no obligation, since every class already inherits
     * toString.
     */
    String toString();
}
