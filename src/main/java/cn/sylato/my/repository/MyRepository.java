package cn.sylato.my.repository;

import cn.sylato.mvvm.base.BaseModel;

/**
 * Model of the My tab's view models (friends, friend permissions, help).
 */
public class MyRepository extends BaseModel {
}
