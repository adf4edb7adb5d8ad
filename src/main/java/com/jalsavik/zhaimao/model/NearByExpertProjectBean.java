package com.jalsavik.zhaimao.model;

/***
 * 附近专家和项目实体
 */
public class NearByExpertProjectBean{
}
