/*
 * Marker interface joining MenuCompat and SubMenu without members, library-group restricted.
 */
package compat.menu;

import android.view.SubMenu;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface SubMenuCompat extends MenuCompat, SubMenu {

}
