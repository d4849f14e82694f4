package cn.sylato.pay.repo

import cn.sylato.mvvm.base.BaseModel

/** Repository of the pay history screen; its view model calls the cloud API itself. */
class PayHistoryRepo : BaseModel()
