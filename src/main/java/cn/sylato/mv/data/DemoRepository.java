package cn.sylato.mv.data;

import cn.sylato.mvvm.base.BaseModel;

/**
 * Model of the view models that read no repository of their own.
 */
public class DemoRepository extends BaseModel {
}
