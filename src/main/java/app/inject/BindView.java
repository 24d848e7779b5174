/*
 * Runtime field annotation holding a view id; the default -1 means ViewInjector resolves the id by
 * field name.
 */
package app.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {

    public int value() default -1;

}
