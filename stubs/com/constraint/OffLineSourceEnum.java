// Stand-in for the Singsound SDK's offline resource kind; no caller names one, so it has no constants.
package com.constraint;

public enum OffLineSourceEnum {
}
