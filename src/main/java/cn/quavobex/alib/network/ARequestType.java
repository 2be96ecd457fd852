/*
 * Runtime-retained marker for requester classes that declares the request's method string, body
 * encoding, transport kind and target URL, each with a default.
 */
package cn.quavobex.alib.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface ARequestType {

    String type() default "get";

    IHttp.DataType dataType() default IHttp.DataType.TYPE1_FORM;

    IHttp.NetType netType() default IHttp.NetType.HTTP;

    String url() default "";
}
