package cn.dormevan.markdriver.service;

import cn.quavobex.alib.network.ABaseAndroidRequester;
import cn.quavobex.alib.network.ARequestParam;
import cn.quavobex.alib.network.ARequestResult;
import cn.quavobex.alib.network.ARequestType;
import cn.quavobex.alib.network.IHttp;

import java.io.Serializable;

/**
 * 获取身份认证状态
 */
@ARequestType(dataType = IHttp.DataType.TYPE1_FORM, type = "post", url = "https://api.coldchain.example/v1/m/app/api/user/getRzStatus")
public class RequesterGetAuth extends ABaseAndroidRequester {
    @ARequestParam
    public String token = "1";

    @ARequestParam
    public String id = "1";


    @ARequestResult
    public class Response implements Serializable {
        public String code = "";
        public String msg = "";
        public boolean success = false;
        public Data data;
    }

    public class Data implements Serializable {
        public String id;
        public String consignor_type;
        public String identification_state;
        public String certificate_type;
        public String certificate_no;
        public String realname;

        public String licence_photo;
        public String orporation_name;
        public String social_credit_code;
        public String doorhead_photo;
        public String vetoed_cause;
    }
//    type	参数名称	参数类型	是否必须	参数说明
//    R	code	是	响应码	String
//    R	msg	是	code 不为 success 时为提示信息	String
//    B	success	是	成功标志	boolean
//    R	data	是	返回数据

//    id	否	货主认证id
//    consignor_type	是	货主类型 103 个体 104 企业 108 物流公司
//    identification_state	是	货主认证标识 5 未认证 10 已认证 15 认证中 20 被否决
//    certificate_type	是	证件类型 1 身份证 2 护照 3 港澳通行证 4 台湾通行证
//    certificate_no	是	证件号码
//    realname	否	真实姓名
//    licence_photo	否	营业执照图片路径
//    orporation_name	否	法人姓名(当consignor_type为104时)
//    social_credit_code	否	社会统一信用代码
//    doorhead_photo	否	门头照路径
//    vetoed_cause	否	否决原因
}
