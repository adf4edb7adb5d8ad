/*
 * Callback that receives a SwipeMenu to build in create.
 */
package com.jalsavik.zhaimao.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
