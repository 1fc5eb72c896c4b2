package uap.pub.fs.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 
 * @ClassName: DBTableName
 * @Description: 指定实体对应的数据库表名称
 *
 */
@Documented
@Target({ ElementType.TYPE })
@Retention(RetentionPolicy.RUNTIME)
public @interface DBTableName {
	/**
	 * 
	 * @Describe 数据库表名称
	 */
	String value();
}
