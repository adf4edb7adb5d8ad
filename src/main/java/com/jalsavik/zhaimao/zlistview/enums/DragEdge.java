/*
 * Four side constants, in ordinal order Left, Right, Top, Bottom.
 */
package com.jalsavik.zhaimao.zlistview.enums;

/**
 * 从屏幕4个边角滑动出现菜单。
 */
public enum DragEdge {
	Left, Right, Top, Bottom
}
