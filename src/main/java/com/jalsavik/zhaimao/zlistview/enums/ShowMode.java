/*
 * Two show styles, LayDown and PullOut, as a closed set of choices.
 */
package com.jalsavik.zhaimao.zlistview.enums;

public enum ShowMode {
	LayDown, PullOut;
}
