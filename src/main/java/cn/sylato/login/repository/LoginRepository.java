package cn.sylato.login.repository;

import cn.sylato.mvvm.base.BaseModel;

/**
 * Model of the login and register-validate view models.
 */
public class LoginRepository extends BaseModel {
}
