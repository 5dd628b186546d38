/*
 * Marker interface that extends Menu without adding members, restricted to library-group use.
 */
package compat.menu;

import android.view.Menu;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP_PREFIX)
public interface MenuCompat extends Menu {
}
