package cn.sylato.pay.repo

import cn.sylato.mvvm.base.BaseModel

/** Repository of the multi-device plan order screen; its view model calls the cloud API itself. */
class PayMultiRepo : BaseModel()
