// Stand-in for the afinal library's ViewInject annotation: marks a field to be filled with the view
// of the given id. The injection itself is done by the app's BaseActivity.setContentView.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ViewInject {
	int id();
}
