/*
 * Plain FileProvider subclass that adds nothing and inherits all of its behavior.
 */
package com.syvinix.webplugins.provider;

import androidx.core.content.FileProvider;

public class FileProviderWeb extends FileProvider {
}
