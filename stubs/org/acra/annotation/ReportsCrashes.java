// Stand-in for the outside crash reporter library (org.acra, modified copy): where and how crash reports go.
package org.acra.annotation;

import org.acra.sender.HttpSender;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ReportsCrashes {
    String formKey() default "";

    String formUri() default "";

    HttpSender.Type reportType() default HttpSender.Type.FORM;
}
