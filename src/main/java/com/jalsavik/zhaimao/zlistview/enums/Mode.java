/*
 * Two constants, Single and Multiple, each described by its own comment.
 */
package com.jalsavik.zhaimao.zlistview.enums;

public enum Mode {
	/**单个打开方式  */
	Single,
	/**多个打开方式 */
	Multiple;
}
