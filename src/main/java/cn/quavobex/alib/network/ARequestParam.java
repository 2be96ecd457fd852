package cn.quavobex.alib.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a requester field that is sent as a form field under the field's own name.
 * With md5 = true the value is sent as MD5.getMD5(value).
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ARequestParam {
    boolean md5() default false;
}
