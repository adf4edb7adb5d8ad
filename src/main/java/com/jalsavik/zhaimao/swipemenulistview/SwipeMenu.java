package com.jalsavik.zhaimao.swipemenulistview;

/**
 * The menu a SwipeMenuCreator fills; nothing in the app builds one.
 */
public class SwipeMenu {
}
