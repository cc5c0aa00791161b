// Small working replacement for EasyPermissions' @AfterPermissionGranted: written from this app's
// calls. Marks a no-argument method that EasyPermissions.onRequestPermissionsResult runs again
// once every permission asked under the request code value() was granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
